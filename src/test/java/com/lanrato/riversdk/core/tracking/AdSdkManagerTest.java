/*
 * Exercises AdSdkManager as the demo game's launch drives it, with AppsFlyer and Firebase replaced
 * by shadows from TrackingTestSupport that record their calls. Each test clears the recorded calls
 * first and drops singleton state afterwards, so every launch starts fresh. The tests cover
 * conversion data passed to the ad channel callback, and how the first-run flag and install time
 * in preferences choose between the install report and an active-day event.
 */
package com.lanrato.riversdk.core.tracking;

import android.content.Context;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.TrackingTestSupport;
import com.lanrato.riversdk.core.share.ShareTestSupport;

import demo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The shadows are applied only to classes Robolectric instruments, so the AppsFlyer and Firebase
 * packages must be listed here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35,
        shadows = {TrackingTestSupport.ShadowAppsFlyerLib.class, TrackingTestSupport.ShadowFirebaseAnalytics.class},
        instrumentedPackages = {"com.appsflyer", "com.google.firebase.analytics"})
public class AdSdkManagerTest {

    private Context context;

    @Before
    public void setUp() {
        TrackingTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Without this, the next test's launch would find the previous test's managers already set
        // up.
        TrackingTestSupport.forgetSingletons();
    }

    @Test
    public void adChannelCallbackGetsTheConversionDataOfAppsFlyer() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareTestSupport.Result result = new ShareTestSupport.Result();
        game.sdk.sqSDKSetAdChannelDataCallback(game, result);
        String devKey = SdkState.getInstance().getConfigMap().getStringData("APPFLYER_KEY");
        // The configured dev key must reach both the AppsFlyer init and start calls that the
        // shadows recorded.
        assertEquals(devKey, TrackingTestSupport.appsFlyerDevKey);
        assertEquals(devKey, TrackingTestSupport.appsFlyerStartKey);

        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        // A Boolean value is expected to arrive in the callback's string map as "true".
        data.put("is_first_launch", true);
        data.put("campaign", "summer");
        TrackingTestSupport.conversionListener.onConversionDataSuccess(data);

        assertEquals(1, (int) result.code);
        assertEquals("Non-organic", result.values.get("af_status"));
        assertEquals("true", result.values.get("is_first_launch"));
        assertEquals("summer", result.values.get("campaign"));

        // The same callback then receives the failure, with code 0 and the reason under msg.
        TrackingTestSupport.conversionListener.onConversionDataFail("no data");
        assertEquals(0, (int) result.code);
        assertEquals("no data", result.values.get("msg"));
    }

    @Test
    public void firstLaunchIsReportedToInstallInfo() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        // The first-run report finishes off the main thread, so the test polls until the flag is
        // stored.
        ShareTestSupport.await(() -> PreferenceUtils.getBoolean(context, AdSdkManager.FIRST_RUN_FLAG, false));
        assertEquals(1, UserInfo.getInstance().getAccountLevel());
    }

    @Test
    public void laterLaunchReportsTheActiveDayToFirebase() {
        PreferenceUtils.putBoolean(context, AdSdkManager.FIRST_RUN_FLAG, true);
        // The install time is set 3 days back, which is 3 * 24 * 3600 * 1000 = 259,200,000 ms. The
        // expected event name activeDays_3 carries that day count.
        PreferenceUtils.putLong(context, AdSdkManager.AD_PLUGIN_TAG, AdSdkManager.KEY_INSTALL_TIME,
                System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);

        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(1, TrackingTestSupport.calls("firebase", "activeDays_3").size());
        // A later launch leaves the account level at 0, while a first launch reaches 1.
        assertEquals(0, UserInfo.getInstance().getAccountLevel());
    }
}
