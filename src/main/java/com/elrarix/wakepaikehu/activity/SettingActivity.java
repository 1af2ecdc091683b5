/*
 * Menu of account actions. Each button opens a screen, and the two password entries open the same
 * ModifyLoginPwdActivity, differing only in the flag extra. Logout clears the user and restarts
 * the main screen.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.application.Myapplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView a_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("设置");
    }

    @Event({R.id.a_back, R.id.setting_set_pwd, R.id.setting_modify_pwd, R.id.setting_bind, R.id.setting_feedback,
            R.id.setting_about, R.id.setting_logout})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.setting_set_pwd: // 设置登录密码
                Intent intent = new Intent(context, ModifyLoginPwdActivity.class);
                // flag 1 for the set entry and flag 2 for the modify entry below is the only
                // difference between the two launches.
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case R.id.setting_modify_pwd: // 修改登录密码
                Intent intent1 = new Intent(context, ModifyLoginPwdActivity.class);
                intent1.putExtra("flag", 2);
                startActivity(intent1);
                break;
            case R.id.setting_bind: // 绑定手机号
                startActivity(new Intent(context, BindActivity.class));
                break;
            case R.id.setting_feedback: // 意见反馈
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.setting_about: // 关于我们
                startActivity(new Intent(context, AboutUsActivity.class));
                break;
            // Logout clears the in-memory user, then the saved user prefs. commit writes
            // synchronously, so the prefs are already empty when the new MainActivity starts.
            case R.id.setting_logout: // 退出登录
                ((Myapplication) getApplication()).setUser(null);
                getSharedPreferences("user", MODE_PRIVATE).edit().clear().commit();
                // A fresh MainActivity starts first and only then is the one held in the static
                // field finished, so a main screen remains.
                startActivity(new Intent(context, MainActivity.class));
                // Any exception from finishing the old one, such as one raised when the static
                // field is null, is printed, and the logout still ends by closing this screen.
                try {
                    MainActivity.mainActivity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
        }
    }
}
