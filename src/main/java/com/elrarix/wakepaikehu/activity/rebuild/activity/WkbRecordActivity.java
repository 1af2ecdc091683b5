/*
 * Shows the detail of one recharge record. The record id comes from the "id" intent extra and is
 * posted as idcode to the getScoreDetail endpoint. When ret is 1, the returned price, balance
 * deduction, pay info, score and order code are written into fixed text views. On any other ret,
 * an error or a cancellation, nothing is updated, so the screen keeps its layout text.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.rebuild.bean.WithdrawBean;
import com.elrarix.wakepaikehu.util.Config;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WkbRecordActivity extends BaseActivity {
    private ImageView a_back;
    private TextView tvStatus;
    private LinearLayout llRebate;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tvCode;
    private String mId;
    private String mPrice;
    private String mScore;
    private String mType;
    private String mPayInfo;
    private String mBalance;
    private String mCode;

    /**
     * findViews must run first because the server callback writes to the views. getDataFromIntent
     * must precede getDataFromServer so that mId is set before it is posted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wkb_record);
        findViews();
        getDataFromIntent();
        getDataFromServer();
        setEvent();
    }

    private void setEvent() {
        a_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only ret == 1 updates the screen. tv1 and tv3 both show the price, tv2 shows yue_dikou, and
     * the status line and tv5 show the score as a count. The fields are copied only to build these
     * texts.
     */
    private void getDataFromServer() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getScoreDetail/YOUR_API_KEY/1/");
        params.addParameter("idcode", mId);
        x.http().post(params, new Callback.CommonCallback<WithdrawBean>() {
            @Override
            public void onSuccess(WithdrawBean result) {
                if (result.getRet() == 1) {
                    WithdrawBean.Withdraw withdraw = result.getData();
                    mPrice = withdraw.getPrice();
                    mScore = withdraw.getScore();
                    mType = withdraw.getPaytype();
                    mPayInfo = withdraw.getPaytypeinfo();
                    mBalance =  withdraw.getYue_dikou();
                    mCode = withdraw.getOrdercode();
                    tvStatus.setText("充值到账"+mScore+"个微客币");
                    tv1.setText("￥"+mPrice);
                    tv2.setText("￥"+mBalance);
                    tv3.setText("￥"+mPrice);
                    tv4.setText(mPayInfo);
                    tv5.setText(mScore+"个");
                    tvCode.setText(mCode);
                }
            }

            // Errors are ignored, with no toast and no finish, so the user sees the unfilled
            // layout.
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

    /**
     * mId is null when the extra is absent, and it is posted as is.
     */
    private void getDataFromIntent(){
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
    }

    private void findViews() {
        a_back = (ImageView)findViewById(R.id.a_back);
        tvStatus = (TextView)findViewById(R.id.tv_status);
        llRebate = (LinearLayout)findViewById(R.id.ll_rebate);
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView)findViewById(R.id.tv_2);
        tv3 = (TextView)findViewById(R.id.tv_3);
        tv4 = (TextView)findViewById(R.id.tv_4);
        tv5 = (TextView)findViewById(R.id.tv_5);
        tvCode = (TextView)findViewById(R.id.tv_code);
    }
}
