/*
 * Robolectric tests for the Mine tab and the screens it opens: profile editing, messages, followed
 * shops, the referral team, sharing, the update flow and some layout-only screens. Most tests log
 * in a new user and then edit that user's record in the Store directly, so each screen loads
 * prepared data from the local backend. Expected values are derived from the store rather than
 * hard-coded wherever possible. Shared records that other tests read, such as the mid-0 notices
 * and the android_user version, are restored in finally blocks. MediaScanner is registered under
 * the "media" authority only in the camera test, where profile editing calls it to turn the photo
 * file into a Uri.
 */
package com.elrarix.wakepaikehu;

import static com.elrarix.wakepaikehu.TestSupport.app;
import static com.elrarix.wakepaikehu.TestSupport.drag;
import static com.elrarix.wakepaikehu.TestSupport.mineTab;
import static com.elrarix.wakepaikehu.TestSupport.started;
import static com.elrarix.wakepaikehu.TestSupport.text;
import static com.elrarix.wakepaikehu.TestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.activity.BuyOrderActivity;
import com.elrarix.wakepaikehu.activity.CashCardActivity;
import com.elrarix.wakepaikehu.activity.FollowShopActivity;
import com.elrarix.wakepaikehu.activity.GoPayActivity;
import com.elrarix.wakepaikehu.activity.GoodFoodActivity;
import com.elrarix.wakepaikehu.activity.MainActivity;
import com.elrarix.wakepaikehu.activity.MemberCenterActivity;
import com.elrarix.wakepaikehu.activity.MyCardActivity;
import com.elrarix.wakepaikehu.activity.MyCommissionActivity;
import com.elrarix.wakepaikehu.activity.MyDataActivity;
import com.elrarix.wakepaikehu.activity.MyMassageActivity;
import com.elrarix.wakepaikehu.activity.MyReferralsActivity;
import com.elrarix.wakepaikehu.activity.MyVoucherActivity;
import com.elrarix.wakepaikehu.activity.SettingActivity;
import com.elrarix.wakepaikehu.activity.ShareActivity;
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.MyErrorActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.SecondTeamActivity;
import com.elrarix.wakepaikehu.listener.DownloadService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.Store;
import backend.Users;

/** Mine tab, profile, messages, followed shops, team and sharing, app update. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Fetched again in every setUp, after the backend has started, so it always points to that
     * run's store.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.grantPermissions();
        store = Backend.store();
    }

    /**
     * Creates a user with a fresh mobile number under parent and returns its mid; nesting calls
     * such as newMember(newMember(mid)) builds a chain two levels deep.
     */
    private int newMember(int parent) {
        return Users.newUser(store, TestSupport.newMobile(), "", parent).get("mid").getAsInt();
    }

    /**
     * Runs the tasks already posted to the main looper, for example so that a ListView lays out
     * rows for adapter data that has just arrived.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a TextView whose whole text equals s; a partial match does not count.
     */
    private static boolean hasText(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    @Test
    public void mineTabShowsUserAndOpensEachEntry() throws Exception {
        int mid = TestSupport.loginNewUser("123456");
        JsonObject u = store.user(mid);
        // VIPshopid makes the member card visible, and the score of 75 is shown as "75微客币".
        u.addProperty("VIPshopid", "1");
        u.addProperty("score", "75");
        u.getAsJsonArray("follows").add(1);
        u.getAsJsonArray("follows").add(3);
        // One direct member plus one member below it gives a team count of 2, so the count covers
        // both levels; the two follows give the followed-shops total of 2.
        newMember(newMember(mid));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View mine = mineTab(main);
        TestSupport.waitFor(() -> text(mine, R.id.tv_team_num).equals("2人") && text(mine, R.id.tv_wkb).equals("75微客币")
                && text(mine, R.id.mine_follow_shop).equals("关注商家（2）"));
        assertEquals(u.get("nickname").getAsString(), text(mine, R.id.nick_name));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.fragmeent_vip).getVisibility());
        // The stored android_user version is expected to equal the app's own, so no update dialog
        // may appear.
        assertEquals("equal versions: no update dialog", null, ShadowDialog.getLatestDialog());

        // ids and screens are parallel arrays: entry i is clicked and must start screens[i], and
        // both my_face and info open MyDataActivity.
        int[] ids = {R.id.setting, R.id.message, R.id.my_face, R.id.info, R.id.mine_follow_shop, R.id.mine_mycommission,
                R.id.mine_member_cenyer, R.id.mine_my_referrals, R.id.mine_My_card, R.id.mine_my_voucher, R.id.mine_my_error,
                R.id.mine_share};
        Class<?>[] screens = {SettingActivity.class, MyMassageActivity.class, MyDataActivity.class, MyDataActivity.class,
                FollowShopActivity.class, MyCommissionActivity.class, MemberCenterActivity.class, MyReferralsActivity.class,
                MyCardActivity.class, MyVoucherActivity.class, MyErrorActivity.class, ShareActivity.class};
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), started(main));
        }
    }

    @Test
    public void mineTabHidesMemberCardWithoutVip() throws Exception {
        TestSupport.loginNewUser("123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View mine = mineTab(main);
        TestSupport.waitFor(() -> text(mine, R.id.tv_team_num).equals("0人") && text(mine, R.id.nick_name).startsWith("微客"));
        // Without VIPshopid the member card is GONE, and a user with no members shows "0人".
        assertEquals(View.GONE, mine.findViewById(R.id.fragmeent_vip).getVisibility());
    }

    @Test
    public void editProfileWithCameraNameAndBirthdayShowsOnMineTab() throws Exception {
        int mid = TestSupport.loginNewUser("123456");
        // The controller is kept so that MainActivity can be stopped while the profile screen is
        // open and restarted afterwards to reload the Mine tab.
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        final View mine = mineTab(mainCtl.get());
        TestSupport.waitFor(() -> text(mine, R.id.nick_name).startsWith("微客"));
        mine.findViewById(R.id.info).performClick();
        Intent open = shadowOf(mainCtl.get()).getNextStartedActivity();
        // Pausing and stopping MainActivity matches the lifecycle it would go through while
        // MyDataActivity covers it.
        mainCtl.pause().stop();
        final MyDataActivity a = Robolectric.buildActivity(MyDataActivity.class, open).setup().get();
        TestSupport.waitFor(() -> text(a, R.id.nick_name).startsWith("微客"));

        // Registered before the camera flow, because the profile screen turns the camera file into
        // a Uri through this provider.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        a.findViewById(R.id.face).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_from_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the photo to the path the app put in EXTRA_OUTPUT: 800x400 pixels,
        // tagged as rotated 90 degrees.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(photo, 800, 400, ExifInterface.ORIENTATION_ROTATE_90);
        // The result data is null, as a camera returns it when EXTRA_OUTPUT was given, so the app
        // has to read the file it chose itself.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

        a.findViewById(R.id.my_data_name).performClick();
        ((EditText) a.findViewById(R.id.adress_title_xiangxidizhi)).setText("新昵称");
        a.findViewById(R.id.adress_title_handle).performClick();
        // my_data_init becomes visible once a name is confirmed in the dialog.
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_data_init).getVisibility());
        a.findViewById(R.id.my_data_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Only the year wheel is set, through its internal setter with notify true; the asserted
        // date shows that month and day stayed at 01.
        ReflectionHelpers.callInstanceMethod(picker.findViewById(R.id.picker_year), "setValueInternal",
                ClassParameter.from(int.class, 1990), ClassParameter.from(boolean.class, true));
        picker.findViewById(R.id.picker_ok).performClick();
        assertEquals("1990-01-01", text(a, R.id.my_data_time));

        final ImageView face = a.findViewById(R.id.face);
        TestSupport.waitFor(() -> face.getDrawable() != null);
        a.findViewById(R.id.sure).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject u = store.user(mid);
        assertEquals("新昵称", u.get("nickname").getAsString());
        // The birthday is stored in seconds: local midnight of 1990-01-01 in milliseconds, divided
        // by 1000.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1990-01-01").getTime() / 1000, u.get("birthday").getAsLong());
        BufferedImage uploaded = ImageIO.read(new URL(u.get("face").getAsString()));
        // The 800x400 photo with a 90-degree tag becomes 400x800 once rotated, and the upload is
        // 200x400, half of that on each side.
        assertEquals(200, uploaded.getWidth());
        assertEquals(400, uploaded.getHeight());

        // Restarting MainActivity makes the Mine tab reload, and the wait holds until the new name
        // and a face that is not a ColorDrawable are shown.
        mainCtl.restart().start().resume();
        TestSupport.waitFor(() -> text(mine, R.id.nick_name).equals("新昵称")
                && !(((ImageView) mine.findViewById(R.id.my_face)).getDrawable() instanceof ColorDrawable));
    }

    /** Stand-in for the device's media provider: the scan that turns the camera's file Uri into a content Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * onCreate returns true so the provider counts as started; the other operations are not
         * used by these tests and return null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void profileChecksShowTheirMessages() throws Exception {
        int mid = TestSupport.loginNewUser("123456");
        // An empty nickname together with an empty "name" extra leaves each field blank, so the
        // checks fire in order: face, then name, then birthday.
        store.user(mid).addProperty("nickname", "");
        final MyDataActivity a = Robolectric.buildActivity(MyDataActivity.class,
                new Intent(app(), MyDataActivity.class).putExtra("name", "")).setup().get();
        a.findViewById(R.id.sure).performClick();
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.my_data_name).performClick();
        ((EditText) a.findViewById(R.id.adress_title_xiangxidizhi)).setText("  ");
        a.findViewById(R.id.adress_title_handle).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.adress_title_back).performClick();

        a.findViewById(R.id.face).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_from_album).performClick();
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File photo = new File(app().getCacheDir(), "album.jpg");
        writeJpeg(photo, 100, 100, ExifInterface.ORIENTATION_NORMAL);
        // The album result carries the picked file as a file Uri in the data field, unlike the
        // camera result.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        final ImageView face = a.findViewById(R.id.face);
        TestSupport.waitFor(() -> face.getDrawable() != null);

        a.findViewById(R.id.sure).performClick();
        assertEquals("请填写名昵称", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.my_data_name).performClick();
        ((EditText) a.findViewById(R.id.adress_title_xiangxidizhi)).setText("小明");
        a.findViewById(R.id.adress_title_handle).performClick();
        a.findViewById(R.id.sure).performClick();
        // Once face and name are set, the birthday check stops the save; the screen stays open and
        // the stored nickname remains empty.
        assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("", store.user(mid).get("nickname").getAsString());
    }

    @Test
    public void messagesListMineWithTitledOnesLast() throws Exception {
        int mid = TestSupport.loginNewUser("123456");
        store.list("messages").add(message(mid, "提现到账", "100元已到账"));
        // One message has a title and one has none, and both belong to this user.
        store.list("messages").add(message(mid, null, "欢迎新会员"));
        final MyMassageActivity a = Robolectric.buildActivity(MyMassageActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.system_msg);
        // The list holds every notice with mid 0 plus this user's two messages; the titled message
        // is expected in the last position.
        final int count = store.all("messages", "mid", 0).size() + 2;
        TestSupport.waitFor(() -> list.getAdapter().getCount() == count);
        View last = list.getAdapter().getView(count - 1, null, list);
        assertEquals("提现到账", text(last, R.id.mesg_title));
        assertEquals("100元已到账", text(last, R.id.mesg_content));
        assertEquals(View.GONE, a.findViewById(R.id.my_massage_wu).getVisibility());
    }

    @Test
    public void messagesEmptyShowsPanel() throws Exception {
        TestSupport.loginNewUser("123456");
        // The notices are copied into a separate list first, so removing them from the store does
        // not affect the list being iterated.
        List<JsonElement> notices = new ArrayList<>();
        for (JsonObject m : store.all("messages", "mid", 0)) notices.add(m);
        // Removal and restore hold the store's monitor, so any code that also locks the store sees
        // the list either before or after the whole change.
        synchronized (store) {
            for (JsonElement m : notices) store.list("messages").remove(m);
        }
        try {
            final MyMassageActivity a = Robolectric.buildActivity(MyMassageActivity.class).setup().get();
            TestSupport.waitFor(() -> a.findViewById(R.id.my_massage_wu).getVisibility() == View.VISIBLE);
            assertEquals(0, ((ListView) a.findViewById(R.id.system_msg)).getAdapter().getCount());
        } finally {
            synchronized (store) {
                for (JsonElement m : notices) store.list("messages").add(m);
            }
        }
    }

    private static JsonObject message(int mid, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("mid", mid);
        if (title != null) m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        return m;
    }

    @Test
    public void followedShopsListAndOpenShopPage() throws Exception {
        int mid = TestSupport.loginNewUser("123456");
        // Shop 3 is followed first and shop 1 second, and row 0 is expected to show shop 3.
        store.user(mid).getAsJsonArray("follows").add(3);
        store.user(mid).getAsJsonArray("follows").add(1);
        final FollowShopActivity a = Robolectric.buildActivity(FollowShopActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.follow_shop_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // Idling lets the ListView create its child rows after the adapter count has reached 2.
        idle();
        View row = list.getChildAt(0);
        assertEquals(store.find("shops", "id", 3).get("title").getAsString(), text(row, R.id.follow_shop_list_name));
        assertEquals(store.find("shops", "id", 3).get("address").getAsString(), text(row, R.id.follow_shop_list_address));
        row.performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getStringExtra("url"), shop.getStringExtra("url").contains("/?weikepai/shopdetailAPP&shop_id=3"));
    }

    @Test
    public void followedShopsEmptyShowsPanel() throws Exception {
        TestSupport.loginNewUser("123456");
        final FollowShopActivity a = Robolectric.buildActivity(FollowShopActivity.class).setup().get();
        TestSupport.waitFor(() -> a.findViewById(R.id.follow_shop_wu).getVisibility() == View.VISIBLE);
    }

    @Test
    public void teamPagesLevelsAndOpensMemberTeam() throws Exception {
        int mid = TestSupport.loginNewUser("123456");
        int first = newMember(mid);
        store.user(first).addProperty("nickname", "一号");
        // The first member gets a face copied from an existing seeded user, so its row loads an
        // image.
        store.user(first).add("face", store.userByMobile("13800000001").get("face"));
        store.user(newMember(mid)).addProperty("nickname", "");
        // The level-one members are: first, one with an empty nickname and 10 more, which makes 12
        // in total; the two added under first make 2 on level two.
        for (int i = 0; i < 10; i++) newMember(mid);
        newMember(first);
        newMember(first);
        final MyReferralsActivity a = Robolectric.buildActivity(MyReferralsActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.my_referrals_list);
        // The first page shows 10 of the 12 level-one members.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10 && text(a, R.id.my_referrals_two).equals("二级会员(2)"));
        assertEquals("一级会员(12)", text(a, R.id.my_referrals_one));

        ((ScrollView) list.getParent()).scrollTo(0, 100000);
        // After scrolling to the bottom, pulling up by 200 loads the remaining 2, which makes 12.
        drag(a.findViewById(R.id.smart_refresh), -200);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);

        a.findViewById(R.id.my_referrals_two_title).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // Tapping the level-two title again and then level one reloads page one; the settle and
        // the second check make sure no late page changes the count from 10.
        a.findViewById(R.id.my_referrals_two_title).performClick();
        a.findViewById(R.id.my_referrals_one_title).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
        TestSupport.settle(300);
        assertEquals(10, list.getAdapter().getCount());
        idle();
        assertEquals("一号", text(list.getChildAt(0), R.id.my_referrals_name));
        // "+2" is the number of members below "一号".
        assertEquals("+2", text(list.getChildAt(0), R.id.my_referrals_number));
        final ImageView face = list.getChildAt(0).findViewById(R.id.my_referrals_xiaxian);
        TestSupport.waitFor(() -> face.getDrawable() != null);
        // The row view of "一号" is reused for position 1, the member with an empty name; its name
        // must blank out, and the face ImageView, which is the same view, loses its drawable.
        assertEquals("", text(list.getAdapter().getView(1, list.getChildAt(0), list), R.id.my_referrals_name));
        assertNull(face.getDrawable());
        // Clicking the first member opens its own team, titled with the member's name and its
        // count of 2.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent team = shadowOf(a).getNextStartedActivity();
        assertEquals(SecondTeamActivity.class.getName(), team.getComponent().getClassName());

        final SecondTeamActivity s = Robolectric.buildActivity(SecondTeamActivity.class, team).setup().get();
        assertEquals("一号的二级会员(2)", text(s, R.id.a_title));
        final ListView second = s.findViewById(R.id.my_referrals_list);
        TestSupport.waitFor(() -> second.getAdapter().getCount() == 2);
        s.findViewById(R.id.handle).performClick();
        assertEquals(ShareActivity.class.getName(), started(s));
    }

    @Test
    public void shareSendsInvitationText() throws Exception {
        TestSupport.loginNewUser("123456");
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        String invitation = text(a, R.id.share_text);
        a.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The share button starts a chooser, and the ACTION_SEND intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(invitation, send.getStringExtra(Intent.EXTRA_TEXT));

    }

    /**
     * The "\\A" delimiter makes next() return the whole body in one token; an empty body would
     * throw NoSuchElementException.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void newerVersionForcesUpdateDownloadAndInstall() throws Exception {
        // The android_user version record is changed in place, and the old value is saved so that
        // finally can put it back.
        JsonObject v = store.db.getAsJsonObject("version").getAsJsonObject("android_user");
        String old = v.get("version").getAsString();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // The created service's binder is registered with the shadow application, so the app's
        // bindService call connects to this instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownloadService.class), service.onBind(null));
        // "1.0.1" counts as newer than the app's version and brings up the update dialog.
        v.addProperty("version", "1.0.1");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(hasText(dialog.getWindow().getDecorView(), "有新版本更新，请升级"));
            // Confirming closes the prompt and opens a separate progress dialog, which is what the
            // next three assertions check.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(dialog.isShowing());
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress != dialog);
            TextView percent = progress.findViewById(R.id.tv_progress);
            // The install intent is started from the application context, so the wait checks the
            // application's queue for an ACTION_VIEW, not the activity's.
            TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null
                    && Intent.ACTION_VIEW.equals(shadowOf(app()).peekNextStartedActivity().getAction()));
            Intent install = shadowOf(app()).getNextStartedActivity();
            // By the time of install the progress shows 100% and the dialog is gone.
            assertEquals("100%", percent.getText().toString());
            assertFalse(progress.isShowing());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.elrarix.wakepaikehu.fileprovider", install.getData().getAuthority());
            File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
            // The saved update.apk must match, byte for byte, what the version's url returns.
            assertEquals(get(v.get("url").getAsString()), new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));

            // Resetting clears the recorded dialogs, so the next latest dialog can only come from
            // the second MainActivity.
            ShadowDialog.reset();
            MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Declining the forced update closes MainActivity.
            idle();
            assertTrue(second.isFinishing());
        } finally {
            v.addProperty("version", old);
        }
    }

    @Test
    public void updateDialogOnlyForNewerVersions() throws Exception {
        JsonObject v = store.db.getAsJsonObject("version").getAsJsonObject("android_user");
        String old = v.get("version").getAsString();
        // Parallel to shows: only "1.1.0" brings up the dialog, while an older version, the
        // shorter "1.0" and the "-beta" form do not, and none of them shows a toast.
        String[] versions = {"1.1.0", "0.9.9", "1.0", "1.0.0-beta"};
        boolean[] shows = {true, false, false, false};
        try {
            for (int i = 0; i < versions.length; i++) {
                v.addProperty("version", versions[i]);
                ShadowDialog.reset();
                // Only setup runs, and the fixed settle of 300 then gives the version check time
                // to answer before the dialog is checked.
                Robolectric.buildActivity(MainActivity.class).setup();
                TestSupport.settle(300);
                assertEquals(versions[i], shows[i], ShadowDialog.getLatestDialog() != null);
                assertEquals(versions[i], null, ShadowToast.getTextOfLatestToast());
            }
        } finally {
            v.addProperty("version", old);
        }
    }

    @Test
    public void layoutOnlyScreensOpen() throws Exception {
        Class<?>[] screens = {GoPayActivity.class, GoodFoodActivity.class, BuyOrderActivity.class, CashCardActivity.class};
        String[] titles = {"去支付", "美食", "购买订单", "现金卡"};
        for (int i = 0; i < screens.length; i++) {
            // The cast from Class<?> is unchecked; each screen only needs to build and show its
            // title text somewhere in the decor view.
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) screens[i]).setup().get();
            assertTrue(titles[i], hasText(a.getWindow().getDecorView(), titles[i]));
        }
    }
}
