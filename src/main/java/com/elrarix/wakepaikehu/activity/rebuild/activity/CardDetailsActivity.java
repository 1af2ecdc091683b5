/*
 * Shows one bank card whose details arrive as Intent extras, and lets the user unbind it. onCreate
 * binds the views, reads the extras and fills the texts. Tapping tv_delete posts the card id with
 * the current member id, and the screen closes when the server answers ret 1.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.ret.ResultRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
* 银行卡详情
* */
public class CardDetailsActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvBank;
    private TextView tvCode;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvDelete;

    /**
     * Filled from the extras bank, account, holder, phone and id; a missing extra leaves its field
     * null.
     */
    private String bank;
    private String code;
    private String name;
    private String phone;
    private int mid;
    private String id;

    private String holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_details);
        findViews();
        setHeader();
        // Has to run before showView, which reads these fields.
        getDataFromIntent();
        showView();
        setEvent();
    }

    private void showView() {
        tvBank.setText(bank);
        // String concatenation turns a missing account extra into the text null after the prefix.
        tvCode.setText("尾号"+code);
        tvName.setText(name);
        tvPhone.setText(phone);
    }

    private void setHeader() {
        tvTitle.setText("银行卡详情");
    }

    private void setEvent() {
        tvDelete.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void getDataFromIntent() {
        // mid comes from the member held by the application, not from the Intent.
        mid = ((Myapplication)getApplication()).getCurrentUser().getMid();
        Intent intent = getIntent();
        bank = intent.getStringExtra("bank");
        code = intent.getStringExtra("account");
        name = intent.getStringExtra("holder");
        phone = intent.getStringExtra("phone");

        id = intent.getStringExtra("id");
    }

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.a_title);
        ivBack = (ImageView) findViewById(R.id.a_back);
        tvBank = (TextView) findViewById(R.id.tv_bank);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_delete://解绑
                deleteCard();
                break;
            case R.id.a_back:
                finish();
                break;
        }
    }

    private void deleteCard() {
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/delMyCard/YOUR_API_KEY/1/");
        params.addParameter("id",id);
        params.addParameter("mid",mid);
        x.http().post(params, new Callback.CommonCallback<ResultRet>() {
            @Override
            public void onSuccess(ResultRet result) {
                // Only ret 1 shows the server message and closes the screen; any other ret leaves
                // it open with no message.
                if (result.getRet() == 1) {
                    ToastUtil.showToast(result.getMsg(),context);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("解绑失败，请重试"+ex,context);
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
