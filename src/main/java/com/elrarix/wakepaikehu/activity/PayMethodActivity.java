/*
 * Shows an order for a coin package, built from the price, score, shopid and num extras, together
 * with its total. On confirm it checks whether the chosen payment app is installed. No order is
 * placed: the result line always reads 未支付, with a note added when the app is missing.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;

/**
 * 选择支付方式：显示所购微客币套餐、数量和合计。支付服务未接入，结果总是“未支付”
 */
@ContentView(R.layout.activity_pay_method)
public class PayMethodActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.pay_shop)
    private TextView pay_shop;
    @ViewInject(R.id.pay_package)
    private TextView pay_package;
    @ViewInject(R.id.pay_num)
    private TextView pay_num;
    @ViewInject(R.id.pay_total)
    private TextView pay_total;
    @ViewInject(R.id.pay_wx)
    private RadioButton pay_wx;
    @ViewInject(R.id.pay_result)
    private TextView pay_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("选择支付方式");
        Intent intent = getIntent();
        String price = intent.getStringExtra("price");
        // num defaults to 1 when the extra is absent.
        int num = intent.getIntExtra("num", 1);
        pay_shop.setText("商家编号：" + intent.getStringExtra("shopid"));
        pay_package.setText("套餐：￥" + price + "，赠送" + intent.getStringExtra("score") + "微客币");
        pay_num.setText("数量：" + num);
        // price must be a decimal string or BigDecimal throws. BigDecimal keeps the product exact:
        // price 9.9 with num 3 shows 29.70 after rounding half up to two places.
        pay_total.setText("合计：￥" + new BigDecimal(price).multiply(new BigDecimal(num)).setScale(2, BigDecimal.ROUND_HALF_UP));
    }

    @Event({R.id.a_back, R.id.pay_sure})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.pay_sure: // 确认支付
                String reason;
                // A checked pay_wx means WeChat; any other state means Alipay.
                if (pay_wx.isChecked()) {
                    IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
                    // reason stays empty when the app is present.
                    reason = api.isWXAppInstalled() ? "" : "（未安装微信）";
                } else {
                    Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
                    // resolveActivity is non-null only when some installed app handles the
                    // alipays: URI; nothing is started here.
                    reason = alipay.resolveActivity(getPackageManager()) != null ? "" : "（未安装支付宝）";
                }
                // 支付服务未接入（未下单，不会扣款）
                pay_result.setText("支付结果：未支付" + reason);
                break;
        }
    }
}
