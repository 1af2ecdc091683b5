/*
 * Shows a payment receipt built from intent extras and lets the user pick one of four payment
 * options, then launches the matching external app. onCreate runs getData, initView and setEvent
 * in that order. getData reads the extras and creates the dialog builder, initView fills the
 * labels from those fields, and setEvent routes each clickable view to onClick. When activityId is
 * not "0", getDataFromServer first registers a QR code for the user, shop and activity, then
 * fetches it and shows it in a CustomDialog. The floating image reopens that dialog, and the look
 * link returns to MainActivity with type 3.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.util.CustomDialog;
import com.elrarix.wakepaikehu.bean.ret.OrdercodeRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_deduction_voucher)
public class DeductionVoucherActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.a_back)
    private ImageView ivBack;

    @ViewInject(R.id.a_title)
    private TextView tvTitle;

    @ViewInject(R.id.tv_pay_money)
    private TextView tvPayMoney;

    @ViewInject(R.id.tv_pay_wkb)
    private TextView tvPayWkb;

    @ViewInject(R.id.tv_last_wkb)
    private TextView tvLastWkb;

    @ViewInject(R.id.tv_shop_name)
    private TextView tvShopName;

    @ViewInject(R.id.tv_order_number)
    private TextView tvOrderNumber;

    @ViewInject(R.id.tv_pay_time)
    private TextView tvPayTime;

    @ViewInject(R.id.rl_scan_zfb)
    private RelativeLayout rlScanZFB;

    @ViewInject(R.id.rb_scan_zfb)
    private RadioButton rbScanZFB;

    @ViewInject(R.id.rl_code_zfb)
    private RelativeLayout rlCodeZfB;

    @ViewInject(R.id.rb_code_zfb)
    private RadioButton rbCodeZFB;

    @ViewInject(R.id.rl_wx)
    private RelativeLayout rlWX;

    @ViewInject(R.id.rb_wx)
    private RadioButton rbWX;

    @ViewInject(R.id.rl_offline)
    private RelativeLayout rlOffline;

    @ViewInject(R.id.rb_offline)
    private RadioButton rbOffline;

    @ViewInject(R.id.btn_finish)
    private Button btnFinish;

    @ViewInject(R.id.tv_look)
    private TextView tv_look;
    /**
     * These hold the intent extras, each null when the sender omitted the key; all are shown as
     * plain strings without parsing.
     */
    private String mPrice;
    private String mPayWkb;
    private String mLastWkb;
    private String mShop;
    private String mShopId;
    private String mOrderCode;
    private String mTime;
    private String mPage;
    private String mid;
    private String activityId;
    @ViewInject(R.id.iv_float)
    private ImageView iv_float;
    @ViewInject(R.id.ll_no_pay)
    private LinearLayout ll_no_pay;
    /**
     * Created in getData with iv_float; it receives the QR code text once the second request
     * succeeds.
     */
    private CustomDialog.Builder builder;
    /**
     * Assigned only in the second request's success callback, and shown again on iv_float clicks.
     */
    private CustomDialog dialog;
    private String mImageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData must run first: initView reads the fields it sets, and the server call needs
        // mid, mShopId and activityId.
        getData();
        initView();
        setEvent();
    }

    private void getDataFromServer() {
        RequestParams params = new RequestParams(Config.PREFIX
                + "/?api/addactivityqrcode/YOUR_API_KEY/1/");

        params.addParameter("user_id", mid);
        params.addParameter("shop_id", mShopId);
        params.addParameter("activity_id", activityId);

        // The add request must return ret 1 before the get request is sent. An error, or any other
        // ret at either step, leaves no dialog and shows no message.
        x.http().post(params, new Callback.CommonCallback<OrdercodeRet>() {
            @Override
            public void onSuccess(OrdercodeRet result) {
                if (result.getRet() == 1) {
                    RequestParams params = new RequestParams(Config.PREFIX
                            + "/?api/getactivityqrcode/YOUR_API_KEY/1/");
                    params.addParameter("user_id", mid);
                    params.addParameter("shop_id", mShopId);
                    x.http().post(params, new Callback.CommonCallback<OrdercodeRet>() {
                        @Override
                        public void onSuccess(OrdercodeRet ret) {
                            if (ret.getRet() == 1) {
                                // The trimmed QR code string goes to the builder, and the created
                                // dialog is kept in a field so later float clicks can show it
                                // again.
                                mImageUrl = ret.getQrcode().toString().trim();
                                Log.e("------->>>", "onSuccess: " + mImageUrl);
                                builder.setCode(mImageUrl);
                                dialog = builder.create();
                                dialog.show();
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

    private void setEvent() {
        ivBack.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        rlScanZFB.setOnClickListener(this);
        rlCodeZfB.setOnClickListener(this);
        rlWX.setOnClickListener(this);
        rlOffline.setOnClickListener(this);
        tv_look.setOnClickListener(this);
        iv_float.setOnClickListener(this);
    }

    private void getData() {
        // The builder gets iv_float before any request runs, so the callback can build the dialog
        // later.
        builder = new CustomDialog.Builder(this, iv_float);
        Intent intent = getIntent();
        mPrice = intent.getStringExtra("price");
        mPayWkb = intent.getStringExtra("pay_wkb");
        mLastWkb = intent.getStringExtra("last_wkb");
        mShop = intent.getStringExtra("shop");
        mShopId = intent.getStringExtra("shopId");
        mid = intent.getStringExtra("mid");
        mTime = intent.getStringExtra("time");
        mOrderCode = intent.getStringExtra("order_code");
        mPage = intent.getStringExtra("page");
        activityId = intent.getStringExtra("activityId");
        Log.e("---->>>", "getData: " + activityId);
        // The test is true for a missing extra as well, so a null activityId also triggers the
        // request; only the exact string "0" skips it.
        if (!"0".equals(activityId)) {
            getDataFromServer();
        }
    }

    private void initView() {
        tvTitle.setText("抵扣凭证");
        tvPayMoney.setText("￥" + mPrice);
        tvPayWkb.setText(mPayWkb);
        tvLastWkb.setText(mLastWkb);
        tvShopName.setText(mShop);
        tvOrderNumber.setText(mOrderCode);
        tvPayTime.setText(mTime);
        btnFinish.setText("确认支付 ￥" + mPrice);
        // Only these three spellings count as zero. For example, "0.00" hides the payment options
        // block, while "0.000" or a null price leaves it visible.
        if ("0".equals(mPrice) || "0.0".equals(mPrice) || "0.00".equals(mPrice)) {
            ll_no_pay.setVisibility(View.GONE);
        } else {
            ll_no_pay.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 判断是否安装微信
     */
    private boolean checkWXInstalled() {
        // Scans every installed package for an exact name match; the toast is shown only when no
        // package matches.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        ToastUtil.toast("当前设备没有安装支付方式，请换一种试试！", context);
        return false;
    }

    /**
     * 判断是否安装了支付宝
     */
    private boolean checkAliPayInstalled() {
        boolean hasInstalled = false;
        Uri alipayUrl = Uri.parse("alipays://platformapi/startApp");
        // Asks the package manager which activity would handle a VIEW intent for this URI; a
        // non-null component means some installed app accepts the scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, alipayUrl);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        hasInstalled = componentName != null;
        if (!hasInstalled) {
            ToastUtil.toast("当前设备没有安装支付方式，请换一种试试！", context);
        }

        return hasInstalled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.rl_scan_zfb:
                // setDefault clears all four buttons first, so after any row tap exactly one
                // option is checked.
                setDefault();
                rbScanZFB.setChecked(true);
                break;
            case R.id.rl_code_zfb:
                setDefault();
                rbCodeZFB.setChecked(true);
                break;
            case R.id.rl_wx:
                setDefault();
                rbWX.setChecked(true);
                break;
            case R.id.rl_offline:
                setDefault();
                rbOffline.setChecked(true);
                break;
            case R.id.btn_finish:
                // The options are checked in this order; with the offline option or no option
                // selected, nothing is launched.
                if (rbScanZFB.isChecked()) {
                    if (checkAliPayInstalled()) {
                        Uri alipayUrl = Uri.parse("alipayqr://platformapi/startapp?saId=10000007");
                        // A failed launch is caught and logged, so the tap does not crash the
                        // screen.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, alipayUrl);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (rbCodeZFB.isChecked()) {
                    if (checkAliPayInstalled()) {
                        Uri alipayUrl = Uri.parse("alipayqr://platformapi/startapp?saId=20000056");
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, alipayUrl);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (rbWX.isChecked()) {
                    if (checkWXInstalled()) {
                        try {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                            intent.putExtra("com.tencent.mm.ui.LauncherUI", true);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;
            case R.id.tv_look:
                try {

                    // The static references may be null. The first null throws, and the catch
                    // still opens MainActivity with type 3 and finishes; any activity finished
                    // before the exception stays finished.
                    WebViewActivity.webViewActivity.finish();
                    MainActivity.mainActivity.finish();
                    SearchResultActivity.searchResultActivity.finish();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                    finish();
                    e.printStackTrace();
                }
                break;
            case R.id.iv_float:
                // This relies on dialog having been created by the QR request; the float is hidden
                // while the dialog is up.
                dialog.show();
                iv_float.setVisibility(View.GONE);
                break;
            default:

        }
    }

    /**
     * Unchecks all four options; callers then check the one that was chosen.
     */
    private void setDefault() {
        rbScanZFB.setChecked(false);
        rbCodeZFB.setChecked(false);
        rbOffline.setChecked(false);
        rbWX.setChecked(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
