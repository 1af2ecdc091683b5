/*
 * Shows the details of one balance record. The launching intent gives relevance and style.
 * getDataFromServer posts them with the current user's mid. On ret 1 the record is passed through
 * mHandler to showView, which fills the views on the handler's thread. Any other ret, or a request
 * error, shows a toast and closes the screen. showView chooses a layout by style: "22" shows the
 * refund block, and "12" or "21" show the rebate block. Any other style sets only the order code.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.rebuild.bean.WithdrawBean;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.DateUtils;
import com.elrarix.wakepaikehu.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WithdrawDetailsActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvTitle;
    private ImageView ivBack;

    private TextView tvStatus;

    private LinearLayout llRebate;
    private TextView tvName;
    private TextView tvRechargeTime;
    private TextView tvShop;
    private TextView tvPrice;
    private TextView tvRelations;

    private LinearLayout llBack;
    private TextView tvArrivalTime;
    private TextView tvDescription;

    private TextView tvCode;

    /**
     * Sent with the request and not otherwise used here.
     */
    private String relevance; //关联的id
    /**
     * Chooses the layout in showView. It is compared as a string, so a null extra matches no
     * branch.
     */
    private String style; //资金流动方向

    private static final int GET_RESULT_SUCCESS = 0;
    private static final int GET_RESULT_FAILED = 1;

    private int mid;

    /**
     * Created with no Looper argument, so it posts to the thread that constructs the activity.
     * Only GET_RESULT_SUCCESS is handled, and its obj must be a WithdrawBean.Withdraw.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case GET_RESULT_SUCCESS:
                    WithdrawBean.Withdraw withdraw = (WithdrawBean.Withdraw) msg.obj;
                    showView(withdraw);
                    break;
            }
            return false;
        }
    });

    private void showView(WithdrawBean.Withdraw withdraw){
        // A null record leaves every view unchanged, including the order code.
        if(withdraw != null){
            if("22".equals(style)){   // 提现订单
                tvStatus.setText("余额退还 ￥"+withdraw.getPrice());
                llRebate.setVisibility(View.GONE);
                llBack.setVisibility(View.VISIBLE);
                String time = DateUtils.timedate(withdraw.getTime());
                tvArrivalTime.setText(time);
                // The order code is wrapped in a coloured font tag. Html.fromHtml turns that tag
                // into a colour span, so only the code stands out in the sentence.
                String code = "<font color='#FF3D85E7'><span>"+withdraw.getOrdercode()+"</span></font>";
                String description = "提现订单"+code+"遇到问题，余额退还";
                tvDescription.setText(Html.fromHtml(description));
            }else if("12".equals(style) || "21".equals(style)){ //店铺消费 或 下线返点
                // Both styles share the rebate block and differ only in the status label.
                if("12".equals(style)){
                    tvStatus.setText("店铺消费 ￥"+withdraw.getPrice());
                }else if("21".equals(style)){
                    tvStatus.setText("下线返点 ￥"+withdraw.getPrice());
                }
                llRebate.setVisibility(View.VISIBLE);
                llBack.setVisibility(View.GONE);
                tvName.setText(withdraw.getNickname());
                String time = DateUtils.timedate(withdraw.getTime());
                tvRechargeTime.setText(time);
                // Both an empty and a null shop name fall back to the platform recharge label.
                // Only a non-empty name is shown as is.
                if(!("").equals(withdraw.getShopname()) && withdraw.getShopname() != null){
                    tvShop.setText("" + withdraw.getShopname());
                }else{
                    tvShop.setText("平台充值");
                }
                tvPrice.setText("" + withdraw.getMoney());
                // The relations field is always cleared for these styles.
                tvRelations.setText("");
            }
            // Set for every style, including ones that match neither branch.
            tvCode.setText(withdraw.getOrdercode());
        }
    }

    private void findViews(){
        tvTitle = (TextView) findViewById(R.id.a_title);
        ivBack = (ImageView) findViewById(R.id.a_back);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        llRebate = (LinearLayout) findViewById(R.id.ll_rebate);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvRechargeTime = (TextView) findViewById(R.id.tv_recharge_time);
        tvShop = (TextView) findViewById(R.id.tv_shop);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvRelations = (TextView) findViewById(R.id.tv_relations);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvArrivalTime = (TextView) findViewById(R.id.tv_arrival_time);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvCode = (TextView) findViewById(R.id.tv_code);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_detail);
        findViews();
        // Must run after findViews, because it sets the title view. It must also run before
        // getDataFromServer, which sends the relevance and style it reads.
        getDataFromIntent();
        getDataFromServer();
        setEvent();
    }

    private void getDataFromServer(){
        // The current user's mid identifies whose record is requested.
        User user = ((Myapplication) getApplication()).getCurrentUser();
        mid = user.getMid();
        RequestParams requestParams = new RequestParams(Config.PREFIX+"/?api/getusermoneyrecordinfo/YOUR_API_KEY/1/");
        requestParams.addParameter("mid",mid);
        requestParams.addParameter("relevance",relevance);
        requestParams.addParameter("style",style);
        x.http().post(requestParams, new Callback.CommonCallback<WithdrawBean>() {
            @Override
            public void onSuccess(WithdrawBean result) {
                if(result.getRet() == 1){
                    Message msg = new Message();
                    msg.what = GET_RESULT_SUCCESS;
                    msg.obj = result.getData();
                    mHandler.sendMessage(msg);
                }else{
                    ToastUtil.toast("未查询到任何数据", context);
                    // A non-1 ret closes the screen after the toast, so nothing is ever shown for
                    // a missing record.
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.toast("未查询到任何数据", context);
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getDataFromIntent(){
        Intent intent = getIntent();
        relevance = intent.getStringExtra("relevance");
        style = intent.getStringExtra("style");
        tvTitle.setText("余额明细");
    }

    private void setEvent(){
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.a_back:
                finish();
                break;
        }
    }
}
