/*
 * Shows whether the current user's mobile binding applies and opens the binding screen on tap.
 * Each onResume asks the server about the user's mid and shows or hides a label and icon from the
 * reply. It also enables or disables the bind row the same way, so the state is refreshed when the
 * user returns from the binding screen.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.BindMainActivity;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.ret.Result;
import com.elrarix.wakepaikehu.util.Config;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_bind)
public class BindActivity extends BaseActivity {

    private RelativeLayout rl_bind;
    private TextView tv_bind;
    private ImageView iv_bind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * init starts an asynchronous request and findViews runs right after it, so the views are
     * assigned before the reply is handled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        init();
        findViews();
    }

    private void findViews() {
        rl_bind = (RelativeLayout) findViewById(R.id.rl_bind);
        tv_bind = (TextView) findViewById(R.id.tv_bind);
        iv_bind = (ImageView) findViewById(R.id.iv_bind);
    }


    /**
     * xUtils binds this private method as the click handler for both the bind row and the back
     * button.
     */
    @Event({R.id.rl_bind, R.id.a_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bind:
                Intent intent = new Intent(context, BindMainActivity.class);
                startActivity(intent);
                break;
            case R.id.a_back:
                finish();
                break;
        }
    }

    private void init() {
        int mid = ((Myapplication) getApplication())
                .getCurrentUser().getMid();

        RequestParams params = new RequestParams(Config.PREFIX + "/?api/appJudgeIsBindMobile/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        params.addParameter("stage", "android");
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // A ret of 1 shows the label and icon and disables the row so it can't be tapped;
                // any other ret hides them and enables the row.
                if (1 == result.getRet()) {
                    tv_bind.setVisibility(View.VISIBLE);
                    iv_bind.setVisibility(View.VISIBLE);
                    rl_bind.setEnabled(false);
                } else {
                    tv_bind.setVisibility(View.GONE);
                    iv_bind.setVisibility(View.GONE);
                    rl_bind.setEnabled(true);
                }

            }

            // On a network error nothing changes, so the views keep their previous state.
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
}
