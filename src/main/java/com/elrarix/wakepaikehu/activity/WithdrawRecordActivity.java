/*
 * Shows the current user's withdrawal records from the first page of getDrawMoneyByid, at most 20
 * entries. onCreate binds an empty list to the adapter and then calls init. On success, init
 * replaces the adapter contents or shows the empty-state layout.
 */
package com.elrarix.wakepaikehu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.IncomeDetailsAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Income;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.IncomeRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_withdraw_record)
public class WithdrawRecordActivity extends BaseActivity{
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.withdraw_record_list)
    private ListView withdraw_record_list;
    @ViewInject(R.id.withdraw_record_wu)
    private LinearLayout withdraw_record_wu;
    private List<Income> listIncome;
    private IncomeDetailsAdapter incomeDetailsAdapter;
    private User user;
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("提现记录");
        // The empty-state layout stays hidden until the response shows there is nothing to list.
        withdraw_record_wu.setVisibility(View.GONE);
        user = ((Myapplication) getApplication()).getCurrentUser();
        mid = user.getMid();
        listIncome=new ArrayList<>();
        // The adapter is built on listIncome, so its clear and addAll calls change that same list.
        incomeDetailsAdapter=new IncomeDetailsAdapter(this,R.layout.income_details_list,listIncome);
        withdraw_record_list.setAdapter(incomeDetailsAdapter);
        init();
    }

    private void init() {
        // Requests page 1 with showNum 20 for mid; no further pages are requested.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getDrawMoneyByid/API_KEY_PLACEHOLDER/1/");
        params.addParameter("mid",mid);
        params.addParameter("pages",1);
        params.addParameter("showNum",20);
        x.http().post(params, new Callback.CommonCallback<IncomeRet>() {
            @Override
            public void onSuccess(IncomeRet result) {
               if(result.getRet()==1){
                   // An empty data list shows the empty-state layout and leaves any rows already
                   // in the adapter as they are.
                   if(result.getData().size()==0){
                       withdraw_record_wu.setVisibility(View.VISIBLE);
                   }else{
                       withdraw_record_wu.setVisibility(View.GONE);
                       // Clears the adapter before adding so rows are replaced, not appended, then
                       // notifies the list to redraw.
                       incomeDetailsAdapter.clear();
                       incomeDetailsAdapter.addAll(result.getData());
                       incomeDetailsAdapter.notifyDataSetChanged();
                   }
               }else{
                   // Any ret other than 1 is treated like an empty result.
                   withdraw_record_wu.setVisibility(View.VISIBLE);
               }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network or parse error, only a toast is shown; the list and empty-state
                // layout stay as they were.
                ToastUtil.showToast("服务器异常，请稍后再试", WithdrawRecordActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Event({R.id.a_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;
            default:
                break;
        }
    }
}
