/*
 * Lets the user request a verification code for a typed number and then submit the number and code
 * to bind it. A send_code tap posts the number. Once the server accepts it, countDown runs a
 * thread that posts one TIMER message per second to handler, which updates the button on the main
 * thread and frees it at zero. isQuering blocks a second send while a request or countdown is
 * running, and isInterrupted lets handler end a running countdown. Submitting posts number, code
 * and the stored openid, and the screen closes when the server returns ret 1.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.bean.ret.BannerRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
* 绑定手机号
* */
public class BindMainActivity extends BaseActivity implements View.OnClickListener {
    private EditText etMobile;
    private TextView sendCode;
    private TextView textView;
    private EditText etCode;
    private TextView sure;
    private ImageView a_back;
    private TextView a_title;

    /**
     * Set from a send tap until the countdown ends or the send fails; queryCode ignores taps while
     * it is true.
     */
    private boolean isQuering;
    /**
     * The countdown thread checks this once per tick, so setting it true ends the loop before the
     * next message.
     */
    private boolean isInterrupted = false;
    private boolean isApplying = false;
    private String phone = "";
    private String validCode = "";

    private static final int VALID = 13;
    private static final int STOP = 14;
    private static final int ERROR = 10;
    private static final int SEND = 11;
    private static final int TIMER = 12;
    private static final int GET_VALID_CODE = 20;

    /**
     * Built on the main thread's looper, so every case may touch views even though TIMER messages
     * come from the countdown thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SEND://验证码已发送
                    //开始倒计时
                    ToastUtil.showToast("已发送验证码到手机",context);
                    // A 40-second countdown here, compared with 60 after a send accepted in
                    // queryCode.
                    countDown(40);
                    break;
                case TIMER://计时
                    int setTime = msg.arg1;
                    // The thread's last two ticks are 0 and then -1, so the button is restored at
                    // 0 and the -1 tick restores it again.
                    if (setTime <= 0) {
                        sendCode.setBackgroundResource(R.drawable.text_style);
                        sendCode.setText("立即获取");
                        isQuering = false;
                    }else{
                        sendCode.setText(setTime+"秒");
                    }
                    break;
                case ERROR://请求错误
                    Bundle data = msg.getData();
                    if(data!=null){
                        String error = data.getString("error");
                        if(!TextUtils.isEmpty(error)){
                            ToastUtil.showToast("发送验证失败",context);
                        }else{
                            ToastUtil.showToast("发送验证失败",context);
                        }
                    }else {
                        ToastUtil.showToast("发送验证失败",context);
                    }
                    // Ending the countdown and, for GET_VALID_CODE, freeing the button lets the
                    // user ask for a new code at once.
                    isApplying = false;
                    isInterrupted = true;
                    if(msg.arg1 == GET_VALID_CODE) {
                        sendCode.setBackgroundResource(R.drawable.text_style);
                        sendCode.setText("立即获取");
                        isQuering = false;
                    }
                    break;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_main);
        findViews();
        setEvent();
    }

    private void setEvent() {
        a_title.setText("绑定手机号");
        sendCode.setOnClickListener(this);
        sure.setOnClickListener(this);
        a_back.setOnClickListener(this);
    }

    private void findViews() {
        etMobile = (EditText) findViewById(R.id.et_mobile);
        sendCode = (TextView) findViewById(R.id.send_code);
        textView = (TextView) findViewById(R.id.textView);
        etCode = (EditText) findViewById(R.id.et_code);
        sure = (TextView) findViewById(R.id.sure);
        a_title = (TextView) findViewById(R.id.a_title);
        a_back = (ImageView) findViewById(R.id.a_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                sure();
                break;
            case R.id.send_code:
                queryCode();
                break;
            case R.id.a_back:
                finish();
                break;
        }
    }

    private void sure() {
        // Both fields are trimmed and must be non-empty; nothing else about them is checked here.
        // The number is read again, so the one bound is whatever the field holds now.
        phone = etMobile.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtil.showToast("请输入手机号",context);
            return;
        }
        validCode = etCode.getText().toString().trim();
        if ("".equals(validCode)) {
            ToastUtil.showToast("请填写验证码",context);
            return;
        }
        bind();
    }

    private void bind() {
        // openid is read from the user preferences, and the default is sent when none is stored.
        String openid = getSharedPreferences("user", MODE_PRIVATE).getString("openid", "");
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/appBindMobile/YOUR_API_KEY/1/");
        params.addParameter("identity",1);
        params.addParameter("mobile",phone);
        params.addParameter("source",2);
        params.addParameter("code",validCode);
        params.addParameter("stage","wechat");
        params.addParameter("openid",openid);
        params.addParameter("judge",0);
        x.http().post(params, new Callback.CommonCallback<BannerRet>() {
            @Override
            public void onSuccess(BannerRet result) {
                // The server's msg is shown either way. Only ret 1 closes the screen, so the user
                // can correct the code and submit again.
                if (result.getRet() == 1) {
                    ToastUtil.showToast(result.getMsg(),context);
                    finish();
                }else{
                    ToastUtil.showToast(result.getMsg(),context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试",context);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void queryCode() {
        // Guards against double taps. The flag is set before the request and cleared only by an
        // empty number, a failed send or the end of the countdown.
        if(!isQuering) {
            isQuering = true;
            phone = etMobile.getText().toString().trim();
            if("".equals(phone)) {
                ToastUtil.showToast("请输入手机号",this);
                isQuering = false;
                return;
            }
            sendCode.setText("正在发送");
            sendCode.setBackgroundResource(R.drawable.text_style2);
            RequestParams params = new RequestParams(Config.PREFIX+"/?api/sendcoderegisternew/YOUR_API_KEY/1/");
            params.addParameter("identity",1);
            params.addParameter("mobile",phone);
            params.addParameter("source",2);
            x.http().post(params, new Callback.CommonCallback<BannerRet>() {
                @Override
                public void onSuccess(BannerRet result) {
                    // The server message is shown for any ret, but only ret 1 leaves isQuering
                    // set.
                    ToastUtil.showToast(result.getMsg(),context);
                    if (result.getRet()!=1) {
                        isQuering = false;
                        sendCode.setText("立即获取");
                        sendCode.setBackgroundResource(R.drawable.text_style);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    isQuering = false;
                    sendCode.setText("立即获取");
                    sendCode.setBackgroundResource(R.drawable.text_style);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after onSuccess or onError, so isQuering is still true here
                    // only when the server accepted the send. Only then does the 60-second
                    // countdown start.
                    if (isQuering) {
                        countDown(60);
                    }
                }
            });
        }
    }

    /**
     * Example with setTime 60: each pass sleeps one second and then posts the decremented count.
     * The button shows 59 after the first second and reaches 0 after 60 seconds, where it is
     * freed. One more tick with -1 follows before the loop ends.
     */
    private void countDown(final int setTime) {
        isQuering = true;
        sendCode.setBackgroundResource(R.drawable.text_style2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared at the start of each thread, so an earlier ERROR does not stop a new
                // countdown.
                isInterrupted = false;
                int second = setTime;
                while (second >= 0) {
                    if (isInterrupted) {
                        break;
                    }
                    second--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged; the tick is still posted and the
                        // count goes on.
                        Log.e("threadException", "thread interrupted when sleep", e);
                    }
                    // 之后将消息发送出去
                    Message msg = new Message();
                    msg.what = TIMER;
                    msg.arg1 = second;
                    // 将消息发送到主线程的消息队列
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

}
