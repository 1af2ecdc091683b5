/*
 * Builds an invitation text from the current user's mid, shows it, and sends the same text through
 * the system share chooser.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.util.Config;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 分享邀请：邀请码为当前用户的 mid
 */
@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.share_text)
    private TextView share_text;

    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("邀请好友");
        // Needs a logged-in user: if getCurrentUser returns null this throws and the screen does
        // not open.
        int mid = ((Myapplication) getApplication()).getCurrentUser().getMid();
        // The text is built once and reused by the share button. For mid 1024 the code reads 1024
        // and the link ends in &invitecode=1024.
        text = "邀请你注册，消费可用微客币抵扣。我的邀请码：" + mid + "，注册链接："
                + Config.PREFIX + "/?weikepai/register&invitecode=" + mid;
        share_text.setText(text);
    }

    @Event({R.id.a_back, R.id.share_button})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.share_button:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "邀请好友");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // createChooser shows the app picker on every share instead of using a remembered
                // default.
                startActivity(Intent.createChooser(intent, "分享到"));
                break;
        }
    }
}
