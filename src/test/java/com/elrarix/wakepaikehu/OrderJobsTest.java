/*
 * Drives the order list, the review screen and the code scanner through their real activities
 * under Robolectric, against a local backend that TestSupport starts before each test. Orders are
 * created over HTTP with pay(), which calls the same two APIs the pay screen uses, and each test
 * then reads the results back from Backend.store(). Screens are reached by clicking views, reading
 * the intent the activity started, and building the next activity from that intent. Private fields
 * such as fileUrl, myBroadcastReceiver, popupWindow1 and camera are read by reflection, so
 * renaming them in the activities breaks these tests.
 */
package com.elrarix.wakepaikehu;

import static com.elrarix.wakepaikehu.TestSupport.text;
import static com.elrarix.wakepaikehu.TestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrarix.wakepaikehu.activity.AlbumsActivity;
import com.elrarix.wakepaikehu.activity.LoginActivity;
import com.elrarix.wakepaikehu.activity.MainActivity;
import com.elrarix.wakepaikehu.activity.ReleaseEvaluateActivity;
import com.elrarix.wakepaikehu.activity.SecondActivity;
import com.elrarix.wakepaikehu.util.PhotoUpImageItem;
import com.elrarix.wakepaikehu.zxing.android.CaptureActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The Orders tab, reviewing an order with photos, scanning a shop's code. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * The shop page address both scan tests expect back. qrFrame encodes exactly this string, so
     * the scanner's result and the opened URL must match it character for character.
     */
    private static final String SHOP_URL = com.elrarix.wakepaikehu.util.Config.PREFIX + "/?weikepai/shopdetailAPP&shop_id=3";

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    @Test
    public void ordersTabListsPaidOrdersAndOpensReview() throws Exception {
        // One user pays at shop 1 and then at shop 3, and only the second order is marked reviewed
        // with pingjia = 1. That gives the list one reviewed row and one awaiting review.
        int mid = TestSupport.loginNewUser("123456");
        pay(mid, 1, "100");
        String reviewed = pay(mid, 3, "58.5");
        Backend.store().find("orders", "ordercode", reviewed).addProperty("pingjia", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View tab = orderTab(activity);
        final ListView list = tab.findViewById(R.id.order_list);
        // The list fills asynchronously from the backend, so the test waits for both rows before
        // reading them.
        TestSupport.waitFor(() -> list.getChildCount() == 2);

        // The tab label counts only orders still awaiting review: two orders with one reviewed
        // gives (1).
        assertEquals("待评价(1)", text(tab, R.id.order_tab_no));
        // Row 0 is the shop-3 order paid second.
        assertEquals("欢唱KTV", text(list.getChildAt(0), R.id.shop_name));
        assertEquals("订单号：" + reviewed, text(list.getChildAt(0), R.id.order_code));
        // The paid price "58.5" is shown with two decimals, as 58.50.
        assertEquals("向商家支付金额：￥58.50", text(list.getChildAt(0), R.id.buy_money));
        // A reviewed order shows no review button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.state).getVisibility());
        // Tapping the awaiting-review tab filters the list down to the single unreviewed order,
        // which was paid at shop 1.
        tab.findViewById(R.id.order_tab_no).performClick();
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("蜀香火锅(园区店)", text(list.getChildAt(0), R.id.shop_name));
        // The row's review button starts ReleaseEvaluateActivity with the shop id and the order's
        // oid as string extras. reviewIntent() below builds the same pair.
        list.getChildAt(0).findViewById(R.id.state).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleaseEvaluateActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("1", review.getStringExtra("shopid"));
        assertEquals(Backend.store().find("orders", "mid", mid).get("oid").getAsString(), review.getStringExtra("order_id"));
    }

    @Test
    public void ordersTabLoggedOutLeadsToLogin() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = orderTab(activity);
        // With no user logged in, the tab shows the login prompt instead of the order content, and
        // its button leads to LoginActivity.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.order_logout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.order_content).getVisibility());
        tab.findViewById(R.id.order_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reviewWithCameraAndAlbumPhotosIsStored() throws Exception {
        TestSupport.grantPermissions();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        int mid = TestSupport.loginNewUser("123456");
        JsonObject order = Backend.store().find("orders", "ordercode", pay(mid, 2, "80"));
        final ReleaseEvaluateActivity activity = Robolectric.buildActivity(ReleaseEvaluateActivity.class,
                reviewIntent(order)).setup().get();
        // A live reference to the activity's list of uploaded photo URLs. Each entry is read again
        // after an upload, so the asserts see entries as they are added.
        final List<?> urls = ReflectionHelpers.getField(activity, "fileUrl");

        // a photo from the camera
        activity.findViewById(R.id.evaluate_image).performClick();
        // Tapping the image slot opens a popup. Its camera entry must start an
        // ACTION_IMAGE_CAPTURE intent.
        popupView().findViewById(R.id.popup_from_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data. The activity reads the shot from this fixed file, so
        // the JPEG is written there before the result is delivered.
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "gongkong/cache/image.jpg"), 64, 48, ExifInterface.ORIENTATION_NORMAL);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload runs off the main thread, and its URL is required to be set, not merely its
        // slot added.
        TestSupport.waitFor(() -> urls.size() == 1 && urls.get(0) != null);

        // a photo picked in the album screen
        writeJpeg(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shop.jpg"), 64, 48, ExifInterface.ORIENTATION_NORMAL);
        activity.findViewById(R.id.evaluate_image).performClick();
        popupView().findViewById(R.id.popup_from_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumsActivity.class.getName(), album.getComponent().getClassName());
        // The album screen is built from the intent the review screen started. The picture written
        // just above is the first grid cell.
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, album).setup().get();
        GridView grid = albums.findViewById(R.id.albums_grid);
        grid.performItemClick(null, 0, 0);
        // The done button's label counts the selected pictures: one tap gives (1).
        assertEquals("完成(1)", text(albums.getWindow().getDecorView(), R.id.handle));
        albums.findViewById(R.id.handle).performClick();
        assertTrue(albums.isFinishing());
        // Finishing the album screen hands the pick back to the review screen, which uploads it as
        // the second URL.
        TestSupport.waitFor(() -> urls.size() == 2 && urls.get(1) != null);
        // The photo grid holds one cell per photo, two here.
        assertEquals(2, ((GridView) activity.findViewById(R.id.evaluate_image_gridview)).getAdapter().getCount());

        // The fourth star sets a score of 4. The text must reach the length rule that
        // reviewChecksShowMessages checks.
        activity.findViewById(R.id.evaluate_xing4).performClick();
        ((TextView) activity.findViewById(R.id.evaluate_content)).setText("环境很好，服务周到，菜品新鲜，值得再来一次！");
        activity.findViewById(R.id.evaluate_Release).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The stored review keeps both URLs in upload order, joined by a comma. The order object
        // is the store's own record, so the pingjia the backend set shows here without another
        // fetch.
        JsonObject review = Backend.store().find("reviews", "order_id", order.get("oid").getAsInt());
        assertEquals(4, review.get("score").getAsInt());
        assertEquals(urls.get(0) + "," + urls.get(1), review.get("picture").getAsString());
        assertEquals(1, order.get("pingjia").getAsInt());
    }

    @Test
    public void reviewWaitsForUploadsDropsTheDeletedPhotoAndLetsGoOfItsReceiver() throws Exception {
        JsonObject order = Backend.store().find("orders", "ordercode", pay(TestSupport.loginNewUser("123456"), 2, "80"));
        ActivityController<ReleaseEvaluateActivity> c = Robolectric.buildActivity(ReleaseEvaluateActivity.class,
                reviewIntent(order)).setup();
        ReleaseEvaluateActivity a = c.get();
        // One picture is sent twice in a single broadcast, so the review screen holds two photos
        // with the same path.
        PhotoUpImageItem item = new PhotoUpImageItem();
        item.setImagePath(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shop.jpg").getPath());
        writeJpeg(new File(item.getImagePath()), 64, 48, ExifInterface.ORIENTATION_NORMAL);
        a.findViewById(R.id.evaluate_image).performClick();
        // The popup opened by the image tap is dismissed without choosing a source. Photos arrive
        // only through the broadcast below.
        popupView().findViewById(R.id.popup_cancel).performClick();
        Intent picked = new Intent("com.elrarix.weikepaikehu.MY_PHOTO").putExtra("selectIma", new ArrayList<>(Arrays.asList(item, item)));
        // The activity's receiver is called directly with the same extras the album screen sends.
        ReflectionHelpers.<BroadcastReceiver>getField(a, "myBroadcastReceiver").onReceive(a, picked);
        a.findViewById(R.id.evaluate_xing4).performClick();
        ((TextView) a.findViewById(R.id.evaluate_content)).setText("环境很好，服务周到，菜品新鲜，值得再来一次！");
        a.findViewById(R.id.evaluate_Release).performClick();
        // Publishing while an upload is still pending only shows the still-uploading toast.
        assertEquals("有图片未上传完成", ShadowToast.getTextOfLatestToast());

        GridView grid = a.findViewById(R.id.evaluate_image_gridview);
        // Tapping the first photo opens its edit popup, and the delete entry removes it, leaving
        // one grid cell.
        grid.performItemClick(null, 0, 0);
        ReflectionHelpers.<PopupWindow>getField(a, "popupWindow1").getContentView().findViewById(R.id.edit_photo_go).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        // Gives the remaining upload time to finish before publishing again.
        TestSupport.settle(500);
        a.findViewById(R.id.evaluate_Release).performClick();
        TestSupport.waitFor(a::isFinishing);
        String picture = Backend.store().find("reviews", "order_id", order.get("oid").getAsInt()).get("picture").getAsString();
        // The pattern matches only one comma-free entry, so the deleted photo's URL must not be in
        // the stored picture list.
        assertTrue(picture, picture.matches("[^,]+"));
        c.destroy();
        // After destroy the application must have no receiver left for the photo broadcast.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(picked));
    }

    @Test
    public void reviewChecksShowMessages() throws Exception {
        int mid = TestSupport.loginNewUser("123456");
        JsonObject order = Backend.store().find("orders", "ordercode", pay(mid, 2, "80"));
        // The order is marked reviewed up front. The last publish below passes the local checks,
        // and the backend then refuses it.
        order.addProperty("pingjia", 1);
        ReleaseEvaluateActivity activity = Robolectric.buildActivity(ReleaseEvaluateActivity.class,
                reviewIntent(order)).setup().get();
        ((TextView) activity.findViewById(R.id.evaluate_content)).setText("太好吃了");
        activity.findViewById(R.id.evaluate_xing5).performClick();
        activity.findViewById(R.id.evaluate_Release).performClick();
        // Four characters fail the 15-character minimum, and the toast names that rule.
        assertEquals("评价内容不少于15字", ShadowToast.getTextOfLatestToast());
        activity = Robolectric.buildActivity(ReleaseEvaluateActivity.class, reviewIntent(order)).setup().get();
        ((TextView) activity.findViewById(R.id.evaluate_content)).setText("环境很好，服务周到，菜品新鲜，值得再来一次！");
        activity.findViewById(R.id.evaluate_Release).performClick();
        // A fresh screen with long enough text but no star chosen is refused locally.
        assertEquals("您还未评分", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.evaluate_xing2).performClick();
        activity.findViewById(R.id.evaluate_Release).performClick();
        // With a score of 2 the request reaches the backend, which answers that the order is
        // already reviewed. The screen stays open and no review row is stored.
        TestSupport.waitToast("该订单已评价");
        assertFalse(activity.isFinishing());
        assertEquals(0, Backend.store().all("reviews", "order_id", order.get("oid").getAsInt()).size());
    }

    @Test
    public void categoryPageScansShopCodeAndOpensIt() throws Exception {
        TestSupport.grantPermissions();
        SecondActivity activity = Robolectric.buildActivity(SecondActivity.class,
                new Intent().putExtra("type_id", 1)).setup().get();
        // The scan icon on the category page starts CaptureActivity for a result. scanAndReturn
        // finishes the round trip.
        activity.findViewById(R.id.second_sys).performClick();
        Intent open = scanAndReturn(activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(SHOP_URL, open.getDataString());
    }

    @Test
    public void homeScanIconAsksForCameraThenScans() throws Exception {
        // Only storage is granted, so the home scan icon must first ask for the camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.sys).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action.
        // Reading it also clears it from the started-activity queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Both results are denied. The activity then toasts a request to open the permission and
        // starts nothing.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请打开权限", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Once every permission is granted, the same icon goes straight to the scanner.
        TestSupport.grantPermissions();
        activity.findViewById(R.id.sys).performClick();
        Intent open = scanAndReturn(activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(SHOP_URL, open.getDataString());
    }

    /** Runs the scanner the caller started on a blank frame, then on a frame with the shop's code; returns what the caller opens. */
    private static Intent scanAndReturn(Activity caller) throws Exception {
        Intent scan = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // An all-zero NV21 frame of 640x480 holds no code. After 300 ms the capture screen must
        // still be open.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        TestSupport.settle(300);
        assertFalse(capture.isFinishing());
        // The frame with the shop's code makes the scanner finish with RESULT_OK. The result holds
        // the decoded text and a bitmap.
        shadowOf(camera).invokePreviewCallback(qrFrame(SHOP_URL, 640, 480));
        TestSupport.waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(SHOP_URL, result.getStringExtra("codedContent"));
        assertNotNull(result.getParcelableExtra("codedBitmap"));
        // The scanner's result is delivered to the caller, whose next started intent is what the
        // test returns.
        shadowOf(caller).receiveResult(scan, Activity.RESULT_OK, result);
        return shadowOf(caller).getNextStartedActivity();
    }

    /** An NV21 preview frame: the code in black on white in the luminance plane, neutral colour. */
    private static byte[] qrFrame(String text, int w, int h) throws Exception {
        // The 300x300 matrix is centred in the frame. With 640x480 the offsets are (640-300)/2 =
        // 170 and (480-300)/2 = 90.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 has a full-size luminance plane plus a half-size chroma plane: 640*480*3/2 = 460800
        // bytes, of which the first 307200 are luminance.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int qx = x - (w - 300) / 2, qy = y - (h - 300) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && m.get(qx, qy);
                // Dark modules become luminance 0 and everything else 255, including the margin
                // outside the code.
                frame[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Chroma bytes after the luminance plane are set to 128, which is no colour, so the frame
        // is plain grey-scale.
        java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
        return frame;
    }

    /** The intent OrderAdapter's review button builds. */
    private static Intent reviewIntent(JsonObject order) {
        // Both extras are put as strings because the review screen reads them with getStringExtra.
        return new Intent(RuntimeEnvironment.getApplication(), ReleaseEvaluateActivity.class)
                .putExtra("shopid", order.get("shopid").getAsString()).putExtra("order_id", order.get("oid").getAsString());
    }

    /** Pays a bill at a shop the way the pay screen does (payTheBillNew, then paySuccessForConsume); returns its order code. */
    private static String pay(int mid, int shop, String price) throws Exception {
        // The order is created unpaid with no balance, voucher or discount applied. Only its
        // ordercode is kept for the confirmation call.
        String code = post("payTheBillNew", "mid=" + mid + "&shop_id=" + shop + "&price=" + price + "&undiscount=0&id=0&yue=0&dike=0")
                .getAsJsonObject("data").get("ordercode").getAsString();
        // paytype 3 marks the order paid. A ret other than 1 fails the test at once.
        assertEquals(1, post("paySuccessForConsume", "ordercode=" + code + "&paytype=3").get("ret").getAsInt());
        return code;
    }

    private static JsonObject post(String api, String form) throws Exception {
        // Both APIs are served under /?api/<name>/KEY/1/ on the local backend.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.PORT + "/?api/" + api + "/KEY/1/").openConnection();
        // Setting doOutput makes HttpURLConnection send the form body as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The whole response is read as UTF-8 and must be a JSON object. Any other JSON makes
        // getAsJsonObject throw.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static View popupView() {
        // The popup most recently shown anywhere in the application, which is the one the last
        // click opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Taps the Orders tab and returns its page. */
    private static View orderTab(final MainActivity activity) throws Exception {
        // The tab's fragment is added asynchronously under the tag "order", so the test waits for
        // it before returning its view.
        activity.findViewById(R.id.getin_lin).performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("order") != null);
        return activity.getSupportFragmentManager().findFragmentByTag("order").getView();
    }

    /** The device's media scanner: Android has the camera's output file scanned (for apps targeting < 30) before the camera starts. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Every call gets the same answer: image 1 under the external images URI, as
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up. The remaining methods answer null or 0, since only call() is
            // used.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
