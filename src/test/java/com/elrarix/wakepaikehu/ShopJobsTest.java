/*
 * Robolectric tests that drive the shop screens (category page, search, search results, shop
 * detail web page, second browser, card and map) against a local test backend that each test
 * starts afresh. Every test builds real activities, waits for their asynchronous loads with
 * TestSupport.waitFor or settle, clicks views, and reads the Intent each click starts through
 * next() or the activity shadow. The application's city and coordinates are set before each test,
 * and the shop URLs asserted throughout are built from those same values. Tests that add shops to
 * Backend.store() take them out again in finally blocks, so later tests see the seeded data. The
 * helpers at the end read adapter rows, fetch pages as the WebView would get them to collect their
 * links, and check sort order.
 */
package com.elrarix.wakepaikehu;

import static com.elrarix.wakepaikehu.TestSupport.click;
import static com.elrarix.wakepaikehu.TestSupport.drag;
import static com.elrarix.wakepaikehu.TestSupport.next;
import static com.elrarix.wakepaikehu.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elrarix.wakepaikehu.activity.BaiduNavigationActivity;
import com.elrarix.wakepaikehu.activity.CardActivity;
import com.elrarix.wakepaikehu.activity.LoginActivity;
import com.elrarix.wakepaikehu.activity.MapActivity;
import com.elrarix.wakepaikehu.activity.RechargePageActivity;
import com.elrarix.wakepaikehu.activity.SearchActivity;
import com.elrarix.wakepaikehu.activity.SearchResultActivity;
import com.elrarix.wakepaikehu.activity.SecondActivity;
import com.elrarix.wakepaikehu.activity.WebView1Activity;
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.ErrorActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.RebuildCheckActivity;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Shop;
import com.elrarix.wakepaikehu.util.Config;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * Title of the seeded shop whose id is 1; the keyword search for 火锅 returns only this shop,
     * and opening it leads to shop_id=1.
     */
    private static final String SHOP1 = "蜀香火锅(园区店)";

    @Before
    public void setUp() throws Exception {
        // A new backend for each test means no shop, user or history added by an earlier test is
        // seen here.
        TestSupport.startBackend();
        Myapplication app = (Myapplication) RuntimeEnvironment.getApplication();
        // City 6 is the city that storeShops filters on and the city_id that every expected shop
        // URL carries.
        app.setCityid(6);
        app.setLatitude("31.299");
        app.setLontitude("120.585");
    }

    // ---- category page ----

    @Test
    public void categoryPageShowsBannerSubcategoriesAndShops() throws Exception {
        // second() returns only once the shop list, the area list and the subcategory grid all
        // have rows, so the reads below need no extra wait.
        SecondActivity a = second();
        ListView shops = a.findViewById(R.id.like_list);
        AdapterView<?> grid = a.findViewById(R.id.navigation);
        ViewGroup banner = a.findViewById(R.id.bannerlayout);
        // The banner layout's first child is a ViewPager; a non-zero page count shows that banner
        // data arrived.
        assertTrue(((ViewPager) banner.getChildAt(0)).getAdapter().getCount() > 0);
        // Both lists are sorted before comparing, so the server's order does not matter; only the
        // set of titles has to match the store's type 1 shops in city 6.
        assertEquals(sorted(storeShops("type_id", 1)), sorted(titles(shops)));
        assertEquals("[火锅, 川菜, 西餐]", names(grid).toString());

        // Grid position 1 is 川菜, so the started intent carries subcategory 102 and the parent type
        // as the string "1", although second() passed type_id as an int.
        click(grid, 1);
        Intent next = next(a, SearchResultActivity.class);
        assertEquals("102", next.getStringExtra("typeTwo_id"));
        assertEquals("川菜", next.getStringExtra("twoname"));
        assertEquals("1", next.getStringExtra("type_id"));
        click(shops, 0);
        // This uses contains rather than equals, and the expected shop id comes from whatever item
        // the adapter put first.
        assertTrue(next(a, WebViewActivity.class).getStringExtra("url").contains("/?weikepai/shopdetailAPP&shop_id="
                + ((Shop) shops.getAdapter().getItem(0)).getId() + "&city_id=6&lon=120.585&lat=31.299"));
        a.findViewById(R.id.second_search).performClick();
        next(a, SearchActivity.class);
    }

    @Test
    public void categoryFiltersSortAndLoadMore() throws Exception {
        // Covers the area, sort and category dropdowns, checks that a chosen sort survives a later
        // area change, and checks that loading more on a single-shop result only shows the end
        // toast.
        SecondActivity a = second();
        final ListView shops = a.findViewById(R.id.like_list);
        ListView streets = a.findViewById(R.id.list2), areas = a.findViewById(R.id.list3);
        a.findViewById(R.id.mid11).performClick();
        // The dropdown shows after a short delay, so the test pauses before it checks list_lin.
        TestSupport.settle(50);
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_lin).getVisibility());
        assertEquals("[全城, 工业园区, 姑苏区]", names(streets).toString());
        // Choosing street 1 fills the area list with that street's areas, and the area list
        // replaces any earlier contents.
        click(streets, 1);
        assertEquals("[湖东, 湖西]", names(areas).toString());
        click(areas, 1);
        // The list reloads asynchronously, so the test polls until exactly one title is left.
        TestSupport.waitFor(() -> titles(shops).equals(Arrays.asList("川味小馆")));
        assertEquals("湖西", text(a, R.id.second_text2));
        // Once an area is chosen the cover is gone, which means the dropdown closed itself.
        assertEquals(View.GONE, a.findViewById(R.id.cover).getVisibility());

        a.findViewById(R.id.mid11).performClick();
        // Picking position 0 in both lists goes back to the whole city, which holds two type 1
        // shops.
        click(streets, 0);
        click(areas, 0);
        TestSupport.waitFor(() -> titles(shops).size() == 2);
        a.findViewById(R.id.mid111).performClick();
        // Sort option 2 puts SHOP1 ahead of 川味小馆 and sets the sort label to 人均最高.
        click((ListView) a.findViewById(R.id.list4), 2);
        TestSupport.waitFor(() -> titles(shops).equals(Arrays.asList(SHOP1, "川味小馆")));
        assertEquals("人均最高", text(a, R.id.second_text3));
        a.findViewById(R.id.mid11).performClick();
        click(areas, 0);
        // A fixed wait is used here, because the order is expected to stay the same and there is
        // no change to poll for.
        TestSupport.settle(300);
        assertEquals("sort kept", Arrays.asList(SHOP1, "川味小馆"), titles(shops));

        a.findViewById(R.id.mid1).performClick();
        TestSupport.settle(50);
        // Category option 2 is 川菜, which leaves one shop in the list.
        click((ListView) a.findViewById(R.id.list1), 2);
        TestSupport.waitFor(() -> titles(shops).equals(Arrays.asList("川味小馆")));
        assertEquals("川菜", text(a, R.id.second_text21));
        // Scrolling to the bottom and dragging the refresh layout up by 400 px starts a load-more;
        // with no further page the app shows the 已无更多 toast and the count stays at 1.
        a.findViewById(R.id.smart_scroll).scrollTo(0, 100000);
        drag(a.findViewById(R.id.smart_refresh), -400);
        TestSupport.waitFor(() -> "已无更多".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, titles(shops).size());
    }

    @Test
    public void sortShowsFirstPageAndLoadMoreReachesEveryShop() throws Exception {
        // Ten copies of shop 2 are added with ids 9100 to 9109, so type 1 in city 6 grows from 2
        // shops to 12: a first page of 10 and a second page of 2.
        List<JsonObject> added = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            JsonObject extra = Backend.store().find("shops", "id", 2).deepCopy();
            extra.addProperty("id", 9100 + i);
            added.add(extra);
            Backend.store().list("shops").add(extra);
        }
        try {
            SecondActivity a = second();
            final ListView shops = a.findViewById(R.id.like_list);
            a.findViewById(R.id.mid111).performClick();
            click((ListView) a.findViewById(R.id.list4), 1);
            TestSupport.waitFor(() -> titles(shops).size() == 10);
            // The test pauses 1100 ms after the first page before it pulls for more.
            TestSupport.settle(1100);
            a.findViewById(R.id.smart_scroll).scrollTo(0, 100000);
            drag(a.findViewById(R.id.smart_refresh), -400);
            // 12 means the second page brought in exactly the 2 remaining shops.
            TestSupport.waitFor(() -> titles(shops).size() == 12);
        } finally {
            // The copies are removed even when an assertion fails, so later tests in the same
            // backend see the seeded shop list.
            for (JsonObject extra : added) Backend.store().list("shops").remove(extra);
        }
    }

    // ---- search ----

    @Test
    public void searchSuggestionsHotWordsAndHistoryOpenResults() throws Exception {
        // Search history is read from the "history" preferences, and the test expects it to be
        // empty when this first SearchActivity opens, since the clear button starts hidden.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final ViewGroup hot = s.findViewById(R.id.hot_search);
        // One hot-word view is expected for each entry in the store's hotwords list.
        TestSupport.waitFor(() -> hot.getChildCount() == Backend.store().list("hotwords").size());
        assertEquals("火锅", ((TextView) hot.getChildAt(0).findViewById(R.id.hot_text)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.clear).getVisibility());
        ((TextView) s.findViewById(R.id.search_text)).setText("火锅");
        // Once text is typed, the action button shows 搜索 instead of 取消.
        assertEquals("搜索", text(s, R.id.search));
        final ListView tips = s.findViewById(R.id.lv_search);
        TestSupport.waitFor(() -> tips.getVisibility() == View.VISIBLE);
        // The suggestion list for 火锅 holds one row, and clicking it searches for that shop's title
        // and finishes the search screen.
        assertEquals(1, tips.getAdapter().getCount());
        click(tips, 0);
        assertEquals(SHOP1, next(s, SearchResultActivity.class).getStringExtra("key"));
        assertTrue(s.isFinishing());

        // A fresh SearchActivity reads the saved history, so the earlier suggestion click must
        // already be stored.
        SearchActivity s2 = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = s2.findViewById(R.id.search_list);
        assertEquals("[" + SHOP1 + "]", names(history).toString());
        final ViewGroup hot2 = s2.findViewById(R.id.hot_search);
        TestSupport.waitFor(() -> hot2.getChildCount() > 1);
        hot2.getChildAt(1).performClick();
        assertEquals("KTV", next(s2, SearchResultActivity.class).getStringExtra("key"));

        SearchActivity s3 = Robolectric.buildActivity(SearchActivity.class).setup().get();
        history = s3.findViewById(R.id.search_list);
        // The newest search comes first: KTV was searched after SHOP1.
        assertEquals("[KTV, " + SHOP1 + "]", names(history).toString());
        click(history, 1);
        assertEquals(SHOP1, next(s3, SearchResultActivity.class).getStringExtra("key"));
        s3.findViewById(R.id.clear).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.GONE, s3.findViewById(R.id.clear).getVisibility());
        // After clearing, the stored "text" value is empty as well as the list.
        assertEquals("", s3.getSharedPreferences("history", Context.MODE_PRIVATE).getString("text", ""));
        ((TextView) s3.findViewById(R.id.search_text)).setText("KTV");
        s3.findViewById(R.id.search).performClick();
        // Tapping the button with typed text saves that text as the new history value.
        assertEquals("KTV", s3.getSharedPreferences("history", Context.MODE_PRIVATE).getString("text", ""));
    }

    @Test
    public void searchButtonCancelsWhenEmptyAndSearchesTypedText() throws Exception {
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView box = s.findViewById(R.id.search_text);
        // Text made only of spaces counts as empty: the button shows 取消, and tapping it finishes
        // the screen without starting anything.
        box.setText("   ");
        assertEquals("取消", text(s, R.id.search));
        s.findViewById(R.id.search).performClick();
        assertTrue(s.isFinishing());
        assertNull(shadowOf(s).getNextStartedActivity());

        s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) s.findViewById(R.id.search_text)).setText("美甲");
        s.findViewById(R.id.search).performClick();
        assertEquals("美甲", next(s, SearchResultActivity.class).getStringExtra("key"));
        assertEquals("美甲", s.getSharedPreferences("history", Context.MODE_PRIVATE).getString("text", ""));
    }

    // ---- search results ----

    @Test
    public void searchResultsListKeywordShopsAndOpenDetail() throws Exception {
        // results() waits only for the area list, but the result list is read at once here; the
        // footer text 没有更多了 shows that everything fits in one page.
        SearchResultActivity r = results(new Intent().putExtra("key", "火锅"));
        ListView list = r.findViewById(R.id.result_list);
        assertEquals(Arrays.asList(SHOP1), titles(list));
        assertEquals("火锅", text(r, R.id.search_result_text));
        assertEquals("没有更多了", text(r, R.id.tv_loading));
        click(list, 0);
        // The detail URL is checked exactly here, including the city and coordinates set in setUp.
        assertEquals(Config.PREFIX + "/?weikepai/shopdetailAPP&shop_id=1&city_id=6&lon=120.585&lat=31.299",
                next(r, WebViewActivity.class).getStringExtra("url"));
        r.findViewById(R.id.search_result).performClick();
        next(r, SearchActivity.class);

        // A keyword that matches nothing gives an empty list with the same footer text.
        r = results(new Intent().putExtra("key", "没有这家店"));
        assertEquals(0, titles((ListView) r.findViewById(R.id.result_list)).size());
        assertEquals("没有更多了", text(r, R.id.tv_loading));
    }

    @Test
    public void searchResultFiltersSortsAndPages() throws Exception {
        // Opening from a subcategory puts twoname on the category label and filters the list to
        // subcategory 101.
        SearchResultActivity r = results(new Intent().putExtra("typeTwo_id", "101").putExtra("twoname", "火锅")
                .putExtra("type_id", "1"));
        final ListView list = r.findViewById(R.id.result_list);
        assertEquals(Arrays.asList(SHOP1), titles(list));
        assertEquals("火锅", text(r, R.id.list1_text));

        r.findViewById(R.id.select2).performClick();
        // Street 2 with its first area holds no shop of subcategory 101, so the list empties.
        click((ListView) r.findViewById(R.id.list2), 2);
        click((ListView) r.findViewById(R.id.list3), 0);
        TestSupport.waitFor(() -> titles(list).isEmpty());
        r.findViewById(R.id.select1).performClick();
        // Category option 0 drops the subcategory but keeps the area, so the list then equals the
        // store's shops with area_id 6021 in city 6.
        click((ListView) r.findViewById(R.id.list1), 0);
        TestSupport.waitFor(() -> titles(list).size() == 2);
        assertEquals(sorted(storeShops("area_id", 6021)), sorted(titles(list)));
        assertEquals("观前街", text(r, R.id.list2_text));

        r.findViewById(R.id.select2).performClick();
        click((ListView) r.findViewById(R.id.list2), 0);
        click((ListView) r.findViewById(R.id.list3), 0);
        // With the area reset and no filters, the first page holds 10 shops; the default order is
        // checked as nearest first.
        TestSupport.waitFor(() -> titles(list).size() == 10);
        assertSorted(list, 0);
        for (int order = 1; order < 4; order++) {
            r.findViewById(R.id.select3).performClick();
            click((ListView) r.findViewById(R.id.list4), order);
            final String first = titles(list).get(0);
            // Each sort is detected by a change in the first title, so this loop expects every
            // order from 1 to 3 to put a different shop first than the one before it.
            TestSupport.waitFor(() -> !titles(list).get(0).equals(first) && titles(list).size() == 10);
            assertSorted(list, order);
        }

        // Adds one extra shop with average 1, so in the dearest-first order it sorts last and can
        // only arrive on the second page.
        JsonObject extra = Backend.store().find("shops", "id", 2).deepCopy();
        extra.addProperty("id", 9005);
        extra.addProperty("title", "最便宜的店");
        extra.addProperty("average", "1");
        Backend.store().list("shops").add(extra);
        try {
            r.findViewById(R.id.select3).performClick();
            click((ListView) r.findViewById(R.id.list4), 2);
            TestSupport.waitFor(() -> titles(list).get(0).equals("湖畔酒店"));
            atFooter(list);
            // The idle scroll state is sent straight to the activity, which acts as its scroll
            // listener, once atFooter has brought the last row into view.
            r.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            TestSupport.waitFor(() -> titles(list).size() == 11);
            // Index 10 is the first row of page two: 10 shops from page one plus the added
            // cheapest shop.
            assertEquals("最便宜的店", titles(list).get(10));
            assertEquals("没有更多了", text(r, R.id.tv_loading));
        } finally {
            Backend.store().list("shops").remove(extra);
        }
    }

    @Test
    public void searchResultsRetryAFailedPageAndLoadOnePageAtATime() throws Exception {
        // With no filters, the first page holds 10 shops.
        SearchResultActivity r = results(new Intent());
        final ListView list = r.findViewById(R.id.result_list);
        TestSupport.waitFor(() -> titles(list).size() == 10);
        atFooter(list);
        // With the backend stopped, the next load-more fails and only the network toast shows.
        Backend.stop();
        try {
            r.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            TestSupport.waitToast("网络连接失败，请稍后再试");
            TestSupport.startBackend();
            // Eleven copies (ids 9200 to 9210) make sure a full page of 10 is waiting after the
            // first.
            for (int i = 0; i < 11; i++) {
                JsonObject extra = Backend.store().find("shops", "id", 2).deepCopy();
                extra.addProperty("id", 9200 + i);
                Backend.store().list("shops").add(extra);
            }
            r.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // Two idle events in a row: 20 rows means the failed page was requested again and only
            // one page of 10 was added.
            r.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            TestSupport.settle(300);
            assertEquals("the failed page again, once", 20, titles(list).size());
        } finally {
            Backend.stop(); // back to the seeded store
            // Restarting the backend undoes the 11 added shops without removing them one by one.
            TestSupport.startBackend();
        }
    }

    // ---- shop detail page ----

    @Test
    public void shopPageKeepsItsPageOnReturnAndReloadsAfterLogin() throws Exception {
        // The controller is kept so the same activity can be taken through a full pause and resume
        // cycle twice.
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", shopUrl(1)).putExtra("title", "商家详情")).setup();
        WebView web = c.get().findViewById(R.id.webview);
        String photos = Config.PREFIX + "/?weikepai/photos&shop_id=1";
        // Sends the WebView client a navigation to the photos page, as the page would, so the
        // WebView's last URL becomes that page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, photos);
        c.pause().stop().restart().start().resume();
        // Coming back without a login change keeps the page the user had moved to.
        assertEquals(photos, shadowOf(web).getLastLoadedUrl());
        // After a login made in the background, the next resume reloads the original shop URL and
        // sets the user cookie to the new user's id.
        int mid = TestSupport.loginNewUser("123456");
        c.pause().stop().restart().start().resume();
        assertEquals(shopUrl(1), shadowOf(web).getLastLoadedUrl());
        assertEquals("elraRixUserID=" + mid, CookieManager.getInstance().getCookie(shopUrl(1)));
    }

    @Test
    public void shopPageLinksStartWhatThePageOffers() throws Exception {
        WebViewActivity a = shopPage(1);
        WebView web = a.findViewById(R.id.webview);
        assertEquals(shopUrl(1), shadowOf(web).getLastLoadedUrl());
        assertEquals("商家详情", text(a, R.id.a_title));
        WebViewClient client = shadowOf(web).getWebViewClient();
        List<String> got = new ArrayList<>();
        List<Intent> intents = new ArrayList<>();
        for (String link : links(shopUrl(1), 0)) {
            // Each link has to be taken over by the client; none is left for the WebView to load
            // by itself.
            assertTrue(client.shouldOverrideUrlLoading(web, link));
            Intent i = shadowOf(a).getNextStartedActivity();
            intents.add(i);
            // Each link is summed up as follows: no intent gives "loaded" if the WebView loaded
            // the link itself and "-" otherwise; an intent with no component gives its data URI;
            // any other intent gives its short class name and its decoded title extra.
            got.add(i == null ? (link.equals(shadowOf(web).getLastLoadedUrl()) ? "loaded" : "-") : i.getComponent() == null ? i.getDataString()
                    : i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + Uri.decode(i.getStringExtra("title")));
        }
        assertEquals(Arrays.asList("tel:051266660001", "MapActivity " + SHOP1,
                "LoginActivity null", "-", "WebView1Activity 商品列表", "WebView1Activity 用户评价", "loaded", "LoginActivity null",
                "SearchResultActivity null", "SearchResultActivity null", "WebView1Activity 法律声明", "WebView1Activity 隐私政策",
                "WebView1Activity 用户协议"), got);
        // Link 1 opens the map with the shop's coordinates as strings with four decimals.
        assertEquals("31.2650", intents.get(1).getStringExtra("lat"));
        assertEquals("120.7350", intents.get(1).getStringExtra("lon"));
        assertTrue(intents.get(4).getStringExtra("url").endsWith("/?weikepai/goodsList&shop_id=1"));
        // Link 8 searches by category with the shop's type and subcategory, while link 9 passes
        // only typeTwo_id "1".
        assertEquals(Arrays.asList("1", "101", "美食", "火锅"), Arrays.asList(intents.get(8).getStringExtra("type_id"),
                intents.get(8).getStringExtra("typeTwo_id"), intents.get(8).getStringExtra("type_name"),
                intents.get(8).getStringExtra("twoname")));
        assertEquals("1", intents.get(9).getStringExtra("typeTwo_id"));
        // At least one of the links finished the shop page.
        assertTrue(a.isFinishing());
    }

    @Test
    public void shopPageBottomBarByMembershipAndReportError() throws Exception {
        // A logged-in user with no membership sees the bottom bar with only the buy-card button.
        int mid = TestSupport.loginNewUser("123456");
        WebViewActivity a = shopPage(1);
        TestSupport.waitFor(() -> a.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_buy_card).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_use).getVisibility());
        a.findViewById(R.id.tv_buy_card).performClick();
        assertEquals("1", next(a, RechargePageActivity.class).getStringExtra("shopid"));
        WebViewClient client = shadowOf((WebView) a.findViewById(R.id.webview)).getWebViewClient();
        // The payTheBill link is taken from the page as the logged-in user fetches it, so it
        // carries the same cookie the WebView sends.
        client.shouldOverrideUrlLoading((WebView) a.findViewById(R.id.webview), link(shopUrl(1), mid, "payTheBill"));
        assertEquals("1", next(a, RebuildCheckActivity.class).getStringExtra("shopid"));
        a.findViewById(R.id.iv_menu).performClick();
        // The popup menu is never shown on screen; menuError calls its item listener directly.
        menuError();
        assertEquals("1", next(a, ErrorActivity.class).getStringExtra("shopid"));

        // Giving the user a VIPshopid value in the store changes what the bar shows on a newly
        // built page: the use button instead of buy-card.
        Backend.store().user(mid).addProperty("VIPshopid", "3");
        WebViewActivity b = shopPage(1);
        TestSupport.waitFor(() -> b.findViewById(R.id.tv_use).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, b.findViewById(R.id.tv_buy_card).getVisibility());
        b.findViewById(R.id.tv_use).performClick();
        assertEquals("1", next(b, RebuildCheckActivity.class).getStringExtra("shopid"));
    }

    @Test
    public void loggedOutShopButtonsMenuAndCardAskForLogin() throws Exception {
        // With nobody logged in, both buttons are shown, and each one leads only to LoginActivity.
        WebViewActivity a = shopPage(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_use).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_buy_card).getVisibility());
        for (int id : new int[]{R.id.tv_use, R.id.tv_buy_card}) {
            a.findViewById(id).performClick();
            next(a, LoginActivity.class);
        }
        a.findViewById(R.id.iv_menu).performClick();
        menuError();
        next(a, LoginActivity.class);
        // CardActivity is built straight from the extras the goods page would pass, so its buy
        // button can be tested while logged out.
        CardActivity c = Robolectric.buildActivity(CardActivity.class, new Intent().putExtra("shop_id", "1")
                .putExtra("title", "办理会员卡").putExtra("url", Config.PREFIX + "/?weikepai/buyVIP&shop_id=1")).setup().get();
        c.findViewById(R.id.card_buy).performClick();
        next(c, LoginActivity.class);
    }

    // ---- second browser, map, navigation and card ----

    @Test
    public void secondBrowserSendsUserCookieAndHandlesShopLinks() throws Exception {
        // The user logs in before the page is built, so the page, its cookie and the fetched links
        // all belong to this user.
        int mid = TestSupport.loginNewUser("123456");
        WebViewActivity shop = shopPage(1);
        shadowOf((WebView) shop.findViewById(R.id.webview)).getWebViewClient()
                .shouldOverrideUrlLoading((WebView) shop.findViewById(R.id.webview), link(shopUrl(1), mid, "goodsList"));
        Intent goods = next(shop, WebView1Activity.class);
        // The second browser is built from the intent the shop page started, so it receives
        // exactly the url and title extras that were passed to it.
        WebView1Activity a = Robolectric.buildActivity(WebView1Activity.class, goods).setup().get();
        String url = goods.getStringExtra("url");
        WebView web = a.findViewById(R.id.webview1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("商品列表", text(a, R.id.a_title));
        assertEquals("elraRixUserID=" + mid, CookieManager.getInstance().getCookie(url));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Links 0 to 3 are expected to open shop detail, navigation, the check screen and the card
        // screen, in that order.
        List<String> links = links(url, mid);
        List<Intent> got = new ArrayList<>();
        for (String link : links) {
            client.shouldOverrideUrlLoading(web, link);
            got.add(shadowOf(a).getNextStartedActivity());
        }
        assertEquals(Config.PREFIX + "/?weikepai/shopdetailAPP&shop_id=1&city_id=6&lon=120.585&lat=31.299",
                got.get(0).getStringExtra("url"));
        assertEquals(BaiduNavigationActivity.class.getName(), got.get(1).getComponent().getClassName());
        assertEquals("1", got.get(2).getStringExtra("shopid"));
        assertEquals(RebuildCheckActivity.class.getName(), got.get(2).getComponent().getClassName());
        Intent card = got.get(3);
        assertEquals(Arrays.asList(CardActivity.class.getName(), "1", "办理会员卡", Config.PREFIX + "/?weikepai/buyVIP&shop_id=1"),
                Arrays.asList(card.getComponent().getClassName(), card.getStringExtra("shop_id"),
                        card.getStringExtra("title"), card.getStringExtra("url")));

        // The navigation and card activities are built from the captured intents, which checks
        // that those extras are enough for them to start.
        BaiduNavigationActivity nav = Robolectric.buildActivity(BaiduNavigationActivity.class, got.get(1)).setup().get();
        assertEquals(SHOP1, text(nav, R.id.map_name));
        CardActivity c = Robolectric.buildActivity(CardActivity.class, card).setup().get();
        assertEquals("办理会员卡", text(c, R.id.a_title));
        assertEquals(card.getStringExtra("url"), shadowOf((WebView) c.findViewById(R.id.card_webview)).getLastLoadedUrl());
        c.findViewById(R.id.card_buy).performClick();
        assertEquals("1", next(c, RechargePageActivity.class).getStringExtra("shopid"));

        ((Myapplication) RuntimeEnvironment.getApplication()).setUser(null);
        WebView1Activity out = Robolectric.buildActivity(WebView1Activity.class, goods).setup().get();
        shadowOf((WebView) out.findViewById(R.id.webview1)).getWebViewClient()
                .shouldOverrideUrlLoading((WebView) out.findViewById(R.id.webview1), links.get(2));
        next(out, LoginActivity.class);
    }

    @Test
    public void mapShowsShopAndHandsNavigationToMapApp() throws Exception {
        WebViewActivity shop = shopPage(1);
        // A logged-out fetch is enough here, because the navigation link does not depend on the
        // user.
        shadowOf((WebView) shop.findViewById(R.id.webview)).getWebViewClient()
                .shouldOverrideUrlLoading((WebView) shop.findViewById(R.id.webview), link(shopUrl(1), 0, "navigation"));
        MapActivity m = Robolectric.buildActivity(MapActivity.class, next(shop, MapActivity.class)).setup().get();
        assertEquals("商家位置", text(m, R.id.a_title));
        assertEquals(SHOP1, text(m, R.id.map_name));
        assertEquals("纬度 31.2650，经度 120.7350", text(m, R.id.map_location));
        m.findViewById(R.id.map_navigation).performClick();
        Intent go = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, go.getAction());
        // The geo URI puts the coordinates in both the path and the query label; only the prefix
        // is checked.
        assertTrue(go.getDataString().startsWith("geo:31.2650,120.7350?q=31.2650,120.7350("));

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, so the second click goes down the app's no-map-app path and shows a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        m.findViewById(R.id.map_navigation).performClick();
        assertEquals("未找到可用的地图应用", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private static SecondActivity second() throws Exception {
        // type_id is passed as an int, and the tests check that later intents carry it as a
        // string.
        SecondActivity a = Robolectric.buildActivity(SecondActivity.class, new Intent().putExtra("type_id", 1)).setup().get();
        final ListView shops = a.findViewById(R.id.like_list);
        final ListView streets = a.findViewById(R.id.list2);
        final AdapterView<?> grid = a.findViewById(R.id.navigation);
        // All three adapters load separately, so the method waits until each one is non-empty.
        TestSupport.waitFor(() -> shops.getAdapter().getCount() > 0 && streets.getAdapter().getCount() > 0
                && grid.getAdapter().getCount() > 0);
        return a;
    }

    private static SearchResultActivity results(Intent intent) throws Exception {
        // Only the area list is waited for; callers that depend on a certain result count poll for
        // it themselves.
        SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        final ListView streets = r.findViewById(R.id.list2);
        TestSupport.waitFor(() -> streets.getAdapter().getCount() > 0);
        return r;
    }

    private static void atFooter(final ListView list) throws Exception {
        // getCount includes footer rows, so the last index is the loading footer, not a shop.
        list.setSelection(list.getCount() - 1);
        // The test waits until the list reports that footer as visible before it sends a scroll
        // event.
        TestSupport.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
    }

    private static String shopUrl(int id) {
        // These query values match the city and coordinates set in setUp, so the result equals the
        // URLs the app builds.
        return Config.PREFIX + "/?weikepai/shopdetailAPP&shop_id=" + id + "&city_id=6&lon=120.585&lat=31.299";
    }

    private static WebViewActivity shopPage(int id) {
        // Each call builds a new activity, which reads the current login state when it is set up.
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", shopUrl(id))
                .putExtra("title", "商家详情")).setup().get();
    }

    private static void menuError() {
        // ShadowPopupMenu keeps the most recently shown menu, which is the one the iv_menu click
        // just opened.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.error));
    }

    /** The page as the WebView gets it (with the user cookie), and its links made absolute as the WebView hands them on. */
    private static List<String> links(String url, int mid) throws Exception {
        // Only anchors written exactly as <a href="..."> with double quotes are picked up.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\"").matcher(fetch(url, mid));
        List<String> out = new ArrayList<>();
        while (m.find()) out.add(URI.create(url).resolve(m.group(1).replace("&amp;", "&")).toString());
        return out;
    }

    private static String link(String url, int mid, String part) throws Exception {
        // Returns the first link containing part, in page order; if none does, it fails with part
        // as the message.
        for (String l : links(url, mid)) if (l.contains(part)) return l;
        throw new AssertionError(part);
    }

    private static String fetch(String url, int mid) throws Exception {
        URLConnection c = new java.net.URL(url).openConnection();
        // A mid of 0 still sends a cookie, elraRixUserID=0, which the tests use as the logged-out
        // page.
        c.setRequestProperty("Cookie", "elraRixUserID=" + mid);
        try (InputStream in = c.getInputStream()) {
            // The whole body is read as UTF-8, and try-with-resources closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Order 0: nearest first; 1: best rated; 2: dearest; 3: cheapest. */
    private static void assertSorted(ListView list, int order) {
        // Orders 1 and 2 must not rise, so they start from Double.MAX_VALUE; orders 0 and 3 must
        // not fall, so they start from -1.
        double last = order == 1 || order == 2 ? Double.MAX_VALUE : -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows that are not shops, such as the footer, are skipped.
            if (!(list.getAdapter().getItem(i) instanceof Shop)) continue;
            Shop s = (Shop) list.getAdapter().getItem(i);
            String juli = s.getJuli();
            // The distance is turned into metres: "850m" gives 850, and "1.2km" has "km" stripped
            // and gives 1.2 × 1000 = 1200.
            double v = order == 0 ? Double.parseDouble(juli.replaceAll("k?m", "")) * (juli.endsWith("km") ? 1000 : 1)
                    : order == 1 ? s.getScore() : Double.parseDouble(s.getAverage());
            // Equal neighbours pass, and the failing shop's title is the assertion message.
            assertTrue(s.getTitle(), order == 1 || order == 2 ? v <= last : v >= last);
            last = v;
        }
    }

    private static List<String> names(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh through getView with no recycled view, so rows that are
            // off screen are read too.
            View v = list.getAdapter().getView(i, null, list);
            // Grid rows use nav_name and dropdown rows use simple_option, so one helper serves
            // both.
            TextView t = v.findViewById(R.id.nav_name) != null ? v.findViewById(R.id.nav_name) : v.findViewById(R.id.simple_option);
            out.add(t.getText().toString());
        }
        return out;
    }

    private static List<String> titles(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Only Shop items count, so footer or header rows do not add to the size checks.
            if (o instanceof Shop) out.add(((Shop) o).getTitle());
        }
        return out;
    }

    private static List<String> storeShops(String key, Object value) {
        List<String> out = new ArrayList<>();
        // Store matches are limited to city 6, the city the app was set to, because the app lists
        // shops from that city only.
        for (JsonObject s : Backend.store().all("shops", key, value)) {
            if (s.get("city_id").getAsInt() == 6) out.add(s.get("title").getAsString());
        }
        return out;
    }

    private static List<String> sorted(List<String> l) {
        // The list is sorted in place and the same instance is returned.
        Collections.sort(l);
        return l;
    }
}
