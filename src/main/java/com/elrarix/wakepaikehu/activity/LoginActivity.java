/*
 * Handles phone-number sign-in. It checks the typed number, asks the server for an SMS or voice
 * verification code, and then posts the number and code to a register-or-login endpoint. WeChat
 * authorization and an account-password screen are offered as alternatives. Every network call is
 * an asynchronous xUtils post or get, and its callbacks either reset the code button or, on
 * success, do the same steps: put a User with the returned mid into the application object, save
 * mobile and mid in the "user" preferences, start MainActivity, finish the earlier main screen and
 * close this one. Requests send mPhone and mCode, which only checkPhone and checkCode fill, so
 * those checks must run first.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.BannerRet;
import com.elrarix.wakepaikehu.bean.ret.LoginRet;
import com.elrarix.wakepaikehu.bean.ret.ResultRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private TextView a_back;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.ll_other_login)
    private LinearLayout llOtherLogin;
    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.et_code)
    private EditText etCode;
    @ViewInject(R.id.tv_get_code)
    private TextView tvGetCode;
    @ViewInject(R.id.tv_not_get_code)
    private TextView tvNotGetCode;
    @ViewInject(R.id.tv_login)
    private TextView tvLogin;
    @ViewInject(R.id.tv_other_login)
    private TextView tvOtherLogin;
    @ViewInject(R.id.ll_wx_login)
    private LinearLayout llWXLogin;
    @ViewInject(R.id.ll_account_login)
    private LinearLayout llAccountLogin;
    @ViewInject(R.id.tv_protocol)
    private TextView tv_protocol;
    private SharedPreferences sp;
    /**
     * Records which code channel was last requested: false after the SMS button, true after the
     * voice link. toLogin turns it into the judge value 0 or 1.
     */
    private boolean isVoice = false;
    /**
     * Holds the trimmed number read by checkPhone; requests send this copy rather than the live
     * edit-field text.
     */
    private String mPhone;
    /**
     * Holds the trimmed code read by checkCode; it is only refreshed after the phone check passes.
     */
    private String mCode;
    /**
     * Becomes true only when the SMS-code request falls back to the registration-code request.
     */
    private boolean mFastLogin = false;
    /**
     * Created with the activity on the main thread, so the countdown runnable it posts runs there
     * and may update views directly.
     */
    Handler mHandler = new Handler();
    /**
     * Set in onCreate so the account-login screen can finish this activity after its own login
     * succeeds.
     */
    public static LoginActivity loginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // a_title is used right after this call, so the injected views must already be filled by
        // the time the base onCreate returns.
        super.onCreate(savedInstanceState);
        loginActivity = this;
        a_title.setText("登录");
        // The account-login screen uses this same "user" file; successful logins write the mobile
        // (and here also the mid) into it.
        sp = getSharedPreferences("user", MODE_PRIVATE);
        initView();
    }

    private void initView() {
        showLoginStyle(0);
    }

    /**
     * Value 0 shows the "other login" link and hides the alternatives panel, and 1 does the
     * reverse. Any other value leaves both views unchanged.
     */
    private void showLoginStyle(int i) {
        if (i == 0) {
            tvOtherLogin.setVisibility(View.VISIBLE);
            llOtherLogin.setVisibility(View.GONE);
        } else if (i == 1) {
            tvOtherLogin.setVisibility(View.GONE);
            llOtherLogin.setVisibility(View.VISIBLE);
        }
    }

    private IWXAPI api;

    /**
     * xUtils routes clicks on the listed ids to this method, so a new clickable view needs its id
     * in this list as well as a case below.
     */
    @Event({R.id.a_back, R.id.tv_not_get_code, R.id.tv_login, R.id.tv_get_code,
            R.id.tv_other_login,R.id.ll_wx_login,R.id.ll_account_login,
    R.id.tv_protocol})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.tv_get_code:
                isVoice = false;
                getCode();
                break;
            case R.id.tv_not_get_code:
                // Unlike the SMS button, the voice link only validates the number: it neither
                // disables itself nor starts the countdown.
                isVoice = true;
                if (checkPhone()) {
                    sendHttp(2);
                }
                break;
            case R.id.tv_login:
                // The isVoice value comes from whichever code link was tapped last, so tapping SMS
                // and then voice sends judge 1.
                toLogin(isVoice);
                break;
            case R.id.tv_other_login:
                showLoginStyle(1);
                break;
            case R.id.ll_wx_login:
                loginByWX();
                break;
            case R.id.ll_account_login:
                // This screen stays open underneath. After the account login succeeds, that screen
                // finishes this one through the static reference.
                Intent intent = new Intent(context, LoginByAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_protocol:
                String url = "http://agreement.example/?confirm";
                Intent intent1 = new Intent(LoginActivity.this, WebViewActivity.class);
                intent1.putExtra("url", url);
                intent1.putExtra("title","用户协议");
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * Registration must run first because sendAuthRequest uses the api field that regToWX assigns.
     */
    private void loginByWX() {
        regToWX();
        sendAuthRequest();
    }

    private void regToWX() {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        // The request asks for the snsapi_userinfo scope with a fixed state string; nothing in
        // this class reads the authorization reply.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        api.sendReq(req);
    }

    /**
     * checkCode re-runs checkPhone, so a number edited after the code was sent is validated and
     * re-read before posting.
     */
    private void toLogin(boolean isVoice) {
        if (checkCode()) {
            if (isVoice) {
                fastLogin(1);
            } else {
                fastLogin(0);
            }
        }
    }

    /**
     * The judge parameter tells the server which channel delivered the code: 0 for SMS and 1 for
     * voice. invitecode is sent empty and needcode as 1.
     */
    private void fastLogin(int judge) {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/registernew/YOUR_API_KEY/1/");
        params.addParameter("identity", 1);
        params.addParameter("mobile", mPhone);
        params.addParameter("code", mCode);
        params.addParameter("source", 2);
        params.addParameter("judge", judge);
        params.addParameter("invitecode", "");
        params.addParameter("needcode", 1);
        x.http().post(params, new Callback.CommonCallback<LoginRet>() {
            @Override
            public void onSuccess(LoginRet result) {
                // On ret 1 the user id comes from getMid and on ret 2 from getId. On ret 0 the
                // server message is shown, and any other value leaves the screen as it is.
                if (result.getRet() == 1) {
                    User user = new User();
                    int mid = result.getMid();
                    user.setMid(mid);
                    //设置别名
                    setAlias(mid);
                    Myapplication myapplication = (Myapplication) getApplication();
                    myapplication.setUser(user);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("mobile", mPhone);
                    edit.putInt("mid", mid);
                    // commit writes synchronously, so mobile and mid are stored before
                    // MainActivity starts and may read them.
                    edit.commit();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // A failure while finishing the earlier main screen, such as a null static
                    // reference, is caught and printed so this screen still closes.
                    try {
                        MainActivity.mainActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                } else if (result.getRet() == 2) {
                    User user = new User();
                    int mid = result.getId();
                    user.setMid(mid);
                    //设置别名
                    setAlias(mid);
                    Myapplication myapplication = (Myapplication) getApplication();
                    myapplication.setUser(user);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("mobile", mPhone);
                    edit.putInt("mid", mid);
                    edit.commit();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    try {
                        MainActivity.mainActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), LoginActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误,请稍后重试", LoginActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setAlias(int mid) {
        // The alias is the mid as decimal text (mid 42 becomes "42"), and tags are null. The
        // callback only logs the status code and message.
        JPushInterface.setAliasAndTags(getApplicationContext(), mid + "", null, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.e("tag", "gotResult: " + i + "--" + s);
            }
        });
    }

    private void getCode() {
        // The button is disabled before validation so repeated taps cannot send two requests.
        // Every failure path, here and in the request callbacks, re-enables it. On success it
        // stays disabled until the countdown restores it.
        tvGetCode.setClickable(false);
        if (checkPhone()) {
            tvGetCode.setText("正在发送");
            tvGetCode.setBackgroundResource(R.drawable.text_style2);
            // The SMS button goes straight to the registration-code request, not to sendHttp(0).
            sendcoderegisternew();
        } else {
            tvGetCode.setClickable(true);
            tvGetCode.setBackgroundResource(R.drawable.text_style);
        }
    }

    /**
     * As a side effect this sets mPhone. Only the trimmed length is checked, so any 11-character
     * text passes and a 10-character number such as "1380013800" is rejected.
     */
    private boolean checkPhone() {
        boolean valid = false;
        mPhone = etPhone.getText().toString().trim();
        if ("".equals(mPhone)) {
            ToastUtil.showToast("请输入手机号", context);
        } else if (11 != mPhone.length()) {
            ToastUtil.showToast("电话号码格式不正确", context);
        } else {
            valid = true;
        }
        return valid;
    }

    private boolean checkCode() {
        boolean valid = false;
        if (checkPhone()) {
            mCode = etCode.getText().toString().trim();
            if ("".equals(mCode)) {
                // An empty code stops the login here; mPhone has already been refreshed by the
                // phone check above.
                ToastUtil.toast("请输入验证码", context);
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Codetype 0 requests an SMS code, 1 and 3 log in with the code (sending codetype 1 or 2 to
     * the server), and 2 requests a voice code. Any other value sends nothing. The click handler
     * here only passes 2.
     */
    private void sendHttp(int codetype) {
        if (codetype == 0) {
            RequestParams params = new RequestParams(Config.PREFIX + "/?api/sendsmscode/YOUR_API_KEY/1/");
            params.addParameter("identity", 1);
            params.addParameter("mobile", mPhone);
            params.addParameter("smstype", 3);
            params.addParameter("source", 2);
            x.http().post(params, new Callback.CommonCallback<BannerRet>() {
                @Override
                public void onSuccess(BannerRet result) {
                    Log.e("----- >>>>", "onSuccess: " + result.getRet() + "--" + result.getMsg());
                    // When the server answers with exactly this not-registered message, the
                    // registration-code request is sent instead and mFastLogin is set. Any other
                    // message is shown, and ret decides between re-enabling the button and
                    // starting the countdown.
                    if ("此号码此号码尚未注册，注册后的用户方可使用短信快捷登陆".equals(result.getMsg())) {
                        sendcoderegisternew();
                        mFastLogin = true;
                    } else {
                        ToastUtil.toast(result.getMsg(), context);
                        if (result.getRet() != 1) {
                            tvGetCode.setClickable(true);
                            tvGetCode.setText("立即获取");
                            tvGetCode.setBackgroundResource(R.drawable.text_style);
                        } else {
                            countdown();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The toast appends the exception text, and the button is restored so the user
                    // can retry.
                    ToastUtil.showToast("服务器异常，请稍后再试" + ex, context);
                    tvGetCode.setText("立即获取");
                    tvGetCode.setBackgroundResource(R.drawable.text_style);
                    tvGetCode.setClickable(true);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else if (codetype == 1) {
            RequestParams params = new RequestParams(Config.PREFIX + "/?api/loginSmsCode/YOUR_API_KEY/1/");
            params.addParameter("identity", 1);
            params.addParameter("mobile", mPhone);
            params.addParameter("code", mCode);
            params.addParameter("codetype", 1);
            params.addParameter("source", 2);
            x.http().post(params, new Callback.CommonCallback<LoginRet>() {
                @Override
                public void onSuccess(LoginRet result) {
                    // These login branches store the user like fastLogin does, but they set no
                    // push alias.
                    if (result.getRet() == 1) {
                        User user = new User();
                        int mid = result.getMid();
                        user.setMid(mid);
                        Myapplication myapplication = (Myapplication) getApplication();
                        myapplication.setUser(user);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("mobile", mPhone);
                        edit.putInt("mid", mid);
                        edit.commit();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        try {
                            MainActivity.mainActivity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    } else {
                        ToastUtil.showToast(result.getMsg(), LoginActivity.this);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showToast("网络错误,请稍后重试", LoginActivity.this);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else if (codetype == 2) {
            //语音
            RequestParams params = new RequestParams(Config.PREFIX + "/?api/sendvoicecode/YOUR_API_KEY/1&mobile=" + mPhone);
            // The voice request is a GET with the number appended to the URL. Only the success
            // message is shown, and errors are silent.
            x.http().get(params, new Callback.CommonCallback<ResultRet>() {
                @Override
                public void onSuccess(ResultRet result) {
                    ToastUtil.toast(result.getMsg(), context);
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
        } else if (codetype == 3) {
            RequestParams params = new RequestParams(Config.PREFIX + "/?api/loginSmsCode/YOUR_API_KEY/1/");
            params.addParameter("identity", 1);
            params.addParameter("mobile", mPhone);
            params.addParameter("code", mCode);
            params.addParameter("codetype", 2);
            params.addParameter("source", 2);
            x.http().post(params, new Callback.CommonCallback<LoginRet>() {
                @Override
                public void onSuccess(LoginRet result) {
                    if (result.getRet() == 1) {
                        User user = new User();
                        int mid = result.getMid();
                        user.setMid(mid);
                        Myapplication myapplication = (Myapplication) getApplication();
                        myapplication.setUser(user);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("mobile", mPhone);
                        edit.putInt("mid", mid);
                        edit.commit();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        try {
                            MainActivity.mainActivity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    } else {
                        ToastUtil.showToast(result.getMsg(), LoginActivity.this);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showToast("网络错误,请稍后重试", LoginActivity.this);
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

    private void sendcoderegisternew() {
        Myapplication myapplication = (Myapplication) getApplication();
        // The number is stored on the application object before the post, whatever the server
        // answers.
        myapplication.setPhone(mPhone);
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/sendcoderegisternew2/YOUR_API_KEY/1/");
        params.addParameter("identity", 1);
        params.addParameter("mobile", mPhone);
        params.addParameter("source", 2);
        x.http().post(params, new Callback.CommonCallback<BannerRet>() {
            @Override
            public void onSuccess(BannerRet result) {
                // Any ret other than 1 shows the server message and restores the button; ret 1
                // starts the countdown with the button still disabled.
                if (result.getRet() != 1) {
                    ToastUtil.toast(result.getMsg(), context);
                    tvGetCode.setClickable(true);
                    tvGetCode.setText("立即获取");
                    tvGetCode.setBackgroundResource(R.drawable.text_style);
                } else {
                    countdown();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("---------------->>>>", "onError: " + ex.toString());
                tvGetCode.setClickable(true);
                tvGetCode.setText("立即获取");
                tvGetCode.setBackgroundResource(R.drawable.text_style);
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
     * Holds the seconds shown on the code button. The runnable resets it to 60 when it finishes,
     * so the next countdown starts from 60 again.
     */
    private int mDate = 60;
    // 验证码倒计时，每秒刷新一次，结束后恢复按钮
    private Runnable runnable = new Runnable() {
        // Trace: countdown shows "60秒" and schedules this. Each run then decrements and shows 59
        // down to 0, one second apart. The run that reaches -1 restores the button and resets the
        // value to 60, so the button comes back about 61 seconds after the code was sent.
        @Override
        public void run() {
            mDate--;
            if (mDate >= 0) {
                tvGetCode.setText(mDate + "秒");
                mHandler.postDelayed(this, 1000);
            } else {
                tvGetCode.setText("立即获取");
                tvGetCode.setClickable(true);
                tvGetCode.setBackgroundResource(R.drawable.text_style);
                mDate = 60;
            }
        }
    };

    /**
     * The button stays unclickable from getCode until the runnable restores it, which keeps taps
     * from starting a second countdown.
     */
    private void countdown() {
        tvGetCode.setText(mDate + "秒");
        mHandler.postDelayed(runnable, 1000);
    }
}
