/*
 * Shows the logged-in user's followed shops in a list, loaded once from the server when the screen
 * opens. onCreate reads the member id from the application's current user, and init then binds an
 * empty list to the adapter and sends a GET request with that id. A ret of 1 with entries replaces
 * the adapter contents, while an empty list or any other ret shows the empty-state layout instead.
 * The back button closes the screen.
 */
package com.elrarix.wakepaikehu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.FollowShopAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Follow;
import com.elrarix.wakepaikehu.bean.ret.FollowRet;
import com.elrarix.wakepaikehu.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_follow_shop)
public class FollowShopActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView a_title;

    @ViewInject(R.id.follow_shop_list)
    private ListView follow_shop_list;
    private FollowShopAdapter followShopAdapter;
    /**
     * Starts empty and is handed to the adapter in init; the response data reaches the adapter
     * through its clear and addAll calls, not through this field.
     */
    private List<Follow> list;

    @ViewInject(R.id.follow_shop_wu)
    private LinearLayout follow_shop_wu;
    /**
     * Member id of the current user, sent as the "mid" request parameter.
     */
    private int mid;
    @ViewInject(R.id.handle)
    private TextView handle;
    private boolean falg=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("关注商家");
        // Has to run before init, because the request built there reads mid.
        mid = ((Myapplication) getApplication()).getCurrentUser().getMid();
        init();
    }

    private void init() {
        list = new ArrayList<>();
        // Stays hidden until the response shows whether there is anything to list.
        follow_shop_wu.setVisibility(View.GONE);
        followShopAdapter = new FollowShopAdapter(this, R.layout.follow_shop_list, list,falg);
        follow_shop_list.setAdapter(followShopAdapter);
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getCollectShopList/YOUR_DEV_KEY/1/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<FollowRet>() {
            @Override
            public void onSuccess(FollowRet result) {
                if (result.getRet() == 1) {
                    // A successful response with zero entries leaves the adapter untouched and
                    // only reveals the empty-state layout.
                    if (result.getList().size() == 0) {
                        follow_shop_wu.setVisibility(View.VISIBLE);
                    } else {
                        follow_shop_wu.setVisibility(View.GONE);
                        // Clearing before addAll makes a response replace the adapter's rows
                        // rather than add to them.
                        followShopAdapter.clear();
                        followShopAdapter.addAll(result.getList());
                        followShopAdapter.notifyDataSetChanged();
                    }
                } else {
                    follow_shop_wu.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event({R.id.a_back, R.id.handle})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
        }
    }
}
