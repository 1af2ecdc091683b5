/*
 * Shows the details of one withdrawal, either from intent extras right after a withdrawal is
 * submitted (page "0") or by fetching the record from the server. onCreate binds the views and
 * then getDataFromIntent picks the path. On the local path, initView fills the trace list
 * directly. On the server path, getDataFromServer posts the request, and a successful result goes
 * through mHandler to showView, which fills the labels and calls initData to build the trace list.
 * Both exit controls close this screen; on page "0" they also close the static WithdrawActivity
 * instance.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.WithdrawActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.WithdrawSuccessAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.bean.Trace;
import com.elrarix.wakepaikehu.activity.rebuild.bean.WithdrawBean;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.DateUtils;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WithdrawSuccessActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private String playTimeString;
    private String agreeTimeString;
    private String mStatusStr;
    private int mid;
    private String style;
    private RecyclerView rvTrace;
    private WithdrawSuccessAdapter adapter;
    private List<Trace> traceList = new ArrayList<>();
    private TextView tvStatus;
    private TextView tvStyle;
    private TextView tvAccount;
    private TextView tvCode;
    private LinearLayout llDetail;
    private TextView tvFinish;
    private String relevance;
    private String mPage;
    private String mWay;
    private String type;
    private String mPrice;
    private String mNumber;
    private String mName;
    private String station;
    private static final int GET_RESULT_SUCCESS = 1;

    /**
     * Handler created with the activity's thread looper; it carries the server result to showView
     * and acts only on GET_RESULT_SUCCESS. Returning false lets Handler's own handleMessage run as
     * well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_RESULT_SUCCESS:
                    WithdrawBean.Withdraw withdraw = (WithdrawBean.Withdraw) msg.obj;
                    showView(withdraw);
                    break;
            }
            return false;
        }
    });

    /**
     * A null withdraw leaves every view and the trace list untouched. The amount appears in the
     * status text only when style is "11". Way "1", "2" or "3" picks the account label, and any
     * other value falls to the unknown branch.
     */
    private void showView(WithdrawBean.Withdraw withdraw) {
        if(withdraw!=null) {
            if ("11".equals(style)) {
                tvStatus.setText("提现 ￥"+withdraw.getPrice());
            } else {
                tvStatus.setText("提现");
            }
            if ("1".equals(withdraw.getWay())) {
                tvStyle.setText("支付宝");
                tvAccount.setText(withdraw.getName()+"\n支付宝账户" + withdraw.getNumber());
            } else if ("2".equals(withdraw.getWay())) {
                tvAccount.setText(withdraw.getName()+"\n微信账户" + withdraw.getNumber());
                tvStyle.setText("微信");
            } else if ("3".equals(withdraw.getWay())) {
                tvStyle.setText("银行卡");
                // For a bank card only the last four characters are shown, so "6222001234" becomes
                // "1234". A number shorter than four characters, or a null number, throws inside
                // the try; the exception is only printed, and tvAccount keeps its layout text.
                try {
                    String code = withdraw.getNumber().substring(withdraw.getNumber().length() - 4);
                    tvAccount.setText(withdraw.getName()+"(尾号" + code + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tvAccount.setText(withdraw.getName()+"\n未知账户" + withdraw.getNumber());
                tvStyle.setText("未知");
            }
            // The time is converted only when it is non-empty and non-null; otherwise
            // playTimeString keeps its earlier value, which starts as null.
            if(!"".equals(withdraw.getTime())&&withdraw.getTime()!=null) {
                playTimeString = DateUtils.timedate(withdraw.getTime());
            }
            // Status "1" (pending) has no decision time, so it passes flag 0 with an empty second
            // line. Statuses "2" and "3" pass flag 1 with the agree time. Any other status never
            // calls initData, so the trace stays empty.
            if ("1".equals(withdraw.getStatus())) {
                mStatusStr = "审核中";
                agreeTimeString = "";
                initData(0);
            } else if ("2".equals(withdraw.getStatus())) {
                mStatusStr = "审核通过";
                agreeTimeString =  DateUtils.timedate(withdraw.getAgreetime());
                initData(1);
            } else if ("3".equals(withdraw.getStatus())) {
                agreeTimeString = DateUtils.timedate(withdraw.getAgreetime());
                mStatusStr = "审核拒绝";
                initData(1);
            }
            // The order code is set whatever the status is.
            tvCode.setText(withdraw.getOrdercode());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_success);
        findViews();
        getDataFromIntent();
        setEvent();
    }

    /**
     * Needs a logged-in current user, since getMid is called on it directly. It posts mid,
     * relevance and style. Only ret == 1 reaches the handler; any other ret, and any network
     * error, shows a toast and closes the screen.
     */
    private void getDataFromServer() {
        User user = ((Myapplication) getApplication()).getCurrentUser();
        mid = user.getMid();
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getusermoneyrecordinfo/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        params.addParameter("relevance", relevance);
        params.addParameter("style", style);
        x.http().post(params, new Callback.CommonCallback<WithdrawBean>() {
            @Override
            public void onSuccess(WithdrawBean result) {
                if (result.getRet() == 1) {
                    Message message = new Message();
                    message.what = GET_RESULT_SUCCESS;
                    message.obj = result.getData();
                    mHandler.sendMessage(message);
                } else {
                    ToastUtil.toast("未查询到任何数据",context);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.toast("未查询到任何数据",context);
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Only a page extra equal to "0" uses the passed extras and skips the network. Any other
     * value, including a missing extra, takes the server path using relevance and style. The title
     * is set first, so both paths show it.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        mPage = intent.getStringExtra("page");
        tvTitle.setText("余额明细");
        if ("0".equals(mPage)) {
            mWay = intent.getStringExtra("way");
            mPrice = intent.getStringExtra("price");
            mNumber = intent.getStringExtra("number");
            mName = intent.getStringExtra("name");
            initView();
        } else {
            relevance = intent.getStringExtra("relevance");
            style = intent.getStringExtra("style");
            getDataFromServer();
        }
    }

    /**
     * The just-submitted case hides the detail block and shows the finish button. station is built
     * per way; for a way outside "1" to "3" it stays null and is passed to Trace as is. The
     * adapter gets flag 0, the same value the pending server case uses.
     */
    private void initView() {
        tvStatus.setText("提现成功");
        llDetail.setVisibility(View.GONE);
        tvFinish.setVisibility(View.VISIBLE);
        if("1".equals(mWay)){
            type = "支付宝";
            station =  "金额："+mPrice+"\n收款账户类型："+type+"\n收款账户："+mNumber;
        }else if("2".equals(mWay)){
            type = "微信";
            station = "金额："+mPrice+"\n收款账户类型："+type+"\n收款账户："+mNumber;
        }else if("3".equals(mWay)){
            type = "银行卡";
            station ="金额："+mPrice+"\n收款账户类型："+type+"\n收款人姓名："+mName+"\n收款人账户："+mNumber;
        }
        traceList.add( new Trace("提现申请已提交，请等待审核",station));
        traceList.add( new Trace("预计两个工作日内到账", "请注意查收，若有疑问可联系客服：4000000000"));
        adapter = new WithdrawSuccessAdapter(this, traceList,0);
        rvTrace.setLayoutManager(new LinearLayoutManager(this));
        rvTrace.setAdapter(adapter);
    }

    private void setEvent() {
        tvFinish.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.a_title);
        ivBack = (ImageView) findViewById(R.id.a_back);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        rvTrace = (RecyclerView) findViewById(R.id.rvTrace);
        tvStyle = (TextView) findViewById(R.id.tv_style);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
        llDetail = (LinearLayout) findViewById(R.id.ll_detail);
    }

    /**
     * Appends two steps, the application time and the result line, to traceList without clearing
     * it. Each call therefore adds to any earlier entries before a new adapter is attached. flag
     * is handed to WithdrawSuccessAdapter unchanged.
     */
    private void initData(int flag) {
        traceList.add(new Trace("待审核",  "申请于" + playTimeString));
        traceList.add(new Trace(mStatusStr, agreeTimeString));
        adapter = new WithdrawSuccessAdapter(this, traceList,flag);
        rvTrace.setLayoutManager(new LinearLayoutManager(this));
        rvTrace.setAdapter(adapter);
    }

    /**
     * The back arrow and the finish button behave the same way. On page "0" they first close
     * WithdrawActivity through its static field, so leaving this screen skips the withdrawal form.
     * That step requires the field to be non-null at that moment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                if ("0".equals(mPage)) {
                    WithdrawActivity.withdrawActivity.finish();
                }
                finish();
                break;
            case R.id.tv_finish:
                if ("0".equals(mPage)) {
                    WithdrawActivity.withdrawActivity.finish();
                }
                finish();
                break;
        }
    }
}
