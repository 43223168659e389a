/*
 * Checks the ad hub's rules: each test installs a configuration list with upAdConfig, then calls
 * showAD, fetchAdUtil or an AdCache and records the listener callbacks in a Recorder. The config
 * helper builds each position id as "900" plus the position, so position 1 becomes "9001" and
 * position 5 becomes "9005"; the statistics checks look for exactly those ids. Statistics go to
 * the class-wide backend's pvuv table, which tests poll with waitFor because the requests arrive
 * asynchronously.
 */
package com.renmelio.common.fastread.doudou.common.business.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.StreamSupport;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/**
 * The ad hub's rules: which configuration a position shows, and what fetchAdUtil reports. The
 * Toutiao stand-in answers every load with a placeholder ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
    /**
     * Shared by every test in the class, so statistics rows from earlier tests remain in pvuv.
     */
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    private static ADConfigBean config(String position, String adType, String isClose) {
        ADConfigBean bean = new ADConfigBean();
        bean.ad_position = position;
        bean.ad_type = adType;
        bean.is_close = isClose;
        // For example, position "38" gets the id "90038".
        bean.ad_position_id = "900" + position;
        return bean;
    }

    /** Records what an ad request reports. */
    private static class Recorder implements BaseAdListener {
        /**
         * Callback names in arrival order; shown keeps the last view reported as loaded.
         */
        final List<String> events = new ArrayList<>();
        View shown;

        @Override public void onBackAd(Object ad) { events.add("back"); }
        @Override public void onAdClicked() { events.add("clicked"); }
        @Override public void onADClosed() { events.add("closed"); }
        @Override public void onAdLoadSucceeded(View view) { events.add("succeeded"); shown = view; }
        @Override public void onAdLoadFailed() { events.add("failed"); }
    }

    @Test
    public void showAdSkipsMsyAndApiTypesAndClosedPositions() {
        // Position 1 lists type 1 and then type 9, position 2 has only type 2, and position 3
        // lists a closed type 9 and then an open type 6.
        ADConfigs.upAdConfig(Arrays.asList(
                config("1", "1", "0"), config("1", "9", "0"),
                config("2", "2", "0"),
                config("3", "9", "1"), config("3", "6", "0")));

        // The type 1 entry is passed over and the type 9 entry is used.
        assertEquals("9", ADConfigs.showAD("1").ad_type);
        // A position whose only entry is type 2 gets no configuration.
        assertNull(ADConfigs.showAD("2"));
        // the first usable entry of a position decides: closed means no ad
        assertNull(ADConfigs.showAD("3"));
        // A position missing from the list also gives null.
        assertNull(ADConfigs.showAD("4"));
    }

    @Test
    public void fetchAdUtilReportsFailureForAnUnconfiguredPositionAndShowsAndCountsAConfiguredOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADConfigs.upAdConfig(Arrays.asList(config("1", "9", "0")));

        Recorder none = new Recorder();
        // Position 36 has no configuration, and the failure is reported before the looper runs, as
        // the only event.
        AdUtils.fetchAdUtil(activity, new FrameLayout(activity), null, 36, 0, 0, none);
        assertEquals(Arrays.asList("failed"), none.events);

        FrameLayout container = new FrameLayout(activity);
        Recorder splash = new Recorder();
        AdUtils.fetchAdUtil(activity, container, null, 1, 0, 0, splash);
        // Idling the main looper lets the posted load callbacks run before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(splash.events.contains("succeeded"));
        // The loaded ad view is added to the container as its single child.
        assertEquals(1, container.getChildCount());
        // the show reaches the statistics host (the backend stand-in)
        JsonObject show = new JsonParser().parse("{\"type\":\"ad_show\",\"ad_position_id\":\"9001\"}").getAsJsonObject();
        // The pvuv table is parsed as a JSON array, and a record matches when it holds every key
        // and value of the expected object; extra fields are allowed.
        waitFor(() -> StreamSupport.stream(new JsonParser().parse(backend.table("pvuv")).getAsJsonArray().spliterator(), false)
                .anyMatch(e -> e.getAsJsonObject().entrySet().containsAll(show.entrySet())));
    }

    @Test
    public void anAdTypeWithoutRendererFallsBackToTheSecondTypeThenFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADConfigBean withSecond = config("38", "5", "0");
        // Position 38 is type 5 with a second type 9 under id 9038; position 10 is type 5 with no
        // second type.
        withSecond.second_ad_type = "9";
        withSecond.second_ad_position_id = "9038";
        ADConfigs.upAdConfig(Arrays.asList(withSecond, config("10", "5", "0")));

        FrameLayout container = new FrameLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        Recorder fallback = new Recorder();
        AdUtils.fetchAdUtil(activity, container, null, 38, 3, 0, fallback);
        ShadowLooper.idleMainLooper();
        assertTrue(fallback.events.contains("succeeded"));
        assertEquals(1, container.getChildCount());

        Recorder failed = new Recorder();
        // Position 10 has no second type to fall back to, so the failure is reported at once, even
        // with a null container.
        AdUtils.fetchAdUtil(activity, null, null, 10, 4, 0, failed);
        assertEquals(Arrays.asList("failed"), failed.events);
    }

    @Test
    public void aPreloadThatLoadsAfterDestroyAllAdStartsNoNewLoad() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADConfigs.upAdConfig(Arrays.asList(config("5", "9", "0")));
        // A one-element array so the lambda can change the count.
        int[] cached = {0};
        AdCache cache = new AdCache(activity, 5, 1, () -> {
            cached[0]++;
            return Unit.INSTANCE;
        });
        // All ads are destroyed right after the cache is built, before the main looper has run any
        // load result.
        cache.destroyAllAd();
        ShadowLooper.idleMainLooper();
        // The callback never ran, so no load result reached the cache after the destroy.
        assertEquals(0, cached[0]);
        // the one load's request statistic has reached the backend, so none is left in flight
        waitFor(() -> backend.table("pvuv").contains("9005"));
    }
}
