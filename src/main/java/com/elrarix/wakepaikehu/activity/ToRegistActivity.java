/*
 * Registration screen that checks a mobile number, asks the server to text a verification code,
 * shows a per-second countdown on the send button, and then posts mobile, code and password to the
 * register endpoint. Views are bound by xUtils annotations, and clicks go through OnClick to
 * queryCode or register. The isQuering flag locks the send button from the start of a request
 * until the request fails or the countdown runs out. The countdown runs on a worker thread that
 * posts TIMER messages to handler, and handler updates the button on the main thread.
 */
package com.elrarix.wakepaikehu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.ret.BannerRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册页面
 */
@ContentView(R.layout.activity_to_regist)
public class ToRegistActivity extends BaseActivity {

    /**
     * Message codes read by handler from msg.what; GET_VALID_CODE goes in arg1 of an ERROR message
     * to mark a failed code request, so the send button is restored.
     */
    private static final int ERROR = 0x00a;
    private static final int SEND = 0x00b;
    private static final int TIMER = 0x00c;
    private static final int VALID = 0x00d;
    private static final int GET_VALID_CODE = 0x014;
    private static final int STOP = 0x00e;

    private String phone;

    private String validCode;
    /**
     * Stops the countdown loop when true; each countdown thread resets it to false before looping,
     * and it is read from that worker thread while the main thread writes it.
     */
    private boolean isInterrupted = false;//发送验证码定时器开关
    private boolean isApplying = false;//是否正在进行网络连接
    @ViewInject(R.id.send_code)
    TextView sendCode;
    @ViewInject(R.id.a_title)
    private TextView a_title;

    @ViewInject(R.id.checkcode)
    EditText checkcode;
    @ViewInject(R.id.do_regist)
    TextView doRegist;
    @ViewInject(R.id.cb_select)
    private CheckBox cbSelect;
    /**
     * Mirrors cbSelect through setEvent, but starts true whatever the checkbox's initial state, so
     * registering is allowed until the box is first unchecked.
     */
    private boolean isSelected = true;
    @ViewInject(R.id.main_lin)
    LinearLayout mainLin;
    /**
     * True while a code request or its countdown is running; queryCode ignores taps while it is
     * set.
     */
    private boolean isQuering;
    @ViewInject(R.id.mobile)
    EditText mobile;
    @ViewInject(R.id.psd)
    EditText psd;
    private String password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("注册");
        setEvent();
    }
    private void setEvent(){
        cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSelected = true;
                } else {
                    isSelected = false;
                }
            }
        });
    }
    /**
     * xUtils binds this method to clicks on the listed ids; registering goes ahead only while the
     * agreement box is ticked.
     */
    @Event(type = View.OnClickListener.class,value = {R.id.send_code,R.id.a_back,R.id.do_regist, R.id.forget_psd})
    private void OnClick(View view) {
        switch (view.getId()){

            case R.id.send_code:
                queryCode();
                break;
            case R.id.a_back:
                finish();
                break;
            case R.id.do_regist:
                if(isSelected){
                    register();
                }else{
                    ToastUtil.toast("请先勾选协议",context);
                }
                break;
        }
    }


    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * touch views for messages posted by the countdown thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ERROR:
                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        String errorCode = bundle.getString("error");
                        if (!TextUtils.isEmpty(errorCode)) {
                            ToastUtil.showToast("发送验证失败", ToRegistActivity.this);
                        } else {
                            ToastUtil.showToast("发送验证失败", ToRegistActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("发送验证失败", ToRegistActivity.this);
                    }
                    // Any send error clears both request flags and ends a running countdown loop.
                    isApplying = false;
                    isInterrupted = true;

                    if(msg.arg1==GET_VALID_CODE){
                        sendCode.setBackgroundResource(R.drawable.text_style);
                        sendCode.setText("立即获取");
                        isQuering = false;
                    }
                    break;
                case SEND:
                    ToastUtil.showToast("已发送验证码到手机", ToRegistActivity.this);
                    countDown(40);

                    break;

                case TIMER:
                    // arg1 is the seconds left; at zero or below the button is restored and
                    // isQuering cleared so a new code can be requested.
                    int time = msg.arg1;
                    if (time <= 0) {
                        sendCode.setText("立即获取");
                        sendCode.setBackgroundResource(R.drawable.text_style);
                        isQuering = false;
                    } else {
                        sendCode.setText(time + "秒");
                    }
                    break;

                // Clears isInterrupted as well as isQuering, so a later countdown is not ended at
                // once.
                case STOP:
                    sendCode.setBackgroundResource(R.drawable.text_style);
                    sendCode.setText("立即获取");
                    isQuering = false;
                    isInterrupted = false;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 发送短信验证码服务
     */
    private void queryCode(){
        // Guard against double taps while a request or countdown is in progress.
        if(!isQuering){
            isQuering = true;
            phone = mobile.getText().toString().trim();
            if ("".equals(phone)) {
                ToastUtil.showToast("请输入手机号", this);
                isQuering = false;
                return;
            } else {
                // Accepts 11 digits whose prefix is 13x, 15x, 17x, 18x, 147 or 199: 13812345678
                // matches ("138" plus eight digits), while 14612345678 fails because 146 is not
                // listed.
                Pattern pattern = Pattern.compile("^((13[0-9])|(17[0-9])|(15[0-9])|(147)|(18[0-9])|(199))\\d{8}$");
                Matcher matcher = pattern.matcher(phone);
                if(!matcher.matches()){
                    ToastUtil.showToast("电话号码格式不正确", this);
                    isQuering = false;
                    return;
                }
            }
            // Shows the busy style before the request so the user sees the tap took effect.
            sendCode.setBackgroundResource(R.drawable.text_style2);
            sendCode.setText("正在发送");
            RequestParams params = new RequestParams(Config.PREFIX+"/?api/sendsmscode/API_TOKEN_PLACEHOLDER/1/");
            params.addParameter("identity",1);
            params.addParameter("mobile",phone);
            params.addParameter("smstype",1);
            params.addParameter("source",2);
            x.http().post(params, new Callback.CommonCallback<BannerRet>() {
                @Override
                public void onSuccess(BannerRet result) {
                    ToastUtil.showToast(result.getMsg(), ToRegistActivity.this);
                    // A ret other than 1 is a refusal; clearing isQuering here stops onFinished
                    // from starting the countdown.
                    if (result.getRet() != 1) {
                        validCode = null;
                        isQuering = false;
                        sendCode.setBackgroundResource(R.drawable.text_style);
                        sendCode.setText("立即获取");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showToast("服务器异常，请稍后再试", ToRegistActivity.this);
                    isQuering = false;
                    sendCode.setBackgroundResource(R.drawable.text_style);
                    sendCode.setText("立即获取");
                }
                @Override
                public void onCancelled(CancelledException cex) {

                }
                @Override
                public void onFinished() {
                    // Reached after the other callbacks; the countdown starts only when neither a
                    // refusal nor a network error has cleared isQuering.
                    if (isQuering) {
                        countDown(40);
                    }
                }
            });
        }
    }





    /**
     * Locks the button and starts the countdown thread. With setTime 40 the loop decrements before
     * each one-second sleep, so it posts 39, 38, … 0, -1 (41 ticks); the button first reads "39秒",
     * and it is restored on the 0 tick.
     */
    private void countDown(int setTime){
        isQuering = true;
        sendCode.setBackgroundResource(R.drawable.text_style2);
        final int defaultTime = setTime;
        Thread timeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared here because an earlier ERROR may have left it true, which would end the
                // new countdown immediately.
                isInterrupted = false;
                int time = defaultTime;
                while (time >= 0 && !isInterrupted) {
                    time--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("threadException", "thread interrupted when sleep", e);
                    }
                    // A fresh Message for each tick, because a message cannot be sent again once
                    // it is queued.
                    Message msg = new Message();
                    msg.what = TIMER;
                    msg.arg1 = time;
                    handler.sendMessage(msg);
                }
            }
        });
        timeThread.start();
    }

    /**
     * Validates mobile with the same pattern as queryCode, then requires a non-empty code and
     * password before posting; each failed check shows a toast and returns without a request.
     */
    public void register() {
        phone = mobile.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtil.showToast("请输入手机号", this);
            return;
        } else {
            Pattern pattern = Pattern.compile("^((13[0-9])|(17[0-9])|(15[0-9])|(147)|(18[0-9])|(199))\\d{8}$");
            Matcher matcher = pattern.matcher(phone);
            if(!matcher.matches()){
                ToastUtil.showToast("电话号码格式不正确", this);
                return;
            }
        }

        validCode = checkcode.getText().toString().trim();
        if ("".equals(validCode)) {
            ToastUtil.showToast("请填写验证码", this);
            return;
        }
        // The password is taken as typed, without trimming, unlike mobile and code.
        password = psd.getText().toString();
        if("".equals(password)){
            ToastUtil.showToast("请填写密码", this);
            return;
        }
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/register/API_TOKEN_PLACEHOLDER/1/");
        params.addParameter("identity",1);
        params.addParameter("mobile",phone);
        params.addParameter("password",password);
        params.addParameter("source",2);
        params.addParameter("code",validCode);
        x.http().post(params, new Callback.CommonCallback<BannerRet>() {
            @Override
            public void onSuccess(BannerRet result) {

                // ret 1 means the account was created: the server message is shown and the screen
                // closes; any other ret shows the message and keeps the form.
                if (result.getRet() == 1) {
                    ToastUtil.showToast(result.getMsg(), ToRegistActivity.this);
                    finish();
                } else {
                    ToastUtil.showToast(result.getMsg(), ToRegistActivity.this);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("服务器异常，请稍后再试", ToRegistActivity.this);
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
