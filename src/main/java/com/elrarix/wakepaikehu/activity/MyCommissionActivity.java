/*
 * Shows the merchant's commission balance and enables the withdraw button only when the balance
 * reaches a minimum that depends on whether this is a first withdrawal. On every resume the
 * activity reads the member id, binds its views and listeners, and calls getData for the balance.
 * When the balance arrives, it is stored in mMoney and a handler message starts getFirstWithdraw.
 * That request sets isFirst and the button state from the returned minimum, 1 or 80. A tap on
 * withdraw checks the balance again in checkMoney and opens the withdraw screen, passing the
 * balance and isFirst along.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.BalanceDetailsActivity;
import com.elrarix.wakepaikehu.activity.rebuild.bean.Withdraw2Bean;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.ret.MyBalanceRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_my_commission)
public class MyCommissionActivity extends com.elrarix.wakepaikehu.activity.BaseActivity implements View.OnClickListener{
    /**
     * Message code that chains the first-withdrawal request after the balance has been stored.
     */
    private static final int GET_DATA_MONEY = 0x01;
    //控件
    private TextView tvTitle, tvMoney, tvShow, tvTip;
    private ImageView ivBack;
    private LinearLayout llFindDetails;
    private Button btnWithdraw;
    private String minMoney;
    private Context context = this;
    /**
     * Balance text from the server. It stays "0" until getData succeeds, and every threshold check
     * parses it as a double.
     */
    private String mMoney = "0";
    private boolean isShow = false;// 注意事项展开收起标识
    private boolean isFirst = false;//是否是首次提现
    private String shopid;//商家id

	private int mid;
    private String mNumber;
    private String mWay;
    private String mName;
    private String mId;
	
	/**
	 * Built during construction on the main thread, so getFirstWithdraw starts from that thread's
	 * message queue once getData has queued the message.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){

                    case GET_DATA_MONEY:
                        getFirstWithdraw();
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run too; the base version
                // does nothing.
                return false;
            }
    });






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    // 获取是否首次提现   drawid:商家mid  drawway：提现方式   type：默认2
    private void getFirstWithdraw() {
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/getlastdrawinfo/YOUR_API_KEY/1/");
        // The member id is sent as drawid, with type 2 and drawway 0 as fixed values.
        params.addParameter("drawid", mid);
        params.addParameter("type", 2);
        params.addParameter("drawway", 0);
        x.http().post(params, new Callback.CommonCallback<Withdraw2Bean>() {
            @Override
            public void onSuccess(Withdraw2Bean result) {
                Log.e("---", "onSuccess: "+result );
                if (result.getRet()==1){
                    // 1，首次   80，不是首次
                    if (result.getMinmoney()==1){
                        isFirst = true;
                        // 首次提现，余额小于1时，提现按钮不可用，大于等于1可用
                        if (Double.valueOf(mMoney)<1){
                           // 提现按钮不可用
                            btnWithdraw.setBackgroundResource(R.drawable.order_gray);
                            btnWithdraw.setEnabled(false);
                        }else {
                            // 提现按钮可用
                            btnWithdraw.setBackgroundResource(R.drawable.button_style3a);
                            btnWithdraw.setEnabled(true);
                        }

                    }else if (result.getMinmoney()==80){
                        isFirst = false;
                        // 不是首次提现，余额小于80时，提现按钮不可用，大于等于80可用
                        if (Double.valueOf(mMoney)<80){
                            // 提现按钮不可用
                            btnWithdraw.setBackgroundResource(R.drawable.order_gray);
                            btnWithdraw.setEnabled(false);
                        }else {
                            // 提现按钮可用
                            btnWithdraw.setBackgroundResource(R.drawable.button_style3a);
                            btnWithdraw.setEnabled(true);
                        }
                    }

                }else {
                    // A response whose ret is not 1 is handled like a first withdrawal with a
                    // threshold of 1.
                    isFirst = true;
                    // 首次提现，余额小于1时，提现按钮不可用，大于等于1可用
                    if (Double.valueOf(mMoney)<1){
                        // 提现按钮不可用
                        btnWithdraw.setBackgroundResource(R.drawable.order_gray);
                        btnWithdraw.setEnabled(false);
                    }else {
                        // 提现按钮可用
                        btnWithdraw.setBackgroundResource(R.drawable.button_style3a);
                        btnWithdraw.setEnabled(true);
                    }
                }
            }

            // If the request fails, isFirst keeps its last value (false at first) and the button
            // keeps its state.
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

    private void findViews(){
        tvTitle = (TextView) findViewById(R.id.a_title);
        ivBack = (ImageView) findViewById(R.id.a_back);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        llFindDetails = (LinearLayout) findViewById(R.id.ll_find_details);
        btnWithdraw = (Button) findViewById(R.id.btn_withdraw);
        tvShow = (TextView) findViewById(R.id.tv_show);
        tvTip = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.a_back:
                finish();
                break;
            case R.id.ll_find_details:
                Intent it1 = new Intent(context, BalanceDetailsActivity.class);
                it1.putExtra("shopid", shopid);
                startActivity(it1);
                break;
            case R.id.btn_withdraw:
                // 校验提现金额
                if (checkMoney()){
                    Intent it = new Intent(context, WithdrawActivity.class);
                    it.putExtra("shopid", shopid);
                    it.putExtra("usable_money", mMoney);
                    it.putExtra("isFirst", isFirst);
                    startActivity(it);
                }
                break;
            case R.id.tv_show:
                isShow = !isShow;
                showTip();
                break;
        }
    }

    //    校验提现金额
    private boolean checkMoney() {
        // Returns true unless the balance is below the threshold for isFirst. For example, isFirst
        // false with mMoney "100" passes, but "79.9" shows the dialog and returns false.
        boolean b = true;
        if (isFirst){
            if (Double.valueOf(mMoney)<1){
            // 提示弹框
                showUnableDialog();
                b = false;
            }

        }else {

            if (Double.valueOf(mMoney)<80){
                // 提示弹框
                showUnableDialog();
                b = false;
            }

        }
        return b;

    }

    private void showUnableDialog(){
        View dialogView = LayoutInflater.from(context).inflate(R.layout.item_dialog_unable, null);
        // Not cancelable, so only the tv_know button inside the dialog view closes it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).setCancelable(false).create();
        dialog.show();
        dialogView.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // 注意事项展开收起显示
    private void showTip() {
        // isShow is flipped just before this call, so the first tap expands the notes and the next
        // tap hides them again.
        if (isShow){
            tvShow.setText("收起");
            tvTip.setVisibility(View.VISIBLE);
        }else {
            tvShow.setText("展开");
            tvTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
		// The member id is read again on each resume, so the balance request always uses the
		// current user.
		mid = ((Myapplication) getApplication()).getCurrentUser().getMid();
        // Views are looked up and listeners are set again on every resume; setting a click
        // listener replaces the one set before.
        findViews();
        // getData only starts the request, so showData and setEvent run before any balance has
        // arrived.
        getData();
        showData();
        setEvent();
    }

    private void setEvent() {

        // 明细查询
        llFindDetails.setOnClickListener(this);
        // 返回
        ivBack.setOnClickListener(this);
        // 提现
        btnWithdraw.setOnClickListener(this);
        // 注意事项展开收起
        tvShow.setOnClickListener(this);
    }

    private void showData() {
        tvTitle.setText("我的佣金");

    }


//    商家端-我的余额
    private void getData() {
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/getMyBalance/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<MyBalanceRet>() {
            @Override
            public void onSuccess(MyBalanceRet result) {
                if (result.getRet()==1){
                    // The balance text is kept as it came, and checkMoney and getFirstWithdraw
                    // later parse it as a double.
                    mMoney = result.getBalance();
                    tvMoney.setText("￥"+mMoney);
                    // 获取是否首次提现，校验提现按钮是否可用
                    handler.sendEmptyMessage(GET_DATA_MONEY);
                }else {
                    ToastUtil.showToast(result.getMsg(),MyCommissionActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络异常，请稍后重试",MyCommissionActivity.this);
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
