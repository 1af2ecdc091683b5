/*
 * Robolectric tests drive three features against an in-process backend: the form to list a new
 * shop, the form to report errors in a shop (with its duplicate-shop search), and the user's list
 * of reports with their details. Each test logs in a fresh user through TestSupport, builds
 * activities, types and clicks into their views, and polls with waitFor or settle while the
 * screens load asynchronously. Results are checked through toasts, through intents the screens
 * start, and through the newest record in the backend store's "applications" or "errors" list.
 * Picker popups are found as the last view added to the window manager. Their rows are located by
 * their text before tapping. The report helper seeds error records straight into the store so the
 * status tabs and details have known data.
 */
package com.elrarix.wakepaikehu;

import static com.elrarix.wakepaikehu.TestSupport.text;
import static com.elrarix.wakepaikehu.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.activity.LoginActivity;
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.ErrorActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.MyErrorActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.MyErrorDetailsActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.ShopIntoActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.ShopRepeatActivity;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import backend.Backend;

/** Apply to list a shop, report a shop error, my reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * Runs before every test so the backend that the screens call is up; records are read back
     * through Backend.store().
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    // ---- apply to list a shop (ShopIntoActivity) ----

    @Test
    public void shopEntryStoresTheShownAreaAndCategory() throws Exception {
        // The member id returned by the login is kept so it can be compared with the mid on the
        // stored application.
        int mid = TestSupport.loginNewUser("123456");
        // As the Home tab's rl_shop_into starts it: no extras.
        final ShopIntoActivity a = Robolectric.buildActivity(ShopIntoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopIntoActivity.class)).setup().get();
        // Started with no extras, as from the Home tab, the screen shows the default shop-entry
        // title.
        assertEquals("商家入驻", text(a, R.id.a_title));
        type(a, R.id.et_name, "新开面馆");
        type(a, R.id.et_phone, "13912345678");
        type(a, R.id.et_address, "湖滨路8号");

        // The area picker chains three lists (province, city, county), and each tap loads the next
        // list.
        View area = openPicker(a, R.id.tv_location);
        assertEquals("选择地址", text(area, R.id.adress_title_title));
        tap(area, R.id.list1, "浙江省");
        // 浙江省 sits at row 1 of the province list, and tapping it redraws that row in the larger
        // marking text.
        assertEquals(1, marked(area, R.id.list1));
        tap(area, R.id.list2, "杭州市");
        tap(area, R.id.list3, "上城区");
        // Confirming writes the three picked names, joined without separators, into the location
        // field.
        area.findViewById(R.id.tv_ok).performClick();
        assertEquals("浙江省杭州市上城区", text(a, R.id.tv_location));

        View sort = openPicker(a, R.id.tv_sort);
        assertEquals("选择分类", text(sort, R.id.adress_title_title));
        // The category picker reuses the same popup layout with its third list hidden, so a
        // category has two levels.
        assertEquals(View.GONE, sort.findViewById(R.id.list3).getVisibility());
        tap(sort, R.id.list1, "休闲娱乐");
        tap(sort, R.id.list2, "电影");
        sort.findViewById(R.id.tv_ok).performClick();
        // Category names are joined with a hyphen, unlike the area names.
        assertEquals("休闲娱乐-电影", text(a, R.id.tv_sort));

        a.findViewById(R.id.tv_submit).performClick();
        // Submission goes through the backend asynchronously, so the test polls until the screen
        // finishes itself.
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The stored record holds numeric ids for the area and category picks, not the names shown
        // on screen.
        JsonObject app = last("applications");
        assertEquals(mid, app.get("mid").getAsInt());
        assertEquals("新开面馆", app.get("shopname").getAsString());
        assertEquals("13912345678", app.get("mobile").getAsString());
        assertEquals("湖滨路8号", app.get("address").getAsString());
        assertEquals(330000, app.get("province").getAsInt());
        assertEquals(330100, app.get("city").getAsInt());
        assertEquals(330102, app.get("county").getAsInt());
        assertEquals(202, app.get("industryid").getAsInt());
    }

    /**
     * Each submit shows the toast for the first missing field; filling that field moves the check
     * on to the next one.
     */
    @Test
    public void shopEntryChecksEachFieldInTurn() throws Exception {
        TestSupport.loginNewUser("123456");
        ShopIntoActivity a = Robolectric.buildActivity(ShopIntoActivity.class).setup().get();
        submitShows(a, "请输入商家名称");
        type(a, R.id.et_name, "面馆");
        submitShows(a, "请输入联系方式");
        type(a, R.id.et_phone, "13912345678");
        submitShows(a, "请输入详细地址");
        type(a, R.id.et_address, "湖滨路8号");
        submitShows(a, "请选择所在区域");

        View area = openPicker(a, R.id.tv_location);
        area.findViewById(R.id.tv_ok).performClick(); // the first province is preset, city and county are not
        // Confirming with only the preset province picked is refused with its own toast.
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        tap(area, R.id.list2, "苏州市");
        tap(area, R.id.list3, "姑苏区");
        area.findViewById(R.id.tv_ok).performClick();
        // Because 江苏省 is preset as the first province, picking only a city and county still gives
        // the full three-part text.
        assertEquals("江苏省苏州市姑苏区", text(a, R.id.tv_location));
        // The area now passes, so validation stops at the still-empty category and the screen
        // stays open.
        submitShows(a, "请选择分类");
        assertFalse(a.isFinishing());
    }

    /**
     * Proves that reopening a picker drops the earlier choice, so ids from a hidden old pick
     * cannot reach the submit.
     */
    @Test
    public void reopenedPickersStartOverSoNoHiddenIdIsSent() throws Exception {
        TestSupport.loginNewUser("123456");
        final ShopIntoActivity a = Robolectric.buildActivity(ShopIntoActivity.class).setup().get();
        fill(a, "13912345678");
        View area = openPicker(a, R.id.tv_location);
        tap(area, R.id.list1, "上海市");
        tap(area, R.id.list2, "上海市");
        tap(area, R.id.list3, "浦东新区");
        area.findViewById(R.id.tv_ok).performClick();
        View sort = openPicker(a, R.id.tv_sort);
        tap(sort, R.id.list1, "丽人");
        tap(sort, R.id.list2, "美甲");
        sort.findViewById(R.id.tv_ok).performClick();
        assertEquals("上海市上海市浦东新区", text(a, R.id.tv_location));

        // Reopened, the pickers load from the top again (first province, first category): no old pick stays marked.
        area = openPicker(a, R.id.tv_location);
        // Reopening the picker clears the field's text, which is the signal that the old choice is
        // gone.
        TestSupport.waitFor(() -> text(a, R.id.tv_location).isEmpty());
        // A result of -1 means no province row is drawn as marked.
        assertEquals(-1, marked(area, R.id.list1));
        // Cancel closes the popup without filling the field, leaving it empty.
        area.findViewById(R.id.tv_cancel).performClick();
        sort = openPicker(a, R.id.tv_sort);
        TestSupport.waitFor(() -> text(a, R.id.tv_sort).isEmpty());
        assertEquals(-1, marked(sort, R.id.list1));
        sort.findViewById(R.id.tv_cancel).performClick();
        // Both fields were cleared, so validation stops at the area again, just as for a new form.
        submitShows(a, "请选择所在区域");

        // The resubmit uses the preset picks, so the stored ids must be those of 江苏省苏州市工业园区 and
        // 美食-火锅, not the earlier Shanghai and 丽人 ones.
        presetPicks(a);
        a.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> a.isFinishing());
        JsonObject app = last("applications");
        assertEquals(320000, app.get("province").getAsInt());
        assertEquals(320500, app.get("city").getAsInt());
        assertEquals(320571, app.get("county").getAsInt());
        assertEquals(101, app.get("industryid").getAsInt());
    }

    /**
     * Clearing the application's user simulates a logged-out state.
     */
    @Test
    public void shopEntryNeedsLoginAndKeepsTheFormWhenRefused() throws Exception {
        ((Myapplication) RuntimeEnvironment.getApplication()).setUser(null);
        ShopIntoActivity a = Robolectric.buildActivity(ShopIntoActivity.class).setup().get();
        a.findViewById(R.id.tv_submit).performClick();
        // Without a user, submit starts LoginActivity instead of posting the form.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TestSupport.loginNewUser("123456");
        a = Robolectric.buildActivity(ShopIntoActivity.class).setup().get();
        fill(a, "12345"); // the backend wants an 11-digit mobile
        presetPicks(a);
        // The store size is taken before the refused submit so the test can show that nothing was
        // added.
        int before = Backend.store().list("applications").size();
        // A refusal from the backend shows a retry toast and leaves the form open with its input.
        submitShows(a, "提交失败，请重试");
        assertFalse(a.isFinishing());
        assertEquals(before, Backend.store().list("applications").size());
    }

    // ---- report a shop error (ErrorActivity, ShopRepeatActivity) ----

    @Test
    public void errorReportWithADuplicateFoundBySearchIsStored() throws Exception {
        int mid = TestSupport.loginNewUser("123456");
        // errorScreen passes the shop id as a string extra, and every stored error carries it back
        // as shopid.
        final ErrorActivity a = errorScreen("5");
        assertEquals("店铺报错", text(a, R.id.a_title));
        // Each switch reveals its own section; section 1 holds the checkboxes.
        a.findViewById(R.id.switch_1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_1).getVisibility());
        a.findViewById(R.id.cb_1_2).performClick();
        a.findViewById(R.id.switch_3).performClick();
        type(a, R.id.et_3_1, "10:00-22:00");
        a.findViewById(R.id.switch_5).performClick();
        // This row opens the duplicate-shop search with request code 1.
        a.findViewById(R.id.tv_5_1).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, search.requestCode);
        // The search screen is built from the very intent the report form started.
        final ShopRepeatActivity r = Robolectric.buildActivity(ShopRepeatActivity.class, search.intent).setup().get();
        type(r, R.id.et_search, "KTV");
        final RecyclerView found = r.findViewById(R.id.rv_search_result);
        // Results load asynchronously after typing, so the test waits for the list to show and
        // have rows.
        TestSupport.waitFor(() -> found.getVisibility() == View.VISIBLE && found.getChildCount() > 0);
        assertEquals("欢唱KTV", text(found.getChildAt(0), R.id.tv_name));
        // Tapping a result sets the activity result and finishes the search screen.
        found.getChildAt(0).performClick();
        assertTrue(r.isFinishing());
        // Robolectric does not route results between separately built activities, so the search
        // screen's result is handed to the form by hand.
        shadowOf(a).receiveResult(search.intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        final RecyclerView picked = a.findViewById(R.id.rv_5_1);
        TestSupport.waitFor(() -> picked.getChildCount() == 1);
        assertEquals("欢唱KTV", text(picked.getChildAt(0), R.id.tv_name));
        a.findViewById(R.id.switch_6).performClick();
        type(a, R.id.et_6_1, "周一店休");

        // Sections 1, 3, 5 and 6 are on, and the box cb_1_2 is ticked.
        a.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonObject e = last("errors");
        assertEquals(mid, e.get("mid").getAsInt());
        assertEquals("5", e.get("shopid").getAsString());
        // The ids come from the sections switched on and the ticked box, comma-joined in ascending
        // order.
        assertEquals("1,3,6,11,12", e.get("error_ids").getAsString());
        assertEquals("10:00-22:00", e.get("error_time").getAsString());
        // Section 2 was never switched on, so the phone field is sent empty.
        assertEquals("", e.get("error_tel").getAsString());
        // The picked duplicate is stored by its shop id, not its name.
        assertEquals("3", e.get("repeat_shop").getAsString());
        assertEquals("周一店休", e.get("other_error").getAsString());
    }

    /**
     * Checks that each section's own rule is enforced, that switching a section off resets it, and
     * that a switch with nothing filled in still counts as a report.
     */
    @Test
    public void errorReportChecksItsSectionsAndASwitchAloneCounts() throws Exception {
        TestSupport.loginNewUser("123456");
        final ErrorActivity a = errorScreen("2");
        // With no section switched on, the form asks for error information first.
        submitShows(a, "请选择错误信息");
        a.findViewById(R.id.switch_5).performClick();
        // Section 5 switched on requires at least one duplicate shop.
        submitShows(a, "重复店铺不能为空！");
        a.findViewById(R.id.switch_5).performClick();
        a.findViewById(R.id.switch_6).performClick();
        // Section 6 switched on requires its text.
        submitShows(a, "请填写其他信息！");
        a.findViewById(R.id.switch_6).performClick();

        a.findViewById(R.id.switch_2).performClick();
        type(a, R.id.et_2_1, "051200000000");
        a.findViewById(R.id.switch_2).performClick(); // off: hidden and emptied
        assertEquals(View.GONE, a.findViewById(R.id.ll_2).getVisibility());
        assertEquals("", text(a, R.id.et_2_1));
        a.findViewById(R.id.switch_4).performClick();
        a.findViewById(R.id.cb_4_1).performClick();
        // Switching section 4 off also unticks its boxes.
        a.findViewById(R.id.switch_4).performClick();
        assertFalse(((CompoundButton) a.findViewById(R.id.cb_4_1)).isChecked());

        // Section 4 on with no box ticked is still accepted, and it stores the single id 7.
        a.findViewById(R.id.switch_4).performClick();
        a.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals("7", last("errors").get("error_ids").getAsString());
        // The phone typed into section 2 earlier was cleared when that section was switched off,
        // so nothing of it is stored.
        assertEquals("", last("errors").get("error_tel").getAsString());
    }

    @Test
    public void errorReportNeedsLoginAndClosesOnARefusal() throws Exception {
        ((Myapplication) RuntimeEnvironment.getApplication()).setUser(null);
        // Logged out, the report screen starts LoginActivity on its own during setup, with no
        // click needed.
        ErrorActivity a = errorScreen("5");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TestSupport.loginNewUser("123456");
        // Shop 999 is not in the backend data, so the backend refuses the report.
        final ErrorActivity gone = errorScreen("999");
        // One switch is turned on only so that client-side validation lets the submit reach the
        // backend.
        gone.findViewById(R.id.switch_4).performClick();
        int before = Backend.store().list("errors").size();
        gone.findViewById(R.id.tv_submit).performClick();
        // Unlike the shop-entry form, a refused report closes the screen.
        TestSupport.waitFor(() -> gone.isFinishing());
        assertEquals("店铺不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Backend.store().list("errors").size());
    }

    @Test
    public void duplicateSearchShowsNoResultAndCancelAddsNothing() throws Exception {
        TestSupport.loginNewUser("123456");
        ErrorActivity a = errorScreen("5");
        a.findViewById(R.id.switch_5).performClick();
        a.findViewById(R.id.tv_5_1).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        ShopRepeatActivity r = Robolectric.buildActivity(ShopRepeatActivity.class, search.intent).setup().get();
        // A term with no match shows the empty-result text and hides the list.
        type(r, R.id.et_search, "没有这家店");
        final View none = r.findViewById(R.id.tv_no_result);
        TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, r.findViewById(R.id.rv_search_result).getVisibility());
        // The clear icon empties the search and hides both the empty-result text and itself.
        r.findViewById(R.id.iv_clean).performClick();
        assertEquals("", text(r, R.id.et_search));
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.iv_clean).getVisibility());

        // Cancel finishes the search screen, and delivering its result must add no duplicate to
        // the form.
        r.findViewById(R.id.tv_cancel).performClick();
        assertTrue(r.isFinishing());
        shadowOf(a).receiveResult(search.intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_5_1)).getAdapter().getItemCount());
        submitShows(a, "重复店铺不能为空！");
    }

    // ---- my reports (MyErrorActivity, MyErrorDetailsActivity) ----

    @Test
    public void myReportsListTheNewReportInItsTabsAndOpenItsDetails() throws Exception {
        int mid = TestSupport.loginNewUser("123456");
        // Seeds a not-adopted report on shop 4 and an adopted one on shop 1; the form then adds a
        // processing report on shop 2.
        report(mid, "4", "7,9", "", "3");
        report(mid, "1", "1,2", "", "2");
        final ErrorActivity e = errorScreen("2");
        e.findViewById(R.id.switch_2).performClick();
        type(e, R.id.et_2_1, "051288886666");
        e.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> e.isFinishing());

        final MyErrorActivity a = Robolectric.buildActivity(MyErrorActivity.class).setup().get();
        assertEquals("报错列表", text(a, R.id.a_title));
        final RecyclerView list = a.findViewById(R.id.rv_details);
        // The "all" list holds the three reports, and the form's new one is first.
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        assertEquals("川味小馆", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("审核中", text(list.getChildAt(0), R.id.tv_status));
        assertTrue(text(list.getChildAt(0), R.id.tv_time).endsWith(" 提交"));
        // The wait gives the three per-status lists time to load before their tabs are clicked.
        TestSupport.settle(300); // the three status lists load alongside
        int[] tabs = {R.id.rl_processing, R.id.rl_adopted, R.id.rl_no_adopted};
        String[] shops = {"川味小馆", "蜀香火锅(园区店)", "悦己美发"};
        // Each status tab shows only its own report: processing, adopted and not adopted, in that
        // order.
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            TestSupport.settle(50);
            assertEquals(1, list.getChildCount());
            assertEquals(shops[i], text(list.getChildAt(0), R.id.tv_name));
        }
        a.findViewById(R.id.rl_all).performClick();
        TestSupport.settle(50);
        // Tapping a row opens the details with the report id as the "reportID" string extra.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(last("errors").get("reportid").getAsString(), open.getStringExtra("reportID"));

        // The details screen is built from the intent the list started.
        final MyErrorDetailsActivity d = Robolectric.buildActivity(MyErrorDetailsActivity.class, open).setup().get();
        TestSupport.waitFor(() -> "川味小馆".equals(text(d, R.id.tv_name)));
        assertEquals("感谢您的反馈！我们将尽快审核", text(d, R.id.tv_status));
        // A processing report has two entries in its trace list.
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.rvTrace)).getAdapter().getItemCount());
        // The report's content stays collapsed until the show icon is tapped.
        assertEquals(View.GONE, d.findViewById(R.id.ll_content).getVisibility());
        d.findViewById(R.id.iv_show).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_content).getVisibility());
        // Only section 2, the one sent, is shown, along with the phone that was typed.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_2).getVisibility());
        assertEquals("051288886666", text(d, R.id.tv_2_1));
        assertEquals(View.GONE, d.findViewById(R.id.ll_1).getVisibility());
    }

    @Test
    public void reportDetailsShowTheKindsAndOpenTheShopAndItsDuplicates() throws Exception {
        int mid = TestSupport.loginNewUser("123456");
        // Seeds a not-adopted report on shop 6 with duplicates 3 and 8.
        String id = report(mid, "6", "1,3,7,8,11", "3,8", "3");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyErrorDetailsActivity.class).putExtra("reportID", id);
        final MyErrorDetailsActivity d = Robolectric.buildActivity(MyErrorDetailsActivity.class, open).setup().get();
        TestSupport.waitFor(() -> "禾风足道".equals(text(d, R.id.tv_name)));
        assertEquals("报错未被采纳，如有异议请联系", text(d, R.id.tv_status));
        d.findViewById(R.id.iv_show).performClick();
        // These arrays list the sections and lines that ids 1,3,7,8,11 must show or hide.
        int[] shown = {R.id.ll_1, R.id.tv_1_2, R.id.ll_4, R.id.tv_4_1, R.id.ll_5};
        int[] hidden = {R.id.tv_1_1, R.id.tv_1_3, R.id.ll_2, R.id.ll_3, R.id.tv_4_2, R.id.tv_4_3, R.id.ll_6};
        for (int v : shown) assertEquals(View.VISIBLE, d.findViewById(v).getVisibility());
        for (int v : hidden) assertEquals(View.GONE, d.findViewById(v).getVisibility());
        ErrorActivity form = errorScreen("6"); // the details name each kind as the form does
        int[][] same = {{R.id.cb_1_1, R.id.tv_1_1}, {R.id.cb_1_2, R.id.tv_1_2}, {R.id.cb_1_3, R.id.tv_1_3},
                {R.id.cb_4_1, R.id.tv_4_1}, {R.id.cb_4_2, R.id.tv_4_2}, {R.id.cb_4_3, R.id.tv_4_3}};
        // Each details label must match the text of the matching checkbox on the form.
        for (int[] pair : same) assertEquals(text(form, pair[0]), text(d, pair[1]));
        final RecyclerView repeats = d.findViewById(R.id.rv_repeat_shop);
        // Both duplicate ids are loaded as rows, and the second row is shop 8.
        TestSupport.waitFor(() -> repeats.getChildCount() == 2);
        assertEquals("小美甲", text(repeats.getChildAt(1), R.id.tv_name));

        repeats.getChildAt(1).performClick();
        // The trailing "&" makes sure the match is shop_id=8 exactly, not an id that only starts
        // with 8.
        assertTrue(shopPage(d).contains("shop_id=8&"));
        // The more icon opens the page of the reported shop itself.
        d.findViewById(R.id.iv_more).performClick();
        assertTrue(shopPage(d).contains("shop_id=6&"));
    }

    // ---- helpers ----

    private static ErrorActivity errorScreen(String shopid) {
        // The shop id is sent as a string extra; tests use ids that do and do not exist in the
        // backend.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class).putExtra("shopid", shopid);
        return Robolectric.buildActivity(ErrorActivity.class, start).setup().get();
    }

    /** Stores a report the way addShopError does, in the given state (1 processing, 2 adopted, 3 not); returns its id. */
    private static String report(int mid, String shop, String ids, String repeats, String deal) {
        // The new id is one more than the largest stored reportid, so seeded reports never clash;
        // an empty list gives id 1.
        int id = 0;
        for (JsonElement e : Backend.store().list("errors")) id = Math.max(id, e.getAsJsonObject().get("reportid").getAsInt());
        JsonObject e = new JsonObject();
        // Flat key and value pairs, all strings; state 1 (processing) has no deal time, while the
        // other states get one.
        String[] f = {"reportid", String.valueOf(id + 1), "mid", String.valueOf(mid), "shopid", shop, "error_ids", ids,
                "error_tel", "", "error_time", "", "repeat_shop", repeats, "other_error", "", "submittime", "1700000000",
                "dealtime", deal.equals("1") ? "" : "1700090000", "is_deal", deal};
        // Each even index is a key and the index after it is that key's value.
        for (int i = 0; i < f.length; i += 2) e.addProperty(f[i], f[i + 1]);
        // The record becomes the newest entry in the errors list.
        Backend.store().list("errors").add(e);
        return String.valueOf(id + 1);
    }

    private static String shopPage(Activity a) {
        // Takes the next started intent and checks that it opens the web page for shop details.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("商家详情", page.getStringExtra("title"));
        return page.getStringExtra("url");
    }

    private static JsonObject last(String list) {
        // The newest record is the last element of the named store list.
        return Backend.store().list(list).get(Backend.store().list(list).size() - 1).getAsJsonObject();
    }

    private static void submitShows(Activity a, final String toast) throws Exception {
        // Resetting first stops an earlier toast with the same text from satisfying the wait.
        ShadowToast.reset();
        a.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitToast(toast);
    }

    /**
     * Fills the three text fields with fixed values; only the mobile number changes between tests.
     */
    private static void fill(Activity a, String mobile) {
        type(a, R.id.et_name, "面馆");
        type(a, R.id.et_phone, mobile);
        type(a, R.id.et_address, "湖滨路8号");
    }

    /** Picks 江苏省 (preset) 苏州市 工业园区 and the preset category 美食-火锅. */
    private static void presetPicks(Activity a) throws Exception {
        // 江苏省 is already the first province, so only the city and county are tapped.
        View area = openPicker(a, R.id.tv_location);
        tap(area, R.id.list2, "苏州市");
        tap(area, R.id.list3, "工业园区");
        area.findViewById(R.id.tv_ok).performClick();
        View sort = openPicker(a, R.id.tv_sort);
        // 美食-火锅 is the preset category, so the test only waits for it to load before confirming.
        await(sort, R.id.list2, "火锅");
        sort.findViewById(R.id.tv_ok).performClick();
        assertEquals("美食-火锅", text(a, R.id.tv_sort));
    }

    /** Taps a picker field and returns the popup's view once its first list has rows. */
    private static View openPicker(Activity a, int field) throws Exception {
        a.findViewById(field).performClick();
        TestSupport.settle(500); // the picker reloads its chained lists (top, then second, then third) on each open
        // The popup is the view most recently added to the shadow window manager.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        final View popup = views.get(views.size() - 1);
        // The popup is returned only once its first list has rows, so callers can look rows up at
        // once.
        TestSupport.waitFor(() -> ((ListView) popup.findViewById(R.id.list1)).getCount() > 0);
        return popup;
    }

    /** Waits until a popup list has a row with this name, then taps it. */
    private static void tap(View popup, int list, String name) throws Exception {
        ListView l = popup.findViewById(list);
        int pos = await(popup, list, name);
        // getChildAt takes an index among visible children, so the first visible position is
        // subtracted; for example, position 5 with first visible 3 gives child 2.
        l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
    }

    private static int await(View popup, int list, final String name) throws Exception {
        final ListView l = popup.findViewById(list);
        // Lists load asynchronously, so the test polls until the named row appears, then looks up
        // its index again.
        TestSupport.waitFor(() -> row(l, name) >= 0);
        return row(l, name);
    }

    /** The row drawn in the larger text that marks the choice, or -1. */
    private static int marked(View popup, int list) {
        ListView l = popup.findViewById(list);
        for (int i = 0; i < l.getCount(); i++) {
            // A fresh row view is built from the adapter for each position, so rows that are not
            // on screen are checked too.
            float size = ((TextView) l.getAdapter().getView(i, null, l)).getTextSize();
            // The 17 threshold is scaled to pixels by scaledDensity; at a scaledDensity of 2, any
            // row text larger than 34px counts as marked.
            if (size > 17 * l.getResources().getDisplayMetrics().scaledDensity) return i;
        }
        return -1;
    }

    private static int row(ListView l, String name) {
        for (int i = 0; i < l.getCount(); i++) {
            // Matches the row text exactly and returns the first match, so each list is searched
            // by itself (上海市 appears both as a province and as a city).
            if (name.equals(((TextView) l.getAdapter().getView(i, null, l)).getText().toString())) return i;
        }
        return -1;
    }
}
