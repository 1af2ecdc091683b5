/*
 * Lists the current user's income records fetched from the server. onCreate reads the user's mid
 * from the application object, binds an empty list to the adapter, then calls init to post one
 * request for the first page of up to 20 records. The callback either fills the adapter or shows
 * the empty-state layout, which starts hidden.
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

@ContentView(R.layout.activity_income_details)
public class IncomeDetailsActivity extends BaseActivity {
    @ViewInject(R.id.income_details_list)
    private ListView income_details_list;
    @ViewInject(R.id.income_details_wu)
    private LinearLayout income_details_wu;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    private List<Income> listIncome;
    private IncomeDetailsAdapter incomeDetailsAdapter;
    private User user;
    private int mid;
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("收入明细");
        // The empty-state view stays hidden until a response says there is nothing to show or the
        // request fails.
        income_details_wu.setVisibility(View.GONE);
        // This needs a current user, because getMid is called on it directly.
        user = ((Myapplication)getApplication()).getCurrentUser();
        mid = user.getMid();
        //这里为商铺id
        shopid = getIntent().getStringExtra("shopid");
        listIncome = new ArrayList<>();
        incomeDetailsAdapter = new IncomeDetailsAdapter(this, R.layout.income_details_list, listIncome);
        income_details_list.setAdapter(incomeDetailsAdapter);
        init();
    }

    private void init() {
        //网络请求数据
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(Config.PREFIX+"/?api/getincomeByid/YOUR_API_KEY/1/");
        params.addParameter("mid",mid);
        params.addParameter("pages",1);
        params.addParameter("showNum",20);
        x.http().post(params, new Callback.CommonCallback<IncomeRet>() {
            @Override
            public void onSuccess(IncomeRet result) {
                // ret 1 means success. Success with an empty data list still shows the empty view
                // and adds no rows.
                if (result.getRet()==1){
                    if (result.getData().size()==0){
                        income_details_wu.setVisibility(View.VISIBLE);
                    }else{
                        income_details_wu.setVisibility(View.GONE);
                        // Clearing before adding replaces the rows instead of appending to them.
                        incomeDetailsAdapter.clear();
                        incomeDetailsAdapter.addAll(result.getData());
                        incomeDetailsAdapter.notifyDataSetChanged();
                    }
                }else{
                    income_details_wu.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or parsing failure shows the empty view together with a toast.
                income_details_wu.setVisibility(View.VISIBLE);
                ToastUtil.showToast("服务器异常，请稍后再试",IncomeDetailsActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }
    /**
     * The xUtils Event annotation binds the back arrow's click to this method, which closes the
     * screen.
     */
    @Event(value = {R.id.a_back })
    private void onClick(View view){
        switch (view.getId()){
            case R.id.a_back:
                finish();
                break;
        }
    }
}
