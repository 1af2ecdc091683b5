/*
 * Shows a shop's card page from the url extra in a WebView. On the buy button it sends the user to
 * the login screen or to recharge for that shop, depending on whether the application holds a
 * current user.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.application.Myapplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 办理会员卡：显示商家的会员卡页面（url），“立即办理”进入该商家的充值页
 */
@ContentView(R.layout.activity_card)
public class CardActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.card_webview)
    private WebView webView;

    private String shop_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shop_id = getIntent().getStringExtra("shop_id");
        a_title.setText(getIntent().getStringExtra("title"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages opened from links inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Event({R.id.a_back, R.id.card_buy})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.card_buy: // 立即办理
                Intent intent;
                // With no current user the login screen opens, and the shop id is not passed on.
                if (((Myapplication) getApplication()).getCurrentUser() == null) {
                    intent = new Intent(context, LoginActivity.class);
                } else {
                    intent = new Intent(context, RechargePageActivity.class);
                    // Passed on under the key shopid, not under the shop_id key it arrived with.
                    intent.putExtra("shopid", shop_id);
                }
                startActivity(intent);
                break;
        }
    }
}
