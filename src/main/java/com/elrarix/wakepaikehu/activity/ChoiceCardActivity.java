/*
 * Lets the user pick one of their saved bank cards and returns the choice to the caller. It loads
 * the user's card list by mid and shows it with the index passed in. A tap returns result code 1
 * with "index" set to the tapped position; back returns code 1 with the intent unchanged.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.WithdrawBankAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.ListCard;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.ListCardRet;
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

@ContentView(R.layout.activity_choice_card)
public class ChoiceCardActivity extends BaseActivity {

    @ViewInject(R.id.withdraw_bank_list)
    private ListView withdraw_bank_list;

    private List<ListCard> listCard;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    private WithdrawBankAdapter withdrawBankAdapter;

    private int mid;
    private User user;
    private String shopid;
    /**
     * The index extra as passed in by the caller, used by the adapter and sent back unchanged if
     * the user presses back.
     */
    private String index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("选择银行卡");
        Intent intent = getIntent();
        index = intent.getStringExtra("index");
        user = ((Myapplication) getApplication()).getCurrentUser();
        mid = user.getMid();
        getCard();
        listent();

    }

    /**
     * Back returns result code 1 with the original intent, so the caller gets its own index back.
     */
    @Event({R.id.a_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                Intent intent = getIntent();
                setResult(1, intent);
                finish();
                break;
        }
    }


    private void listent() {
        withdraw_bank_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getIntent();
                // The position is returned as a string; for example, tapping the third row sends
                // "2".
                intent.putExtra("index", String.valueOf(position));
                setResult(1, intent);
                finish();
            }
        });
    }


    /**
     * With ret 1, an empty list only shows the server message, and a non-empty list replaces
     * listCard and binds a new adapter. Any other ret leaves the list empty with no message.
     */
    private void getCard() {
        listCard = new ArrayList<>();
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getMyCardList/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<ListCardRet>() {
            @Override
            public void onSuccess(ListCardRet result) {
                if (result.getRet() == 1) {
                    if(result.getData().size()==0){
                        ToastUtil.showToast(result.getMsg(),ChoiceCardActivity.this);
                    }else{
                        listCard.clear();
                        listCard.addAll(result.getData());
                        withdrawBankAdapter = new WithdrawBankAdapter(ChoiceCardActivity.this, R.layout.withdraw_bank_list, listCard, index);
                        withdraw_bank_list.setAdapter(withdrawBankAdapter);
                        withdrawBankAdapter.notifyDataSetChanged();
                    }

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error message includes the exception text.
                ToastUtil.showToast("网络未知错误，请检查网络连接" + ex, ChoiceCardActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
