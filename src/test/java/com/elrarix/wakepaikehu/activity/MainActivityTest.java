/*
 * Robolectric tests of the main screen, run against the backend replacement that setUp starts.
 * They cover three things: the home tab filling from HTTP data, the bottom tabs switching
 * fragments looked up by tag, and the no-network view giving way to the normal layout once a
 * connection appears. Each test builds its own MainActivity. Where data arrives over HTTP, the
 * test waits on the main looper, because the app's callbacks are delivered there.
 */
package com.elrarix.wakepaikehu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashSet;
import java.util.Set;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, but it starts a server only when nothing answers on the port
        // yet, so only the first test in the JVM pays for it.
        TestSupport.startBackend();
    }

    @Test
    public void startShowsHomeTabFromBackend() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView like = activity.findViewById(R.id.like_list);
        final ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
        // waitFor keeps idling the main looper for up to 10 s. The list adapter and the flipper
        // only fill once the backend's replies have been handled on that looper.
        TestSupport.waitFor(() -> like.getAdapter() != null && like.getAdapter().getCount() > 0
                && flipper.getChildCount() > 0);

        assertEquals("苏州市", ((TextView) activity.findViewById(R.id.area_name)).getText().toString());
        // The banner's ViewPager is taken as the first child of the banner layout, so a view
        // inserted before it in that layout breaks this cast.
        ViewPager banner = (ViewPager) ((android.view.ViewGroup) activity.findViewById(R.id.bannerlayout)).getChildAt(0);
        assertTrue(banner.getAdapter().getCount() > 0);
        assertTrue(((GridView) activity.findViewById(R.id.navigation)).getAdapter().getCount() > 1);
        Set<String> guides = new HashSet<>();
        // A set is used because the test only checks that the shown headline is one of the city_id
        // 6 guides, not which one or in what order.
        for (JsonObject g : Backend.store().all("guides", "city_id", 6)) guides.add(g.get("title").getAsString());
        assertTrue(guides.contains(((TextView) flipper.getChildAt(0).findViewById(R.id.tv_text_1)).getText().toString()));
        Set<String> shops = new HashSet<>();
        for (JsonObject s : Backend.store().all("shops", "city_id", 6)) shops.add(s.get("title").getAsString());
        // getChildAt(0) needs the list to have laid out at least one row. The message argument
        // shows the unexpected name on failure.
        TextView firstName = like.getChildAt(0).findViewById(R.id.shop_name);
        assertTrue(firstName.getText().toString(), shops.contains(firstName.getText().toString()));
    }

    @Test
    public void bottomTabsSwitchPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After setup() the home fragment must already be the visible one.
        assertTrue(fragment(activity, "home").isVisible());

        activity.findViewById(R.id.classity_lin).performClick();
        TestSupport.settle(100);
        assertTrue(fragment(activity, "nearby").isVisible());
        assertFalse(fragment(activity, "home").isVisible());

        activity.findViewById(R.id.getin_lin).performClick();
        TestSupport.settle(100);
        assertTrue(fragment(activity, "order").isVisible());

        activity.findViewById(R.id.mine_lin).performClick();
        TestSupport.settle(100);
        Fragment mine = fragment(activity, "mine");
        assertTrue(mine.isVisible());
        assertEquals(View.GONE, mine.getView().findViewById(R.id.fragmeent_text).getVisibility());
        // This test logs no user in, and the tap is expected to start LoginActivity.
        mine.getView().findViewById(R.id.mine_follow_shop).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Coming back to the order tab must reuse the fragment added earlier. The count below
        // fails if a second fragment with the "order" tag was added.
        activity.findViewById(R.id.getin_lin).performClick();
        TestSupport.settle(100);
        int orders = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if ("order".equals(f.getTag())) orders++;
        assertEquals(1, orders);
        assertTrue(fragment(activity, "order").isVisible());
    }

    @Test
    public void noNetworkViewReloadsOnceConnected() throws Exception {
        // The controller is built without setup() so that connectivity can be faked before the
        // activity's create step checks it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and wifi are marked disconnected, so neither network type lets the main
        // layout show.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity activity = controller.setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNetwork).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_normal).getVisibility());

        // Reloading while still disconnected must leave the no-network view in place.
        activity.findViewById(R.id.btn_reload).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNetwork).getVisibility());

        // Only wifi is switched to connected. That is enough for the next reload to bring back the
        // normal layout and the home tab.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.btn_reload).performClick();
        // Lets the work posted by the reload run before the views are checked.
        TestSupport.settle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.noNetwork).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_normal).getVisibility());
        assertTrue(fragment(activity, "home").isVisible());
    }

    /**
     * FragmentManager returns null for a tag that has not been added, so the callers' isVisible()
     * would throw instead of failing an assertion.
     */
    private static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
