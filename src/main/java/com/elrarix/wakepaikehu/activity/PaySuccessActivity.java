/*
 * Shows the receipt after a payment. onCreate takes the order code from the launching intent and
 * relabels the shared title bar, then init posts that code to the pay-success endpoint. When the
 * response carries ret 1, the callback fills the price, shop name, order code and pay type from
 * its data. A null result or ret 0 only shows a toast, and the empty onError leaves the fields as
 * laid out. The back arrow is hidden, so the "完成" button is the on-screen way to close.
 */
package com.elrarix.wakepaikehu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.ret.PaySuccessRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay_success)
public class PaySuccessActivity extends BaseActivity {
    @ViewInject(R.id.pay_success_price)
    private TextView pay_success_price;
    @ViewInject(R.id.pro_name)
    private TextView pro_name;
    @ViewInject(R.id.codes)
    private TextView codes;
    @ViewInject(R.id.pay_time)
    private TextView pay_time;
    @ViewInject(R.id.pay_type)
    private TextView pay_type;
    private String ordercodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView a_back = (ImageView) findViewById(R.id.a_back);
        a_back.setVisibility(View.GONE);
        TextView a_title = (TextView) findViewById(R.id.a_title);
        a_title.setText("支付成功");
        TextView handle = (TextView) findViewById(R.id.handle);
        handle.setText("完成");
        // The first character of the "ordercode" extra is dropped before the code is stored. init
        // must run after this assignment because it sends ordercodes.
        ordercodes = getIntent().getStringExtra("ordercode").substring(1);
        init();
    }
    @Event(R.id.handle)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.handle:
                finish();
                break;
        }
    }
    private void init(){

        RequestParams params = new RequestParams(Config.PREFIX+ "/?api/getPaySuccessByOrderid/YOUR_API_SIGN/1/");
        params.addParameter("ordercode",ordercodes);
        x.http().post(params, new Callback.CommonCallback<PaySuccessRet>() {
            @Override
            public void onSuccess(PaySuccessRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",PaySuccessActivity.this);
                } else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast("网络连接失败，请稍后再试",PaySuccessActivity.this);
                    } else if (result.getRet() == 1){
                        // The price gets a yuan sign in front, so a payprice of "30" shows as
                        // "￥30".
                        pay_success_price.setText("￥" + result.getData().getPayprice());
                        pro_name.setText(result.getData().getShopName());
                        codes.setText(result.getData().getOrdercode());
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                        // The time shown is the device clock when the response arrives, not a
                        // value taken from the response.
                        pay_time.setText(df.format(new Date()));
                        pay_type.setText(result.getData().getPaytype());
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
