/*
 * Robolectric tests of the app's start-up. Each test first runs TestEnv.device(), then reads the
 * records list of the UsageStatsTracker instance, where each statistics call appears as one text
 * line such as page_start name or event name page {properties}. The tests check that the
 * manifest's application class starts with its singletons, how StatsTracker renames pages and
 * filters properties, that the legacy UsageStatsProxy reaches the same tracker, and that push
 * registration stores an id and switch states.
 */
package com.meizu.flymelab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.app.push.PushHelper;
import com.meizu.flymelab.stats.StatsTracker;
import com.meizu.statsapp.UsageStatsProxy;
import com.meizu.statsapp.v3.UsageStatsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The start, the statistics and push registration. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private List<String> stats;

    @Before
    public void start() {
        TestEnv.device();
        // The list is taken after setup, so entries recorded during start-up may also be in it;
        // the tests use contains and never check its size.
        stats = UsageStatsTracker.getInstance().records;
    }

    @Test
    public void applicationStartsFromTheManifestAndRunsItsInits() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FlymeLabApplication);
        assertTrue(TestEnv.context() instanceof FlymeLabApplication);
        assertEquals(TestEnv.context(), FlymeLabApplication.getAppContext());
        assertNotNull(StatsTracker.getInstance());
        assertNotNull(PushHelper.getInstance());
    }

    @Test
    public void statsTrackerFormatsPageNamesAndDropsEmptyValues() {
        StatsTracker.getInstance().onPageStart("HomeFragment");
        // Expected below as home, while HomeFragment is expected as home_fragment and DetailsPage
        // as details_page.
        StatsTracker.getInstance().onPageStop("Home_xx");
        Map<String, String> properties = new HashMap<>();
        properties.put("kept", "1");
        // The empty value must not appear in the recorded event; only kept=1 does.
        properties.put("empty", "");
        StatsTracker.getInstance().onEventWithProperties("event_x", "DetailsPage", properties);

        assertTrue(stats.contains("page_start home_fragment"));
        assertTrue(stats.contains("page_end home"));
        assertTrue(stats.contains("event event_x details_page {kept=1}"));
    }

    @Test
    public void legacyProxyForwardsToTheTracker() {
        UsageStatsProxy proxy = UsageStatsProxy.getInstance(TestEnv.context(), false);
        proxy.onPageStart("legacy_page");
        // With no page given, the event is recorded with page null.
        proxy.onEvent("legacy_event", new HashMap<String, String>());

        assertTrue(stats.contains("page_start legacy_page"));
        assertTrue(stats.contains("event legacy_event null {}"));
    }

    @Test
    public void pushHelperRegistersAndSwitchesPush() {
        Context context = TestEnv.context();
        SharedPreferences push = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        // Lets queued work run so that registration can finish before the checks.
        TestEnv.run(100);

        assertNotNull(PushManager.getPushId(context));
        assertEquals(false, push.getBoolean("switch_0", true));
        assertEquals(true, push.getBoolean("switch_1", false));
        // the registration reached the app's push receiver, which handed the id to the update service
        assertEquals(PushManager.getPushId(context),
                context.getSharedPreferences("update_stand_in", Context.MODE_PRIVATE).getString("push_id", null));
    }
}
