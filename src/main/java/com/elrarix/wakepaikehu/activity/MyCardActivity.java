/*
 * Loads the signed-in user's bank cards from the server and shows them in a list, with a back
 * button and a button that opens the add-card screen. onCreate reads the member id once from the
 * application's current user. onResume calls init each time the screen comes back, so the list is
 * reloaded after returning from adding a card. init posts the member id, and a successful response
 * either clears the list or sets a new adapter over a fresh list.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.BankCardAdapter;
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

//用户-我的银行卡
@ContentView(R.layout.activity_my_card)
public class MyCardActivity extends BaseActivity {
    @ViewInject(R.id.bank_card_listview)
    private ListView bank_card_listview;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    private BankCardAdapter bankCardAdapter;
    private List<ListCard> listCard;
    private User user;
    /**
     * Member id read once in onCreate; every card-list request and each adapter built in init use
     * this value.
     */
    private int mid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("银行卡管理");
        // Expects a signed-in user, because getMid is called on the result directly.
        user = ((Myapplication)getApplication()).getCurrentUser();
        mid = user.getMid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cards are requested on every resume rather than once in onCreate.
        init();
    }

    private void init() {
        Log.e("mid", "init: "+mid );
        // A fresh list per load; an adapter built on an earlier list keeps showing it until the
        // result replaces or clears it.
        listCard = new ArrayList<>();
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/getMyCardList/YOUR_API_KEY/1/");
        // The member id is the only parameter, so the server picks the cards by this id alone.
        params.addParameter("mid",mid);
        x.http().post(params, new Callback.CommonCallback<ListCardRet>() {
            @Override
            public void onSuccess(ListCardRet result) {
                // Any ret other than 1 leaves the list as it was and shows no message.
                if (result.getRet()==1){
                    // An empty list shows the server message and clears cards of an earlier load.
                    if (result.getData().size()==0){
                        bank_card_listview.setAdapter(null);
                        ToastUtil.showToast(result.getMsg(),MyCardActivity.this);
                    }else {
                        listCard.clear();
                        listCard.addAll(result.getData());
                        // A new adapter is built for every non-empty result, and the member id is
                        // passed on to it.
                        bankCardAdapter = new BankCardAdapter(MyCardActivity.this,R.layout.bank_card_list,listCard,mid);
                        bank_card_listview.setAdapter(bankCardAdapter);
                        bankCardAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络未知错误，请检查网络连接"+ex,MyCardActivity.this);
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
     * xUtils binds both listed view ids to this method through the annotation, so no listener is
     * set in code.
     */
    @Event(value={R.id.a_back,R.id.bank_card_management_add})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.a_back:
                finish();
            break;
            case R.id.bank_card_management_add:
                Intent intent = new Intent(this,AddCardActivity.class);
                startActivity(intent);
            break;
        }

    }
}
