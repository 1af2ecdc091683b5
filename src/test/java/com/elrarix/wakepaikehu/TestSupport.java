package com.elrarix.wakepaikehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.activity.MainActivity;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Users;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Shared by the tests and the launcher: the backend replacement, the permissions, waiting for the app's HTTP work. */
public final class TestSupport {

    public static final int PORT = Integer.getInteger("backend.port", 80);

    private TestSupport() {
    }

    /** Starts the backend replacement once per JVM, unless one already answers on its port. */
    public static synchronized void startBackend() throws Exception {
        if (!answers()) {
            backend.Backend.start(PORT);
        }
    }

    private static boolean answers() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static int mobiles = (int) (System.nanoTime() % 1000000);

    /** A mobile number that no user of the backend has yet. */
    public static synchronized String newMobile() {
        String mobile;
        do {
            mobile = String.format("139%08d", mobiles++ % 100000000);
        } while (Backend.store().userByMobile(mobile) != null);
        return mobile;
    }

    /** A new backend user with this password, logged in the way the login screens do; returns its mid. */
    public static int loginNewUser(String password) {
        String mobile = newMobile();
        int mid = Users.newUser(Backend.store(), mobile, password, 0).get("mid").getAsInt();
        Myapplication app = (Myapplication) RuntimeEnvironment.getApplication();
        User user = new User();
        user.setMid(mid);
        app.setUser(user);
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("mobile", mobile).putInt("mid", mid).commit();
        return mid;
    }

    /** Grants what the app asks the user for (camera, storage). */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (bounded), so the app's HTTP callbacks land. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    public static void waitToast(final String s) throws Exception {
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Ends the code countdowns of these screens (a thread that ticks for 60 s once a code is sent) the way their
     * own error path does, so that no tick reaches a later test.
     */
    public static void endCountdowns(List<? extends Activity> screens) throws Exception {
        for (Activity a : screens) {
            Field f = a.getClass().getDeclaredField("isInterrupted");
            f.setAccessible(true);
            f.setBoolean(a, true);
        }
        if (!screens.isEmpty()) {
            settle(1100);
        }
    }

    /** Moves the main looper's clock on by this much, running what falls due (delayed posts, animations). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets pending work finish: runs the main looper for a while. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // ---- what the tests do on screens ----

    public static Myapplication app() {
        return (Myapplication) RuntimeEnvironment.getApplication();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into a field and lets the screen redraw. */
    public static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps a row of a list or grid, as its item click listener gets it. */
    public static void click(AdapterView<?> list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    /** The next activity this one started, which must be of this class. */
    public static Intent next(Activity a, Class<?> c) {
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), it.getComponent().getClassName());
        return it;
    }

    /** The class name of the next activity this one started. */
    public static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** A finger drag of dy pixels over the view, then release. */
    public static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 500 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    /** A w x h JPEG photo with this EXIF orientation. */
    public static void writeJpeg(File f, int w, int h, int orientation) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    /** Taps the Mine tab of this main screen and returns its page. */
    public static View mineTab(MainActivity main) throws Exception {
        click(main, R.id.mine_lin);
        settle(100);
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }
}
