/*
 * Shows the current user's messages. onCreate reads the member id from the application's current
 * user, and init binds an empty adapter to the system-message list and sends one HTTP GET for that
 * member's messages. A ret 1 reply fills the adapter, an empty ret 1 reply reveals the no-data
 * panel, and ret 0 or a failed request only shows a toast.
 */
package com.elrarix.wakepaikehu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.MessageAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Message;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.MessageRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.elrarix.wakepaikehu.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_massage)
public class MyMassageActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private TextView a_back;

    @ViewInject(R.id.a_title)
    private TextView a_title;

    @ViewInject(R.id.my_massage_wu)
    private LinearLayout zanwushuju;


    @ViewInject(R.id.system_msg)
    private NoScrollListView systemlist;

    @ViewInject(R.id.shop_msg)
    private NoScrollListView shoplist;


    /**
     * Created and bound in init, then refilled by the request callback, which replaces all of its
     * rows.
     */
    private MessageAdapter adapter;
    private int mid;

    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("我的消息");
        // Read before init so that the request carries this member id as its mid parameter.
        mid = ((Myapplication) this.getApplication()).getCurrentUser().getMid();
        init();
    }

    @Event(R.id.a_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;
        }
    }

    private void init() {
        // Stays hidden unless a ret 1 reply holds no messages.
        zanwushuju.setVisibility(View.GONE);
        List<Message> messageList = new ArrayList<>();
        adapter = new MessageAdapter(this, R.layout.item_mesg, messageList);
        systemlist.setAdapter(adapter);
        getmessage();
    }

    private void getmessage(){
        String url = Config.PREFIX + "/?api/getMessageListByMid/0d5af69794d4646e15b6676777f997/1/";
        RequestParams requestParams = new RequestParams(url);
        // On this GET the member id is sent as a query parameter.
        requestParams.addParameter("mid",mid);
        x.http().get(requestParams, new Callback.CommonCallback<MessageRet>() {
            @Override
            public void onSuccess(MessageRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyMassageActivity.this);
                    return;
                }

                // Only ret 0 and ret 1 are handled. Any other code leaves the list unchanged and
                // shows nothing.
                if (result.getRet() == 0) {
                    ToastUtil.showToast("未获取到数据", MyMassageActivity.this);
                } else if (result.getRet() == 1) {
                    List<Message> messages = result.getData();

                    if (messages.size() == 0) {
                        zanwushuju.setVisibility(View.VISIBLE);
                    } else {
                        // Messages with a title are moved to the end of the list
                        List<Message> list = new ArrayList<>();
                        // Removing an element shifts the later ones left, so i is stepped back to
                        // read the same index again. Example: [B titled, A untitled] gives list
                        // [B] and messages [A] after index 0, then [A, B] after addAll.
                        for (int i = 0; i < messages.size(); i++) {

                            if (messages.get(i).getTitle() != null) {
                                list.add(messages.get(i));
                                messages.remove(messages.get(i));
                                i--;
                            }

                        }

                        messages.addAll(list);

                            // The reordered list replaces whatever the adapter held before.
                            adapter.clear();
                            adapter.addAll(messages);
                            adapter.notifyDataSetChanged();
                        }


                    }
                }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures land here. Cancel and finish need no action.
                ToastUtil.showToast("网络连接失败，请稍后再试", MyMassageActivity.this);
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
