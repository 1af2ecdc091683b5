/*
 * One screen either sets a first login password or changes the current one, chosen by the int
 * extra flag, where 1 means set. Both paths check the fields in order and stop at the first empty
 * or mismatched input with a toast. They then POST the member id of the current user with the new
 * password. On ret 1 the server message is shown, LoginActivity is opened and this screen
 * finishes; any other ret shows the server message and leaves the form as it is.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.ResultRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改登录密码
 */
@ContentView(R.layout.activity_modify_login_pwd)
public class ModifyLoginPwdActivity extends BaseActivity {

    @ViewInject(R.id.modify_login_pwd_mobile)
    private EditText modify_login_pwd_mobile;
    @ViewInject(R.id.modify_login_pwd_psw)
    private EditText modify_login_pwd_psw;
    @ViewInject(R.id.modify_login_pwd_repsw)
    private EditText modify_login_pwd_repsw;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    private User user;
    /**
     * 1 selects setPassword() and any other value selects edituserpsw(); it is read once in
     * onCreate.
     */
    private int mFlag;
    /**
     * Trimmed field contents captured on the last press of the confirm button.
     */
    private String newPwd,repwd,oldPwd;
    private  int  mid;
    private SharedPreferences sp;
    @ViewInject(R.id.ll_old)
    private LinearLayout ll_old;
    /**
     * Read from the "user" preferences only when mFlag is 1, and sent with setPassword.
     */
    private String mobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing flag extra counts as 1, the set-password mode.
        mFlag = getIntent().getIntExtra("flag", 1);
        if (mFlag == 1){//设置密码
            a_title.setText("设置登录密码");
            sp = getSharedPreferences("user", MODE_PRIVATE);
            mobile = sp.getString("mobile", "");
            // Hides ll_old; setPassword() never reads the old-password field.
            ll_old.setVisibility(View.GONE);
        }else {
            a_title.setText("修改登录密码");
        }
        user = ((Myapplication) getApplication()).getCurrentUser();
        mid = user.getMid();
    }

    @Event({R.id.a_back, R.id.modify_login_pwd_sure})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.modify_login_pwd_sure://完成
                // Dispatches on the mode fixed in onCreate.
                if (mFlag == 1){
                    setPassword();
                }else {
                    edituserpsw();
                }
                break;
            default:
                break;
        }
    }

    private void setPassword() {
        // Inputs are trimmed before checks, so a field of spaces counts as empty, and " abc "
        // matches "abc". The trimmed value is the one sent.
        newPwd = modify_login_pwd_psw.getText().toString().trim();
        if ("".equals(newPwd)){
            ToastUtil.showToast("请填写新密码", this);
        }else {
            repwd = modify_login_pwd_repsw.getText().toString().trim();
            if ("".equals(repwd)){
                ToastUtil.showToast("请填写确认密码", this);
            }else {
                if (!newPwd.equals(repwd)){
                    ToastUtil.showToast("两次密码不一致", this);
                }else {
                    RequestParams params = new RequestParams(Config.PREFIX + "/?api/setPassword/YOUR_API_KEY/1/");
                    // This endpoint takes the member id as id, together with the mobile read from
                    // preferences.
                    params.addParameter("id", mid);
                    params.addParameter("newpassword", newPwd);
                    params.addParameter("mobile",mobile);
                    x.http().post(params, new Callback.CommonCallback<ResultRet>() {
                        @Override
                        public void onSuccess(ResultRet result) {
                            // Success sends the user to LoginActivity and closes this screen.
                            if (result.getRet() == 1) {
                                ToastUtil.showToast(result.getMsg(), ModifyLoginPwdActivity.this);
                                Intent intent = new Intent(ModifyLoginPwdActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtil.showToast(result.getMsg(), ModifyLoginPwdActivity.this);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtil.showToast("网络连接失败，请稍后再试", ModifyLoginPwdActivity.this);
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

        }
    }

    private void edituserpsw() {
        // The old password is read from modify_login_pwd_mobile and checked first, then the new
        // password, then the confirmation.
        oldPwd = modify_login_pwd_mobile.getText().toString().trim();
        if ("".equals(oldPwd)){
            ToastUtil.showToast("请填写原密码", this);
        }else {
            newPwd = modify_login_pwd_psw.getText().toString().trim();
            if ("".equals(newPwd)){
                ToastUtil.showToast("请填写新密码", this);
            }else {
                repwd = modify_login_pwd_repsw.getText().toString().trim();
                if ("".equals(repwd)){
                    ToastUtil.showToast("请填写确认密码", this);
                }else {
                    if (!newPwd.equals(repwd)){
                        ToastUtil.showToast("两次密码不一致", this);
                    }else {
                        RequestParams params = new RequestParams(Config.PREFIX + "/?api/edituserpsw/YOUR_API_KEY/1/");
                        // Here the member id goes as mid, with the old and new passwords as oldpsw
                        // and newpsw.
                        params.addParameter("mid", mid);
                        params.addParameter("oldpsw", oldPwd);
                        params.addParameter("newpsw", newPwd);
                        x.http().post(params, new Callback.CommonCallback<ResultRet>() {
                            @Override
                            public void onSuccess(ResultRet result) {
                                // Same outcome handling as setPassword: ret 1 leads to
                                // LoginActivity, any other ret keeps the form and shows the server
                                // message.
                                if (result.getRet() == 1) {
                                    ToastUtil.showToast(result.getMsg(), ModifyLoginPwdActivity.this);
                                    Intent intent = new Intent(ModifyLoginPwdActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    ToastUtil.showToast(result.getMsg(), ModifyLoginPwdActivity.this);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ToastUtil.showToast("网络连接失败，请稍后再试", ModifyLoginPwdActivity.this);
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

            }
        }
    }
}
