/*
 * Base activity for these screens. In onCreate it runs xUtils view injection, which loads the
 * @ContentView layout and fills the @ViewInject fields, and then stores itself as context. It also
 * offers a static network check and a push-request helper.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.elrarix.wakepaikehu.bean.ret.LoginRet;
import com.elrarix.wakepaikehu.util.Config;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 提供一些常用方法
 */
public class BaseActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private TextToSpeech textToSpeech;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before using any injected view, because those fields
        // are set here.
        x.view().inject(this);
        context = this;
    }

    /**
     * Returns true as soon as any network reports CONNECTED; with no networks, or none connected,
     * it returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo i : info) {
            if (i.getState() == NetworkInfo.State.CONNECTED) {
                isConnected = true;
                break;
            } else {
                isConnected = false;
            }
        }
        return isConnected;
    }

    /**
     * Posts the given mid as the push alias with pushtype 1 and only logs the server's ret and
     * message, or the exception on error.
     */
    public void sendPush(String mid){
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/userRechargeTestJpush/YOUR_API_KEY/1/");
        params.addParameter("alias", mid);
        params.addParameter("pushtype", 1);
        x.http().post(params, new Callback.CommonCallback<LoginRet>() {
            @Override
            public void onSuccess(LoginRet result) {
                Log.e("push-->", "onSuccess: "+result.getRet()+"-"+result.getMsg());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("push-->", "onSuccess: "+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    public void playAudio() {
    }

    @Override
    public void onInit(int status) {

    }
}
