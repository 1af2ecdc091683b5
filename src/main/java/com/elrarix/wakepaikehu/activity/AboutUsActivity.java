/*
 * Shows the about screen with the installed app version and a support phone number, and routes row
 * taps to other screens. onCreate reads the version, fills the labels, then attaches listeners.
 * initView must run after getVersion or the label shows no version. The agreement, legal-notice
 * and privacy rows open WebViewActivity with a page and title. The back and phone clicks go
 * through the annotation-bound onClick, which finishes the screen or opens the dialer.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.rl_notices)
    private RelativeLayout rlNotices;
    @ViewInject(R.id.rl_phone)
    private RelativeLayout rlPhone;
    @ViewInject(R.id.rl_policy)
    private RelativeLayout rlPolicy;
    @ViewInject(R.id.rl_protocol)
    private RelativeLayout rlProtocol;
    @ViewInject(R.id.tv_phone)
    private TextView tvPhone;
    @ViewInject(R.id.tv_version)
    private TextView tvVersion;
    /**
     * initView displays this value, and the dial intent builds its number from it, so both change
     * together.
     */
    String phoneNum = "400 000 0000";
    /**
     * Starts empty, so a failed lookup leaves the label as just the "版本号 v" prefix.
     */
    private String mVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which reads mVersion.
        getVersion();
        initView();
        setEvent();
    }

    private void setEvent() {
        this.rlProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://portal.example/?confirm";
                // Each row builds the same intent shape, with "url" and "title" extras for
                // WebViewActivity.
                Intent intent = new Intent(AboutUsActivity.this.context, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "用户协议");
                AboutUsActivity.this.startActivity(intent);
            }
        });
        this.rlNotices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://portal.example/?legal-declaration";
                Intent intent = new Intent(AboutUsActivity.this.context, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "法律声明");
                AboutUsActivity.this.startActivity(intent);
            }
        });
        this.rlPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = " http://portal.example/?privacy-policy";
                Intent intent = new Intent(AboutUsActivity.this.context, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "隐私政策");
                AboutUsActivity.this.startActivity(intent);
            }
        });
    }

    private void initView() {
        this.a_title.setText("关于我们");
        this.tvVersion.setText("版本号 v" + this.mVersion);
        this.tvPhone.setText("客服电话  " + this.phoneNum);
    }

    private void getVersion() {
        try {
            PackageManager manager = getPackageManager();
            // Reads this app's own package info with no extra flags and keeps only versionName.
            this.mVersion = manager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * xUtils routes clicks from these two ids here, while the other rows get listeners in
     * setEvent.
     */
    @Event({R.id.a_back, R.id.rl_phone})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                return;
            case R.id.rl_phone:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.phoneNum));
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phoneIntent);
                return;
            default:
                return;
        }
    }
}
