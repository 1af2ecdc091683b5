/*
 * Signs in with an account and password. It checks that both trimmed fields are non-empty, then
 * posts them with identity 1. On ret 1 it sets the push alias to the returned mid, puts a User
 * into the application object, stores the mobile in the shared "user" preferences, starts
 * MainActivity and finishes the earlier main screen, the phone-login screen and itself. An eye
 * icon toggles whether the password is masked, and the forgot-password link replaces this screen.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.LoginRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login_by_account)
public class LoginByAccountActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.a_back)
    private ImageView ivBack;
    @ViewInject(R.id.tv_login)
    private TextView tvLogin;
    @ViewInject(R.id.iv_show)
    private ImageView ivShow;
    @ViewInject(R.id.a_title)
    private TextView tvTitle;
    @ViewInject(R.id.et_account)
    private EditText etAccount;
    @ViewInject(R.id.et_password)
    private EditText etPassword;
    @ViewInject(R.id.tv_forget_password)
    private TextView tvForgetPassword;
    /**
     * Starts false, so initView shows the password masked with the hide icon.
     */
    private boolean isShow = false;
    private String mPassword;
    private SharedPreferences sp;
    private String mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setEvent();
    }

    private void setHeader() {
        tvTitle.setText("账号密码登录");
    }

    private void initView() {
        sp = getSharedPreferences("user", MODE_PRIVATE);
        setHeader();
        showPassword(isShow);
    }

    private void setEvent() {
        ivBack.setOnClickListener(this);
        ivShow.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
    }

    /**
     * HideReturnsTransformationMethod shows the typed text, and PasswordTransformationMethod masks
     * it. The icon is swapped so it matches the current state.
     */
    private void showPassword(boolean isShow) {
        if (isShow) {
            ivShow.setImageResource(R.mipmap.icon_show);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ivShow.setImageResource(R.mipmap.icon_hide);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.tv_login:
                toLogin();
                break;
            case R.id.iv_show:
                isShow = !isShow;
                showPassword(isShow);
                break;
            case R.id.tv_forget_password:
                // This screen finishes after opening the reset screen, so going back from there
                // skips it.
                Intent intent = new Intent(context, ForgetPswActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void toLogin() {
        if (checkAccountAndPassword()) {
            sendHttp();
        }
    }

    private void sendHttp() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/login/YOUR_API_KEY/1/");
        params.addParameter("mobile", mAccount);
        params.addParameter("password", mPassword);
        params.addParameter("identity", 1);
        x.http().post(params, new Callback.CommonCallback<LoginRet>() {
            @Override
            public void onSuccess(LoginRet result) {
                // Only ret 1 counts as success; every other value shows the server message.
                if (result.getRet() == 1) {
                    User user = new User();
                    int mid = result.getMid();
                    user.setMid(mid);
                    //设置别名
                    setAlias(mid);
                    Myapplication myapplication = (Myapplication) getApplication();
                    myapplication.setUser(user);
                    SharedPreferences.Editor edit = sp.edit();
                    // Only the mobile is written here; unlike the phone login, no mid is stored in
                    // the preferences.
                    edit.putString("mobile", mAccount);
                    edit.commit();
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    // Both finishes share one try, so if finishing the main screen throws, the
                    // phone-login screen stays open while this screen still closes.
                    try {
                        MainActivity.mainActivity.finish();
                        LoginActivity.loginActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    ToastUtil.showToast(result.getMsg(), context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误,请稍后重试", context);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setAlias(int mid) {
        // The alias is the mid as decimal text with null tags, the same as on the phone-login
        // screen. The callback only logs the result.
        JPushInterface.setAliasAndTags(getApplicationContext(), mid + "", null, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.e("tag", "gotResult: " + i + "--" + s);
            }
        });
    }

    /**
     * Both fields are trimmed, so spaces around the password are dropped before sending. The
     * account is checked first, so when both fields are empty only the account message appears.
     */
    private boolean checkAccountAndPassword() {
        boolean valid = false;
        mAccount = etAccount.getText().toString().trim();
        mPassword = etPassword.getText().toString().trim();
        if ("".equals(mAccount)) {
            ToastUtil.toast("账户不能为空", context);
        } else if ("".equals(mPassword)) {
            ToastUtil.toast("密码不能为空", context);
        } else {
            valid = true;
        }
        return valid;
    }
}
