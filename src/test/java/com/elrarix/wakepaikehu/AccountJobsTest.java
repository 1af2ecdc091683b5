/*
 * Robolectric tests that drive the account screens through their views against an in-process
 * backend. They cover code and password login, registration, password reset, set and change,
 * mobile binding for WeChat users, settings, logout, feedback and the about page. Each test types
 * into fields by id, clicks, and then either reads the latest toast or polls with waitFor or
 * waitToast until the asynchronous server reply lands. Results are checked in the backend store,
 * the "user" and "jpush" preferences and the started intents.
 */
package com.elrarix.wakepaikehu;

import static com.elrarix.wakepaikehu.TestSupport.app;
import static com.elrarix.wakepaikehu.TestSupport.click;
import static com.elrarix.wakepaikehu.TestSupport.mineTab;
import static com.elrarix.wakepaikehu.TestSupport.started;
import static com.elrarix.wakepaikehu.TestSupport.text;
import static com.elrarix.wakepaikehu.TestSupport.type;
import static com.elrarix.wakepaikehu.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elrarix.wakepaikehu.activity.AboutUsActivity;
import com.elrarix.wakepaikehu.activity.BindActivity;
import com.elrarix.wakepaikehu.activity.FeedbackActivity;
import com.elrarix.wakepaikehu.activity.ForgetPswActivity;
import com.elrarix.wakepaikehu.activity.LoginActivity;
import com.elrarix.wakepaikehu.activity.LoginByAccountActivity;
import com.elrarix.wakepaikehu.activity.MainActivity;
import com.elrarix.wakepaikehu.activity.ModifyLoginPwdActivity;
import com.elrarix.wakepaikehu.activity.SettingActivity;
import com.elrarix.wakepaikehu.activity.ToRegistActivity;
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.BindMainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Users;

/** Log in, register, passwords, mobile binding, settings, feedback, about us. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Screens that started or may start a code countdown are collected here so that endCountdowns
     * can hand them to TestSupport after each test.
     */
    private final List<Activity> countdowns = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The backend is started before every test; the server-failure test stops it and restarts
        // it itself.
        TestSupport.startBackend();
    }

    @After
    public void endCountdowns() throws Exception {
        TestSupport.endCountdowns(countdowns);
    }

    // ---- log in by SMS or voice code (LoginActivity) ----

    @Test
    public void smsCodeLoginRegistersFirstThenLogsIn() throws Exception {
        String mobile = TestSupport.newMobile();
        // Logging in with a code for a mobile the store does not have yet creates the user, which
        // the store lookup below then finds.
        int mid = codeLogin(mobile, R.id.tv_get_code);
        JsonObject user = Backend.store().userByMobile(mobile);
        assertEquals(user.get("mid").getAsInt(), mid);
        SharedPreferences sp = app().getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals(mobile, sp.getString("mobile", ""));
        assertEquals(mid, sp.getInt("mid", 0));
        assertEquals(mid, app().getCurrentUser().getMid());
        // The push alias is set to the mid as a string.
        assertEquals(String.valueOf(mid), app().getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", ""));

        // Clearing the current user lets the second pass log in from scratch on a new
        // LoginActivity.
        app().setUser(null);
        assertEquals(mid, codeLogin(mobile, R.id.tv_not_get_code)); // known mobile, voice code: the same user
        // Exactly one store row for the mobile: the second code login reused the user instead of
        // registering again.
        assertEquals(1, Backend.store().all("users", "mobile", mobile).size());
    }

    /** Types the mobile, asks for a code with the given button, types it and logs in; returns the logged-in mid. */
    private int codeLogin(String mobile, int codeButton) throws Exception {
        // setup() drives the activity through create, start and resume, so the injected views are
        // ready.
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_phone, mobile);
        click(a, codeButton);
        // A text code shows up as the first countdown label once the server has answered; a voice
        // code only produces a toast. Either way the store now holds the code that is typed next.
        if (codeButton == R.id.tv_get_code) waitText(a, R.id.tv_get_code, "60秒");
        else waitToast("语音验证码已发送，请注意接听");
        type(a, R.id.et_code, Backend.store().code(mobile));
        click(a, R.id.tv_login);
        // Login finishes asynchronously, so the test polls until the screen finishes.
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals(MainActivity.class.getName(), started(a));
        return app().getCurrentUser().getMid();
    }

    @Test
    public void codeButtonCountsDownAndComesBack() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_phone, TestSupport.newMobile());
        click(a, R.id.tv_get_code);
        // This label is set at once on click, before the server replies.
        assertEquals("正在发送", text(a, R.id.tv_get_code));
        waitText(a, R.id.tv_get_code, "60秒");
        assertFalse(a.findViewById(R.id.tv_get_code).isClickable());
        // idleFor advances the main looper clock. One second takes 60秒 to 59秒, and 61 more seconds
        // run past the end of the countdown, so the button returns to 立即获取 and is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", text(a, R.id.tv_get_code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("立即获取", text(a, R.id.tv_get_code));
        assertTrue(a.findViewById(R.id.tv_get_code).isClickable());
    }

    @Test
    public void codeLoginChecksPhoneAndCode() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Validation order: a missing phone is reported first. Then a seven-digit number fails the
        // format check for the voice button too, and the label stays at 立即获取 because no countdown
        // started.
        click(a, R.id.tv_get_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "1390000");
        click(a, R.id.tv_not_get_code);
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("立即获取", text(a, R.id.tv_get_code));
        String mobile = TestSupport.newMobile();
        type(a, R.id.et_phone, mobile);
        click(a, R.id.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_code, "000000");
        click(a, R.id.tv_login);
        // A wrong code is refused by the server. No user is created and the screen stays open.
        waitToast("验证码错误");
        assertNull(Backend.store().userByMobile(mobile));
        assertFalse(a.isFinishing());
    }

    @Test
    public void codeLoginAndRegisterSayWhenTheServerCannotBeReached() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_phone, TestSupport.newMobile());
        type(a, R.id.et_code, "123456");
        // Both screens are filled in before the backend stops, so the only thing that fails is the
        // network call. The finally block restarts the backend for the tests that follow. The two
        // screens report the same failure with different messages.
        ToRegistActivity r = Robolectric.buildActivity(ToRegistActivity.class).setup().get();
        type(r, R.id.mobile, TestSupport.newMobile());
        type(r, R.id.checkcode, "123456");
        type(r, R.id.psd, "reg123");
        Backend.stop();
        try {
            click(a, R.id.tv_login);
            waitToast("网络错误,请稍后重试");
            click(r, R.id.do_regist);
            waitToast("服务器异常，请稍后再试");
        } finally {
            TestSupport.startBackend();
        }
    }

    @Test
    public void loginScreenLinksAgreementAccountLoginAndWeChat() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.tv_protocol);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://agreement.example/?confirm", web.getStringExtra("url"));
        assertEquals("用户协议", web.getStringExtra("title"));

        // The other-login panel stays hidden until tv_other_login is tapped.
        assertEquals(View.GONE, a.findViewById(R.id.ll_other_login).getVisibility());
        click(a, R.id.tv_other_login);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_other_login).getVisibility());
        click(a, R.id.ll_account_login);
        assertEquals(LoginByAccountActivity.class.getName(), started(a));

        // WeChat login: the SDK hands the auth request to WeChat's entry screen
        click(a, R.id.ll_wx_login);
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", wx.getStringExtra("_wxapi_sendauth_req_scope"));
        // no WeChat app here: starting it fails inside the SDK, the screen stays and nobody is logged in
        shadowOf(app()).checkActivities(true);
        click(a, R.id.ll_wx_login);
        TestSupport.settle(100);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertNull(app().getCurrentUser());
    }

    // ---- log in with mobile and password (LoginByAccountActivity) ----

    @Test
    public void passwordLoginLogsInAndGoesHome() throws Exception {
        String mobile = TestSupport.newMobile();
        // Seeds a user straight into the store with a known password.
        int mid = Users.newUser(Backend.store(), mobile, "pw1234", 0).get("mid").getAsInt();
        passwordLogin(mobile, "pw1234");
        assertEquals(mid, app().getCurrentUser().getMid());
        SharedPreferences sp = app().getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals(mobile, sp.getString("mobile", ""));
        // Only the mobile and mid are kept after a password login; the password is never written
        // to preferences.
        assertFalse(sp.contains("password"));
        assertEquals(mid, sp.getInt("mid", 0));
        assertEquals(String.valueOf(mid), app().getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", ""));
    }

    /** Logs in on LoginByAccountActivity and checks that it goes to MainActivity. */
    private static void passwordLogin(String mobile, String password) throws Exception {
        final LoginByAccountActivity a = Robolectric.buildActivity(LoginByAccountActivity.class).setup().get();
        type(a, R.id.et_account, mobile);
        type(a, R.id.et_password, password);
        click(a, R.id.tv_login);
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals(MainActivity.class.getName(), started(a));
    }

    @Test
    public void passwordLoginChecksFieldsTogglesAndLinksForgotPassword() throws Exception {
        LoginByAccountActivity a = Robolectric.buildActivity(LoginByAccountActivity.class).setup().get();
        click(a, R.id.tv_login);
        assertEquals("账户不能为空", ShadowToast.getTextOfLatestToast());
        // Both fields filled but with the wrong password, so the server's account-or-password
        // error comes back and no one is logged in.
        type(a, R.id.et_account, "13800000001");
        click(a, R.id.tv_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_password, "wrong");
        click(a, R.id.tv_login);
        waitToast("账号或密码错误");
        assertNull(app().getCurrentUser());

        EditText pw = a.findViewById(R.id.et_password);
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        // iv_show toggles the password field between masked and plain text each time it is tapped.
        click(a, R.id.iv_show);
        assertTrue(pw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(a, R.id.iv_show);
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(a, R.id.tv_forget_password);
        assertEquals(ForgetPswActivity.class.getName(), started(a));
        // Going to the reset screen also finishes the login screen.
        assertTrue(a.isFinishing());
    }

    // ---- forgotten password (ForgetPswActivity) ----

    @Test
    public void forgottenPasswordResetBySmsCodeLogsIn() throws Exception {
        String mobile = TestSupport.newMobile();
        Users.newUser(Backend.store(), mobile, "old111", 0);
        ForgetPswActivity a = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
        // send_code starts a countdown, so the screen is handed to the teardown.
        countdowns.add(a);
        type(a, R.id.et_mobile, mobile);
        click(a, R.id.send_code);
        waitToast("验证码已发送");
        resetPassword(a, mobile, "new222");
        passwordLogin(mobile, "new222");
    }

    @Test
    public void forgottenPasswordResetByVoiceCodeLogsIn() throws Exception {
        String mobile = TestSupport.newMobile();
        Users.newUser(Backend.store(), mobile, "old111", 0);
        ForgetPswActivity a = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
        countdowns.add(a);
        type(a, R.id.et_mobile, mobile);
        click(a, R.id.tv_not_get_code);
        waitToast("语音验证码已发送，请注意接听");
        resetPassword(a, mobile, "new333");
        passwordLogin(mobile, "new333");
    }

    /** Types the code sent to mobile and the new password twice, confirms, and checks it goes to LoginActivity. */
    private static void resetPassword(final ForgetPswActivity a, String mobile, String password) throws Exception {
        type(a, R.id.et_code, Backend.store().code(mobile));
        type(a, R.id.et_psw, password);
        type(a, R.id.et_repsw, password);
        click(a, R.id.sure);
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(a));
        // Reads the password field of the store's user row and expects the newly set value there.
        assertEquals(password, Backend.store().userByMobile(mobile).get("password").getAsString());
    }

    @Test
    public void forgottenPasswordChecksFieldsInOrder() throws Exception {
        ForgetPswActivity a = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
        countdowns.add(a);
        // Each loop pass taps confirm, expects the next toast and then fills the field that toast
        // asked for. After four fields the confirmation "abc124" does not match "abc123", which
        // gives the fifth toast. There are five toasts and four fields, hence the guard on typing.
        String[] toasts = {"请输入手机号", "请填写验证码", "请填写密码", "请填写确认密码", "两次输入密码不一致"};
        int[] fields = {R.id.et_mobile, R.id.et_code, R.id.et_psw, R.id.et_repsw};
        String[] values = {"13800000002", "123456", "abc123", "abc124"};
        for (int i = 0; i < toasts.length; i++) {
            click(a, R.id.sure);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) type(a, fields[i], values[i]);
        }
        // an unknown mobile gets no code
        type(a, R.id.et_mobile, TestSupport.newMobile());
        click(a, R.id.send_code);
        waitToast("该手机号尚未注册");
        waitText(a, R.id.send_code, "立即获取");
    }

    // ---- register with a password (ToRegistActivity) ----

    @Test
    public void registerWithPasswordThenLogIn() throws Exception {
        String mobile = TestSupport.newMobile();
        final ToRegistActivity a = Robolectric.buildActivity(ToRegistActivity.class).setup().get();
        countdowns.add(a);
        assertEquals("注册", text(a, R.id.a_title));
        type(a, R.id.mobile, mobile);
        click(a, R.id.send_code);
        waitToast("验证码已发送");
        type(a, R.id.checkcode, Backend.store().code(mobile));
        type(a, R.id.psd, "reg123");
        click(a, R.id.do_regist);
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Registering does not log the user in; the new password is proved by a separate password
        // login.
        assertNull(app().getCurrentUser());
        passwordLogin(mobile, "reg123");
    }

    @Test
    public void registerChecksFormatAgreementAndKnownMobile() throws Exception {
        ToRegistActivity a = Robolectric.buildActivity(ToRegistActivity.class).setup().get();
        countdowns.add(a);
        // An eleven-digit number that still fails the app's format check.
        type(a, R.id.mobile, "12345678901");
        click(a, R.id.send_code);
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(a, R.id.mobile, TestSupport.newMobile());
        click(a, R.id.do_regist);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.checkcode, "123456");
        click(a, R.id.do_regist);
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cb_select)).setChecked(false);
        click(a, R.id.do_regist);
        assertEquals("请先勾选协议", ShadowToast.getTextOfLatestToast());
        // This mobile is already registered, so asking for a code is refused.
        type(a, R.id.mobile, "13800000001");
        click(a, R.id.send_code);
        waitToast("该手机号已注册，请直接登录");
        waitText(a, R.id.send_code, "立即获取");
    }

    // ---- settings (SettingActivity, from the Mine tab) ----

    @Test
    public void settingsOpenFromMineTabLeadToEachScreenAndLogOut() throws Exception {
        // The empty argument seeds a user without a password and logs them in.
        TestSupport.loginNewUser("");
        View mine = mineTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // fragmeent_text on the Mine tab is visible only while someone is logged in.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.fragmeent_text).getVisibility());
        mine.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf((Activity) mine.getContext()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("设置", text(a, R.id.a_title));
        int[] rows = {R.id.setting_bind, R.id.setting_feedback, R.id.setting_about};
        Class<?>[] screens = {BindActivity.class, FeedbackActivity.class, AboutUsActivity.class};
        // Each settings row starts its own screen; started() reads the intent it sent.
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            assertEquals(screens[i].getName(), started(a));
        }
        // The set-password and change-password rows open the same screen with flag 1 and flag 2 in
        // the extras. A fresh SettingActivity is used for each so the intent queue holds only that
        // row's intent.
        assertEquals(1, setting(R.id.setting_set_pwd).getIntExtra("flag", 0));
        assertEquals(2, setting(R.id.setting_modify_pwd).getIntExtra("flag", 0));

        // Logout finishes the screen, clears the current user and empties the "user" preferences.
        // Running app().onCreate again shows nothing is restored from them. The intent logout
        // started is then built into a MainActivity, whose Mine tab acts logged out: the text is
        // gone and setting leads to login.
        click(a, R.id.setting_logout);
        assertTrue(a.isFinishing());
        assertNull(app().getCurrentUser());
        assertTrue(app().getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
        app().onCreate();
        assertNull(app().getCurrentUser());
        mine = mineTab(Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get());
        assertEquals(View.GONE, mine.findViewById(R.id.fragmeent_text).getVisibility());
        mine.findViewById(R.id.setting).performClick();
        assertEquals(LoginActivity.class.getName(), started((Activity) mine.getContext()));
    }

    /** The intent that a settings row starts. */
    private static Intent setting(int row) {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(a, row);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void loggedInUserStaysLoggedInOnRestart() throws Exception {
        int mid = TestSupport.loginNewUser("");
        // Nulls the app's private user field, so onCreate has to rebuild the user from preferences
        // alone.
        ReflectionHelpers.setField(app(), "user", null); // the process ends: only the preferences remain
        app().onCreate();
        assertEquals(mid, app().getCurrentUser().getMid());
        assertEquals(View.VISIBLE, mineTab(Robolectric.buildActivity(MainActivity.class).setup().get()).findViewById(R.id.fragmeent_text).getVisibility());
    }

    // ---- set or change the login password (ModifyLoginPwdActivity) ----

    @Test
    public void setLoginPasswordThenLogInWithIt() throws Exception {
        TestSupport.loginNewUser("");
        String mobile = app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("mobile", "");
        // The flag-1 intent puts the screen into set mode, where the old-password row ll_old is
        // hidden.
        final ModifyLoginPwdActivity a = Robolectric.buildActivity(ModifyLoginPwdActivity.class, setting(R.id.setting_set_pwd)).setup().get();
        assertEquals("设置登录密码", text(a, R.id.a_title));
        assertEquals(View.GONE, a.findViewById(R.id.ll_old).getVisibility());
        type(a, R.id.modify_login_pwd_psw, "set123");
        type(a, R.id.modify_login_pwd_repsw, "set123");
        click(a, R.id.modify_login_pwd_sure);
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals("登录密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(a));
        passwordLogin(mobile, "set123");
    }

    @Test
    public void changeLoginPasswordChecksOldOneThenLogsIn() throws Exception {
        // This time the seeded user has a password, so change mode with the old-password row is
        // used.
        TestSupport.loginNewUser("old123");
        String mobile = app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("mobile", "");
        final ModifyLoginPwdActivity a = Robolectric.buildActivity(ModifyLoginPwdActivity.class, setting(R.id.setting_modify_pwd)).setup().get();
        assertEquals("修改登录密码", text(a, R.id.a_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_old).getVisibility());
        String[] toasts = {"请填写原密码", "请填写新密码", "请填写确认密码", "两次密码不一致", "原密码错误"};
        // The field named modify_login_pwd_mobile holds the old password. Step by step: "bad123"
        // is typed as the old password, then new "new123", then the confirmation "new124", which
        // is rejected as a mismatch. The confirmation is then fixed to "new123", and the server
        // rejects the wrong old password. That is why every step waits for its toast instead of
        // reading it at once.
        int[] fields = {R.id.modify_login_pwd_mobile, R.id.modify_login_pwd_psw, R.id.modify_login_pwd_repsw, R.id.modify_login_pwd_repsw};
        String[] values = {"bad123", "new123", "new124", "new123"};
        for (int i = 0; i < toasts.length; i++) {
            click(a, R.id.modify_login_pwd_sure);
            waitToast(toasts[i]);
            if (i < fields.length) type(a, fields[i], values[i]);
        }
        // With the right old password the change goes through and the screen moves on to login.
        type(a, R.id.modify_login_pwd_mobile, "old123");
        click(a, R.id.modify_login_pwd_sure);
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(a));
        passwordLogin(mobile, "new123");
    }

    // ---- mobile binding (BindActivity, BindMainActivity) ----

    @Test
    public void weChatUserBindsMobile() throws Exception {
        int mid = TestSupport.loginNewUser("");
        // The test turns the user into a WeChat user by clearing the mobile and setting an openid,
        // both on the store's object and in preferences. The same object is read again at the end
        // to see the bound mobile.
        JsonObject user = Backend.store().user(mid);
        user.addProperty("mobile", "");
        user.addProperty("openid", "wx_test_" + mid);
        app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("openid", "wx_test_" + mid).commit();
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        // Gives BindActivity's lookup time to return. With no mobile bound, tv_bind stays hidden
        // and the row can be tapped.
        TestSupport.settle(300);
        assertEquals(View.GONE, bind.findViewById(R.id.tv_bind).getVisibility());
        click(bind, R.id.rl_bind);
        Intent intent = shadowOf(bind).getNextStartedActivity();
        assertEquals(BindMainActivity.class.getName(), intent.getComponent().getClassName());

        final BindMainActivity a = Robolectric.buildActivity(BindMainActivity.class, intent).setup().get();

        countdowns.add(a);
        assertEquals("绑定手机号", text(a, R.id.a_title));
        String mobile = TestSupport.newMobile();
        type(a, R.id.et_mobile, mobile);
        click(a, R.id.send_code);
        waitToast("验证码已发送");
        type(a, R.id.et_code, Backend.store().code(mobile));
        click(a, R.id.sure);
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, user.get("mobile").getAsString());

        // Once bound, a fresh BindActivity shows the bound state (tv_bind and iv_bind visible) and
        // disables the row.
        final BindActivity again = Robolectric.buildActivity(BindActivity.class).setup().get();
        TestSupport.waitFor(() -> again.findViewById(R.id.tv_bind).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_bind).getVisibility());
        assertFalse(again.findViewById(R.id.rl_bind).isEnabled());
    }

    @Test
    public void bindChecksFieldsAndNeedsWeChatAccount() throws Exception {
        // This user has no openid in preferences, so after the local checks the bind fails with
        // the WeChat message and the screen stays open.
        TestSupport.loginNewUser("");
        BindMainActivity a = Robolectric.buildActivity(BindMainActivity.class).setup().get();
        countdowns.add(a);
        click(a, R.id.sure);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_mobile, TestSupport.newMobile());
        click(a, R.id.sure);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_code, "123456");
        click(a, R.id.sure);
        waitToast("未获取到微信账号信息，请重新登录");
        assertFalse(a.isFinishing());
    }

    // ---- feedback and about us ----

    @Test
    public void feedbackIsStoredWithUserAndPhone() throws Exception {
        int mid = TestSupport.loginNewUser("");
        final FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class, setting(R.id.setting_feedback)).setup().get();
        assertEquals("意见反馈", text(a, R.id.a_title));
        click(a, R.id.handle);
        assertEquals("请填写意见内容", ShadowToast.getTextOfLatestToast());
        // The mid makes the content unique, so looking it up in the store finds this test's row.
        String content = "希望增加更多商家 " + mid;
        type(a, R.id.feedback_text, content);
        click(a, R.id.handle);
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.feedback_phone, "13912345678");
        click(a, R.id.handle);
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The stored feedback carries the logged-in mid and the typed phone.
        JsonObject f = Backend.store().find("feedback", "content", content);
        assertEquals(mid, f.get("mid").getAsInt());
        assertEquals("13912345678", f.get("mobile").getAsString());
    }

    @Test
    public void aboutUsShowsVersionDialsAndOpensPages() throws Exception {
        TestSupport.loginNewUser("");
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class, setting(R.id.setting_about)).setup().get();
        assertEquals("关于我们", text(a, R.id.a_title));
        assertEquals("版本号 v1.0.0", text(a, R.id.tv_version));
        assertEquals("客服电话  400 000 0000", text(a, R.id.tv_phone));
        click(a, R.id.rl_phone);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps the spaces shown in the phone label.
        assertEquals("tel:400 000 0000", dial.getData().toString());
        int[] rows = {R.id.rl_protocol, R.id.rl_notices, R.id.rl_policy};
        String[] pages = {"confirm", "legal-declaration", "privacy-policy"};
        String[] titles = {"用户协议", "法律声明", "隐私政策"};
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            // The extra is trimmed only for this comparison. The WebView check below compares the
            // loaded URL with the untrimmed extra.
            assertEquals("http://portal.example/?" + pages[i], web.getStringExtra("url").trim());
            assertEquals(titles[i], web.getStringExtra("title"));
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
            assertEquals(titles[i], text(page, R.id.a_title));
            assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    // ---- helpers ----

    private static void waitText(final Activity a, final int id, final String s) throws Exception {
        // Polls until the view's text equals s, which covers labels set by asynchronous replies
        // and countdown ticks.
        TestSupport.waitFor(() -> s.equals(text(a, id)));
    }

}
