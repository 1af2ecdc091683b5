/*
 * Robolectric tests for the Home and Nearby tabs and for the city, star shop, guide and position
 * screens, run against the local backend. They click real views and assert on the intents each
 * click starts or on the results the screen returns. Expected counts and ids come straight from
 * Backend.store(). home() blocks until all three asynchronous Home loads have arrived, so later
 * clicks land on filled views. Tests that edit shared store records put the original values back
 * in a finally block, so that later tests see the unchanged data.
 */
package com.elrarix.wakepaikehu;

import static com.elrarix.wakepaikehu.TestSupport.app;
import static com.elrarix.wakepaikehu.TestSupport.click;
import static com.elrarix.wakepaikehu.TestSupport.drag;
import static com.elrarix.wakepaikehu.TestSupport.idleFor;
import static com.elrarix.wakepaikehu.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elrarix.wakepaikehu.activity.ChooseCityActivity;
import com.elrarix.wakepaikehu.activity.GetPositioningActivity;
import com.elrarix.wakepaikehu.activity.LoginActivity;
import com.elrarix.wakepaikehu.activity.MainActivity;
import com.elrarix.wakepaikehu.activity.MoreRecommendedActivity;
import com.elrarix.wakepaikehu.activity.MyReferralsActivity;
import com.elrarix.wakepaikehu.activity.RechargePageActivity;
import com.elrarix.wakepaikehu.activity.SearchActivity;
import com.elrarix.wakepaikehu.activity.SecondActivity;
import com.elrarix.wakepaikehu.activity.ShareActivity;
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.ShopIntoActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.StarActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.StrategyActivity;
import com.elrarix.wakepaikehu.bean.Shop;
import com.elrarix.wakepaikehu.service.LocationService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import backend.Backend;

/** The Home tab, choosing a city, star shops, guides, the Nearby tab and picking a position. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Runs before every test, so each screen starts with the backend reachable and the runtime
     * permissions already granted.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.grantPermissions();
    }

    /** MainActivity on its Home tab, once banner, headlines and shops have come. */
    private static MainActivity home(Intent intent) throws Exception {
        // Convenience overload for callers that only have an intent; the controller overload does
        // the waiting.
        return home(Robolectric.buildActivity(MainActivity.class, intent));
    }

    /**
     * The overload that takes a controller lets a test keep the controller and later drive pause,
     * stop and restart on the same activity.
     */
    private static MainActivity home(ActivityController<MainActivity> screen) throws Exception {
        final MainActivity a = screen.setup().get();
        final ListView like = a.findViewById(R.id.like_list);
        final ViewFlipper flipper = a.findViewById(R.id.viewFlipper);
        // The wait needs all three because banner, headlines and shop list arrive separately;
        // checking only one of them would let a test click an empty pager or flipper.
        TestSupport.waitFor(() -> like.getCount() > 0 && flipper.getChildCount() > 0 && banner(a).getAdapter() != null);
        return a;
    }

    private static ViewPager banner(Activity a) {
        // The banner pager is taken as the first child of bannerlayout, so changing the child
        // order in that container breaks this cast.
        return (ViewPager) ((ViewGroup) a.findViewById(R.id.bannerlayout)).getChildAt(0);
    }

    @Test
    public void homeTabClicksOpenTheirPages() throws Exception {
        MainActivity a = home(new Intent());
        // City id 6 is the id the app holds at start without any city being chosen in this test.
        assertEquals(6, app().getCityid());

        banner(a).getChildAt(0).performClick();
        Intent web = next(a, WebViewActivity.class);
        assertTrue(web.getStringExtra("url").endsWith("/?weikepai/shopdetailAPP&shop_id=1"));
        ((View) banner(a).getAdapter().instantiateItem(banner(a), 2)).performClick();
        assertNull("a banner without web address opens nothing", shadowOf(a).getNextStartedActivity());

        GridView grid = a.findViewById(R.id.navigation);
        // The first grid cell maps to type_id 1, while the last cell opens the all-categories web
        // page instead of a category list.
        click(grid, 0);
        assertEquals(1, next(a, SecondActivity.class).getIntExtra("type_id", 0));
        click(grid, grid.getCount() - 1);
        assertEquals("全部分类", next(a, WebViewActivity.class).getStringExtra("title"));

        ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getChildAt(0).performClick();
        // The headline flipper passes the current city id, here 6, to the guides screen.
        assertEquals(6, next(a, StrategyActivity.class).getIntExtra("cityId", 0));

        ListView like = a.findViewById(R.id.like_list);
        click(like, 0);
        // The id is read from the adapter, so the URL check follows whichever shop comes first
        // instead of a fixed id.
        int first = ((Shop) like.getItemAtPosition(0)).getId();
        assertTrue(next(a, WebViewActivity.class).getStringExtra("url").contains("shopdetailAPP&shop_id=" + first + "&city_id=6"));

        a.findViewById(R.id.rl_title).performClick();
        next(a, SearchActivity.class);
        a.findViewById(R.id.adress_dingwei).performClick();
        // The location header sends the current city name, not its id, to the city chooser.
        assertEquals("苏州市", next(a, ChooseCityActivity.class).getStringExtra("name"));
    }

    @Test
    public void homeRefreshAndLoadMoreAppendPagesTillNoMore() throws Exception {
        // deepCopy keeps shop 2 unchanged in the store, and the new id 9002 and title let the
        // refreshed list identify the extra shop.
        JsonObject extra = Backend.store().find("shops", "id", 2).deepCopy();
        extra.addProperty("id", 9002);
        extra.addProperty("title", "新开的店");
        extra.addProperty("rate", "5.0");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = home(screen);
        ListView like = a.findViewById(R.id.like_list);
        View refresh = a.findViewById(R.id.smart_refresh);
        View scroll = a.findViewById(R.id.nested_scroll_view);
        // The first page holds 10 shops.
        assertEquals(10, like.getCount());
        // The extra shop is added only after the first load, so only the pull-to-refresh below can
        // bring it in.
        Backend.store().list("shops").add(extra);
        try {
            // A positive drag pulls the list down to refresh; the negative drags later pull up to
            // load the next page.
            drag(refresh, 400);
            idleFor(1600);
            TestSupport.waitFor(() -> "新开的店".equals(((Shop) like.getItemAtPosition(0)).getTitle()));
            // The count stays 10 after refresh: page one is replaced, not appended to, so the new
            // shop sits at the top and one older shop moves to page two.
            assertEquals(10, like.getCount());
            // Taking the activity through stop and restart means the load-more steps that follow
            // run on a screen that has returned from the background.
            screen.pause().stop().restart().start().resume();

            idleFor(1000);
            // The offset is far beyond the content height, and scrollTo clamps it, so the view
            // ends up at the bottom where pulling up loads more.
            scroll.scrollTo(0, 100000);
            drag(refresh, -400);
            // With 11 shops in the store, page two adds exactly one row.
            TestSupport.waitFor(() -> like.getCount() == 11);

            idleFor(1100);
            scroll.scrollTo(0, 100000);
            drag(refresh, -400);
            // A third pull finds nothing left, so the only sign is the toast, and the count must
            // stay at 11.
            TestSupport.waitFor(() -> "已无更多".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals(11, like.getCount());
        } finally {
            // This removes the last entry, which is the extra shop as long as nothing else was
            // appended to the list during the test.
            Backend.store().list("shops").remove(Backend.store().list("shops").size() - 1);
        }
    }

    @Test
    public void tilesOpenTheirPagesAndAskForLoginWhenNeeded() throws Exception {
        MainActivity a = home(new Intent());
        // The star tile passes both the city id and the latitude string along to StarActivity.
        a.findViewById(R.id.rl_star_shop).performClick();
        Intent star = next(a, StarActivity.class);
        assertEquals(6, star.getIntExtra("cityid", 0));
        assertEquals("31.260562", star.getStringExtra("lat"));
        a.findViewById(R.id.rl_shop_into).performClick();
        next(a, ShopIntoActivity.class);
        // While nobody is logged in, each of these three tiles opens LoginActivity instead of its
        // own screen.
        for (int tile : new int[]{R.id.rl_play_vip, R.id.rl_my_team, R.id.rl_share}) {
            a.findViewById(tile).performClick();
            next(a, LoginActivity.class);
        }

        // A fresh Home screen is built after login, so the tiles read the new logged-in state.
        TestSupport.loginNewUser("abc123");
        final MainActivity in = home(new Intent());
        in.findViewById(R.id.rl_play_vip).performClick();
        // The VIP tile starts its screen only after an asynchronous step, so the test waits
        // instead of reading the next intent at once.
        TestSupport.waitFor(() -> shadowOf(in).peekNextStartedActivity() != null);
        // A user who has just registered carries shop id "0" to the recharge page.
        assertEquals("0", next(in, RechargePageActivity.class).getStringExtra("shopid"));
        in.findViewById(R.id.rl_my_team).performClick();
        next(in, MyReferralsActivity.class);
        in.findViewById(R.id.rl_share).performClick();
        next(in, ShareActivity.class);
    }

    @Test
    public void choosingACityStoresItAndHomeShowsThatCity() throws Exception {
        app().setCity("苏州市");
        Intent pick = new Intent(app(), ChooseCityActivity.class).putExtra("name", "苏州市");
        // The chooser is opened with the same city in the extra and on the application, so the
        // header row shows it.
        final ChooseCityActivity c = Robolectric.buildActivity(ChooseCityActivity.class, pick).setup().get();
        assertEquals("苏州市", ((TextView) c.findViewById(R.id.city_name)).getText().toString());
        final ExpandableListView list = c.findViewById(R.id.city_list);
        // More than one child is needed because row 0 is the H group header, and the first city
        // row is the second child.
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null && list.getChildCount() > 1);
        // groups by initial: H (杭州市), S (苏州市, 上海市); every group open
        assertEquals("杭州市", ((TextView) list.getChildAt(1).findViewById(R.id.city_child_name)).getText().toString());
        // Position 1 is the first city row, Hangzhou, under the H header.
        click(list, 1);
        TestSupport.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        // Choosing a city writes its coordinates to the application before MainActivity is
        // started.
        assertEquals("30.274", app().getLatitude());
        assertEquals("120.155", app().getLontitude());
        Intent back = next(c, MainActivity.class);
        assertEquals("杭州市", back.getStringExtra("name"));
        // FLAG_ACTIVITY_CLEAR_TOP returns to the MainActivity already on the back stack instead of
        // stacking a new one on top of the chooser.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The application's city id follows the choice, changing from 6 to 10.
        assertEquals(10, app().getCityid());

        MainActivity a = home(back);
        assertEquals("杭州市", ((TextView) a.findViewById(R.id.area_name)).getText().toString());
        ListView like = a.findViewById(R.id.like_list);
        // Hangzhou has one shop and one banner in the store, so both lists hold one item.
        assertEquals(1, like.getCount());
        assertEquals("西湖茶餐厅", ((TextView) like.getChildAt(0).findViewById(R.id.shop_name)).getText().toString());
        assertEquals(1, banner(a).getAdapter().getCount());
    }

    @Test
    public void currentCityRowReturnsItUnchanged() throws Exception {
        app().setCity("苏州市");
        app().setCityid(6);
        ChooseCityActivity c = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        // Tapping the current-city header sends back the same name without changing the stored id
        // 6, and it closes the chooser.
        c.findViewById(R.id.city_name).performClick();
        assertEquals("苏州市", next(c, MainActivity.class).getStringExtra("name"));
        assertEquals(6, app().getCityid());
        assertTrue(c.isFinishing());
    }

    @Test
    public void cityWithoutServiceShowsServerMessage() throws Exception {
        // A city the backend does not serve makes the server send a message that the screen shows
        // as a toast; the list stays empty and the city id becomes 0.
        app().setCity("南京市");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> "当前城市暂未开通服务".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((ListView) a.findViewById(R.id.like_list)).getCount());
        assertEquals(0, app().getCityid());
    }

    @Test
    public void starShopsListAndOpenDetail() throws Exception {
        Intent intent = new Intent(app(), StarActivity.class).putExtra("cityid", 6)
                .putExtra("lon", "120.739846").putExtra("lat", "31.260562");
        // Removing label index 1 from shop 3 and every label from shop 6 sets up star rows that
        // have no second tag.
        JsonObject three = Backend.store().find("shops", "id", 3), six = Backend.store().find("shops", "id", 6);
        JsonElement parking = three.getAsJsonArray("label").remove(1), labels = six.remove("label");
        StarActivity s = Robolectric.buildActivity(StarActivity.class, intent).setup().get();
        final RecyclerView rv = s.findViewById(R.id.rv_star);
        try {
            // The labels are put back as soon as the first load has arrived, or after a timeout,
            // so the screen still received the changed data while other tests see the original
            // store.
            TestSupport.waitFor(() -> rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0);
        } finally {
            three.getAsJsonArray("label").add(parking);
            six.add("label", labels);
        }
        // The count comes from the store's star shops (star = 1), so adding a star shop changes
        // the expected number.
        assertEquals(Backend.store().all("shops", "star", 1).size(), rv.getAdapter().getItemCount());
        assertEquals("霸王单", ((TextView) s.findViewById(R.id.a_title)).getText().toString());
        assertEquals("蜀香火锅(园区店)", ((TextView) rv.getChildAt(0).findViewById(R.id.shop_name)).getText().toString());
        rv.getChildAt(0).performClick();
        assertTrue(next(s, WebViewActivity.class).getStringExtra("url")
                .endsWith("/?weikepai/shopdetailAPP&shop_id=1&city_id=6&lon=120.739846&lat=31.260562"));
        // Re-binding every later position into the holder that first showed shop 1 checks that
        // each of those rows hides the second tag even in a reused holder.
        RecyclerView.ViewHolder row = rv.getChildViewHolder(rv.getChildAt(0));
        for (int i = 1; i < rv.getAdapter().getItemCount(); i++) {
            rv.getAdapter().onBindViewHolder(row, i);
            assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_tag_2).getVisibility());
        }
    }

    @Test
    public void cityGuidesAndFeaturedListOpenArticles() throws Exception {
        Intent intent = new Intent(app(), StrategyActivity.class).putExtra("cityId", 6);
        StrategyActivity s = Robolectric.buildActivity(StrategyActivity.class, intent).setup().get();
        final ListView lv = s.findViewById(R.id.lv_strategy);
        TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        // The expected size is the number of guides with city_id 6 in the store.
        assertEquals(Backend.store().all("guides", "city_id", 6).size(), lv.getCount());
        assertEquals("园区火锅地图：吃辣不排队", ((TextView) lv.getChildAt(0).findViewById(R.id.strategy_title)).getText().toString());
        // Row position 1 is guide id 2; each guide opens its own details URL.
        click(lv, 1);
        assertEquals("http://strategy.example/?weikepai/details&id=2", next(s, WebViewActivity.class).getStringExtra("url"));

        MoreRecommendedActivity m = Robolectric.buildActivity(MoreRecommendedActivity.class).setup().get();
        final ListView more = m.findViewById(R.id.strategylist);
        TestSupport.waitFor(() -> more.getCount() > 0 && more.getChildCount() > 0);
        // The featured list is expected to hold as many entries as the guide list for city 6.
        assertEquals(lv.getCount(), more.getCount());
        click(more, 0);
        assertEquals("http://shop.example/?weikepai/details&id=1", next(m, WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void nearbyTabListsNearestFirst() throws Exception {
        MainActivity a = home(new Intent());
        // classity_lin switches MainActivity to the Nearby tab; the short settle lets that tab
        // start its load.
        a.findViewById(R.id.classity_lin).performClick();
        TestSupport.settle(50);
        final ListView list = a.findViewById(R.id.nearby_list);
        TestSupport.waitFor(() -> list.getCount() > 0 && list.getChildCount() > 0);
        // The titles at positions 0 to 2 give the order by distance from the current position,
        // with shop 8 nearest.
        assertEquals(10, list.getCount());
        assertEquals("小美甲", ((TextView) list.getChildAt(0).findViewById(R.id.shop_name)).getText().toString());
        assertEquals("欢唱KTV", ((Shop) list.getItemAtPosition(1)).getTitle());
        assertEquals("蜀香火锅(园区店)", ((Shop) list.getItemAtPosition(2)).getTitle());
        click(list, 0);
        assertTrue(next(a, WebViewActivity.class).getStringExtra("url").contains("shopdetailAPP&shop_id=8&city_id=6"));
    }

    @Test
    public void nearbyShopWithoutLabelsShowsNoTagsInARecycledRow() throws Exception {
        JsonObject shop = Backend.store().find("shops", "id", 1);
        // Shop 1 loses its label array for this test only and gets it back in finally.
        JsonElement label = shop.remove("label");
        try {
            MainActivity a = home(new Intent());
            a.findViewById(R.id.classity_lin).performClick();
            TestSupport.settle(50);
            final ListView list = a.findViewById(R.id.nearby_list);
            TestSupport.waitFor(() -> list.getCount() > 2);
            // A row built fresh for position 1 shows its tag cloud; that same view reused for
            // position 2, which holds the shop whose label array was removed, must hide the cloud.
            View row = list.getAdapter().getView(1, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_tag_cloud_view).getVisibility());
            row = list.getAdapter().getView(2, row, list);
            assertEquals(View.GONE, row.findViewById(R.id.ll_tag_cloud_view).getVisibility());
        } finally {
            shop.add("label", label);
        }
    }

    @Test
    public void pickPositionBySearchOrCurrentStreet() throws Exception {
        app().setCity("苏州市");
        GetPositioningActivity g = Robolectric.buildActivity(GetPositioningActivity.class).setup().get();
        final ListView list = g.findViewById(R.id.get_location_list);
        ((TextView) g.findViewById(R.id.search_text)).setText("拙政");
        TestSupport.waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
        click(list, 0);
        // A searched place comes back with result code 1 and make "2"; the current-street path
        // further down returns make "1".
        assertEquals(1, shadowOf(g).getResultCode());
        Intent r = shadowOf(g).getResultIntent();
        assertEquals("拙政园", r.getStringExtra("text"));
        assertEquals("31.3239", r.getStringExtra("latitude"));
        assertEquals("120.6288", r.getStringExtra("lontitude"));
        assertEquals("2", r.getStringExtra("make"));

        GetPositioningActivity none = Robolectric.buildActivity(GetPositioningActivity.class).setup().get();
        ((TextView) none.findViewById(R.id.search_text)).setText("不存在的地方");
        TestSupport.waitFor(() -> "抱歉，未找到结果".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // With no location fix yet, the current-street entry shows the failure toast, still
        // returns make "1" and closes the screen.
        none.findViewById(R.id.get_location_text).performClick();
        assertEquals("获取定位失败，请检查定位权限", ShadowToast.getTextOfLatestToast());
        assertEquals("1", shadowOf(none).getResultIntent().getStringExtra("make"));
        assertTrue(none.isFinishing());
        ActivityController<GetPositioningActivity> closed = Robolectric.buildActivity(GetPositioningActivity.class).setup();
        ((TextView) closed.get().findViewById(R.id.search_text)).setText("不存在的地方");
        // The toast count is taken before destroy, so a search answer arriving after the screen
        // closes would show up as an extra toast.
        int toasts = ShadowToast.shownToastCount();
        closed.pause().stop().destroy();
        TestSupport.settle(100);
        assertEquals("a closed screen gets no search answer", toasts, ShadowToast.shownToastCount());

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GetPositioningActivity here = Robolectric.buildActivity(GetPositioningActivity.class).setup().get();
        Address street = new Address(Locale.CHINA);
        street.setThoroughfare("干将东路");
        // Reflection reaches the LocationService's Geocoder so that its shadow returns the
        // prepared street for any reverse lookup.
        Field service = GetPositioningActivity.class.getDeclaredField("locationService");
        service.setAccessible(true);
        Field geocoder = LocationService.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(service.get(here))).setFromLocation(Collections.singletonList(street));
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(31.3);
        position.setLongitude(120.6);
        // Location access is granted and the screen is built before the simulated fix is sent, so
        // the screen's listener receives it and stores the street on the application.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
        TestSupport.waitFor(() -> app().getStreet() != null);
        here.findViewById(R.id.get_location_text).performClick();
        assertEquals("干将东路", shadowOf(here).getResultIntent().getStringExtra("text"));
    }
}
