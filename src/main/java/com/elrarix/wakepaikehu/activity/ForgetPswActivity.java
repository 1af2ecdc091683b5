/*
 * Resets a forgotten password by phone number, using either an SMS code or a voice code. The
 * send-code button posts an SMS request, and if it ends still marked as querying, a 40-second
 * countdown thread posts TIMER messages to the handler, which relabels the button on the UI thread
 * and re-enables it at zero. The voice option checks the phone and requests a voice code, setting
 * isVoice so that confirm takes the voice path. On confirm, goLogin validates the four fields and
 * then either posts the reset with the SMS code or checks the voice code before posting the
 * password update. Either success opens the login screen and closes this one.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.ret.BannerRet;
import com.elrarix.wakepaikehu.bean.ret.LoginRet;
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
 * 忘记密码修改密码
 */
@ContentView(R.layout.activity_forget_psw)
public class ForgetPswActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView a_title;

    @ViewInject(R.id.et_mobile)
    EditText etMobile;
    @ViewInject(R.id.et_code)
    EditText etCode;
    @ViewInject(R.id.et_psw)
    EditText etPsw;
    @ViewInject(R.id.et_repsw)
    EditText etRepsw;
    @ViewInject(R.id.sure)
    TextView sure;
    @ViewInject(R.id.send_code)
    TextView sendCode;
    @ViewInject(R.id.textView)
    TextView textView;
    @ViewInject(R.id.tv_not_get_code)
    private TextView tvNotGetCode;

    private String validCode;//验证码
    private String newPassword;//再次输入密码
    private String password;//密码
    private String phone;//手机号

    /**
     * Cleared when each countdown thread starts and set by the ERROR case; the countdown loop
     * checks it on every tick so it can stop early.
     */
    private boolean isInterrupted = false;
    private static final int ERROR = 0x0A;      //验证码发送失败
    private static final int SEND = 0x0B;      //验证码发送成功
    private static final int TIMER = 0x0C;      //倒计时
    private static final int VALID = 0x0D;      //验证码是否正确
    private static final int STOP = 0x0E;      //停止倒计时
    private static final int GET_VALID_CODE = 20;      //验证码获取
    private boolean isApplying = false;
    /**
     * Blocks queryCode from sending a second request while one is pending or a countdown runs. It
     * is cleared on a failed send, when the countdown reaches zero, or on STOP.
     */
    private boolean isQuering;

    private boolean isVoice = false;//是否获取的语言验证码

    /**
     * Created while the activity is constructed, so it handles messages on the main thread; this
     * lets the countdown thread's updates change views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR://验证码发送失败
                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        String error = bundle.getString("error");
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtil.showToast("发送验证失败", ForgetPswActivity.this);
                        } else {
                            ToastUtil.showToast("发送验证失败", ForgetPswActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("发送验证失败", ForgetPswActivity.this);
                    }
                    // Setting isInterrupted ends a running countdown loop at its next check. The
                    // send button is restored only when arg1 carries GET_VALID_CODE.
                    isApplying = false;
                    isInterrupted =true;
                    if (msg.arg1 == GET_VALID_CODE){
                        sendCode.setBackgroundResource(R.drawable.text_style);
                        sendCode.setText("立即获取");
                        isQuering = false;
                    }
                    break;

                case SEND://发送验证
                    ToastUtil.showToast("已发送验证码到手机",ForgetPswActivity.this);
                    countDown(40);
                    break;
                case TIMER:
                    int arg1 = msg.arg1;
                    // arg1 is the number of seconds left. With countDown(40) the thread posts 39
                    // down to 0, one second apart, and then -1. The button reverts when 0 arrives
                    // after about 40 seconds, and the -1 message repeats the same reset.
                    if (arg1<=0){
                        sendCode.setBackgroundResource(R.drawable.text_style);
                        sendCode.setText("立即获取");
                        isQuering = false;
                    }else {
                        sendCode.setText(arg1 + "秒");
                    }
                    break;
                case STOP:
                    sendCode.setBackgroundResource(R.drawable.text_style);
                    sendCode.setText("立即获取");
                    isQuering = false;
                    isInterrupted = false;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("忘记密码");
    }

    /**
     * isVoice is set here, so whichever code button was tapped last decides the path goLogin
     * takes.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.sure, R.id.a_back, R.id.send_code, R.id.tv_not_get_code})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.send_code: //点击获取验证码
                isVoice = false;
                queryCode();
                break;
            case R.id.tv_not_get_code://语音获取验证码
                isVoice = true;
                getVoiceCode();
                break;
            case R.id.sure:
                goLogin();
                break;
        }
    }

    /**
     * 语音验证码
     */
    private void getVoiceCode(){
        // checkPhone stores the trimmed number in phone, which sendVoiceCode then reads. It has to
        // run first.
        if(checkPhone())
            sendVoiceCode();
    }

    private void sendVoiceCode() {
        // The number goes in the query string, and the server's message is shown whatever the
        // result.
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/sendvoicecode/YOUR_DEV_KEY/1&mobile="+phone);
        x.http().get(params, new Callback.CommonCallback<ResultRet>() {
            @Override
            public void onSuccess(ResultRet result) {
                ToastUtil.toast(result.getMsg(),context);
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

    /**
     * 判断手机号是否为空
     *
     * @return 手机号不为空时返回true
     */
    private boolean checkPhone() {
        // Also saves the trimmed number in the phone field for later requests.
        phone = etMobile.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtil.showToast("请输入手机号", this);
            return false;
        }
        return true;
    }

    /**
     * Checks phone, code, password, confirmation and their match in that order. The first failure
     * shows a toast and returns before any request is sent.
     */
    private void goLogin() {
        phone = etMobile.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtil.showToast("请输入手机号", this);
            return;
        }
        validCode = etCode.getText().toString().trim();
        if ("".equals(validCode)) {
            ToastUtil.showToast("请填写验证码", this);
            return;
        }
        // Passwords are not trimmed, unlike the phone and code, so "abc " and "abc" count as
        // different and fail the match below.
        password = etPsw.getText().toString();
        if ("".equals(password)) {
            ToastUtil.showToast("请填写密码", this);
            return;
        }
        newPassword = etRepsw.getText().toString();
        if ("".equals(newPassword)) {
            ToastUtil.showToast("请填写确认密码", this);
            return;

        }

        if (!password.equals(newPassword)) {
            ToastUtil.showToast("两次输入密码不一致",this);
            return;
        }

        if (isVoice){
            checkVoiceCode();
        }else {
            toUpdatePassword();
        }
    }

    /**
     * --密码修改验证码检测
     */
    private void toUpdatePassword() {
        // Sends phone, new password and the entered SMS code together in one POST. A ret of 1
        // opens the login screen; any other ret shows the server's message.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/resetpassword/YOUR_DEV_KEY/1/");
        params.addParameter("identity", 1);
        params.addParameter("mobile", phone);
        params.addParameter("password", password);
        params.addParameter("source", 2);
        params.addParameter("code", validCode);
        x.http().post(params, new Callback.CommonCallback<BannerRet>() {
            @Override
            public void onSuccess(BannerRet result) {
                if (result.getRet() == 1) {
                    ToastUtil.showToast( result.getMsg(),ForgetPswActivity.this);
                    Intent i =new Intent(ForgetPswActivity.this,LoginActivity.class);
                    startActivity(i);
                    finish();
                }else {
                    ToastUtil.showToast(result.getMsg(), ForgetPswActivity.this);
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

    //检测语音验证码是否输入正确
    private void checkVoiceCode() {
        // A ret of 2 counts as a correct voice code and leads to toUpdatePassword2. Any other ret
        // shows the server's message, and a network error shows a retry toast.
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/checkvoicecode/YOUR_DEV_KEY/1/&mobile="+phone+"&code="+validCode);
        x.http().get(params, new Callback.CommonCallback<LoginRet>() {
            @Override
            public void onSuccess(LoginRet result) {
                if (result.getRet() == 2){
                    toUpdatePassword2();
                }else {
                    ToastUtil.showToast(result.getMsg(),context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误,请稍后重试",context);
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
     * Posts only phone and password, with no code. It is reached only after checkVoiceCode gets a
     * ret of 2.
     */
    private void toUpdatePassword2() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/updatepassword/YOUR_DEV_KEY/1/");
        params.addParameter("password", password);
        params.addParameter("mobile", phone);
        params.addParameter("identity", 1);
        x.http().post(params, new Callback.CommonCallback<LoginRet>() {
            @Override
            public void onSuccess(LoginRet result) {
                if (result.getRet() == 1) {
                    ToastUtil.showToast(result.getMsg(),ForgetPswActivity.this);
                    Intent i = new Intent(ForgetPswActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else
                    ToastUtil.showToast(result.getMsg(), ForgetPswActivity.this);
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

    /**
     * --发送验证码
     */
    private void queryCode() {
        // Check-and-set on isQuering, so a tap while a request is pending or a countdown is
        // running returns at once.
        if (!isQuering) {
            isQuering = true;
        } else {
            return;
        }
        phone = etMobile.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtil.showToast("请输入手机号", this);
            // Cleared again so the user can retry after typing a number.
            isQuering = false;
            return;
        }
        sendCode.setText("正在发送");
        sendCode.setBackgroundResource(R.drawable.text_style2);
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/sendsmscode/YOUR_DEV_KEY/1/");
        params.addParameter("identity",1);
        params.addParameter("mobile",phone);
        params.addParameter("smstype",2);
        params.addParameter("source", 2);
        x.http().post(params, new Callback.CommonCallback<BannerRet>() {
            @Override
            public void onSuccess(BannerRet result) {
                ToastUtil.showToast(result.getMsg(),ForgetPswActivity.this);
                // Clearing isQuering here stops onFinished from starting a countdown after a
                // rejected send.
                if (result.getRet()!=1){
                    validCode = null;
                    isQuering = false;
                    sendCode.setText("立即获取");
                    sendCode.setBackgroundResource(R.drawable.text_style);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The same reset on a network failure lets the button be tapped again at once.
                ToastUtil.showToast("服务器异常，请稍后再试"+ex,ForgetPswActivity.this);
                isQuering = false;
                sendCode.setText("立即获取");
                sendCode.setBackgroundResource(R.drawable.text_style);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error. isQuering is still true only when
                // the send returned ret 1, so only that case starts the countdown.
                if (isQuering){
                    countDown(40);
                }
            }
        });
    }

    /**
     * 获取验证码倒计时
     *
     * @param setTime 倒计时总时间/s
     */
    private void countDown(final int setTime) {
        // Sets isQuering again so taps are ignored until the TIMER message for zero resets it.
        isQuering = true;
        sendCode.setBackgroundResource(R.drawable.text_style2);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset inside the new thread so that a stop flag left by an earlier ERROR does
                // not end this countdown right away.
                isInterrupted = false;
                int time = setTime;
                while (time >= 0 && !isInterrupted) {
                    // The counter is lowered before each sleep and post, so the first message
                    // carries setTime minus one.
                    time--;
                    try {
                        // An interrupted sleep is only logged, and the loop goes on to post the
                        // tick anyway.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("threadException", "thread interrupted when sleep", e);
                    }
                    Message msg = new Message();
                    msg.what = TIMER;
                    msg.arg1 = time;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

}
