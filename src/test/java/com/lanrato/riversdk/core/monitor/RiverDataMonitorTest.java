package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.TrackingTestSupport.Call;
import com.lanrato.riversdk.core.view.SDKProgressDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35,
        shadows = {TrackingTestSupport.ShadowAppsFlyerLib.class, TrackingTestSupport.ShadowFirebaseAnalytics.class},
        instrumentedPackages = {"com.appsflyer", "com.google.firebase.analytics"})
public class RiverDataMonitorTest {

    private Context context;
    private RiverDataMonitor monitor;

    @Before
    public void setUp() {
        TrackingTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        monitor = RiverDataMonitor.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        TrackingTestSupport.forgetSingletons();
    }

    private static JSONObject json(Call call, String key) throws Exception {
        return new JSONObject((String) call.values.get(key));
    }

    @Test
    public void gameEventReachesAppsFlyerAndFirebase() {
        monitor.trackGameEvent("level_up", "level", "5");

        List<Call> appsFlyer = TrackingTestSupport.calls("appsflyer", "level_up");
        assertEquals(1, appsFlyer.size());
        assertEquals("5", appsFlyer.get(0).values.get("level"));
        List<Call> firebase = TrackingTestSupport.calls("firebase", "level");
        assertEquals(1, firebase.size());
        assertEquals("5", firebase.get(0).values.get("level"));
        assertTrue(monitor.hasReportedEvent("level_up"));
        assertTrue(monitor.hasReportedEvent("level"));
    }

    @Test
    public void singleConditionsFireTheirReportEvent() {
        RemoteConfigManager.getInstance().saveConditionEvent(context, "{\"isWork\":\"1\",\"single\":["
                + "{\"eventName\":\"stage\",\"repeat\":\"0\",\"condition\":\"3\",\"reportName\":\"stage_3_once\"},"
                + "{\"eventName\":\"stage\",\"repeat\":\"1\",\"condition\":\"4\",\"reportName\":\"stage_4_each\"},"
                + "{\"eventName\":\"stage\",\"repeat\":\"0\",\"condition\":\"stage_3_once\",\"reportName\":\"after_stage_3\"}]}");

        monitor.trackGameEvent("progress", "stage", "2");
        assertEquals(0, TrackingTestSupport.calls("firebase", "stage_3_once").size());
        assertEquals(0, TrackingTestSupport.calls("firebase", "after_stage_3").size());

        monitor.trackGameEvent("progress", "stage", "5");
        monitor.trackGameEvent("progress", "stage", "6");
        // not repeated: once; repeated: every time the value reaches the condition
        assertEquals(1, TrackingTestSupport.calls("firebase", "stage_3_once").size());
        assertEquals(2, TrackingTestSupport.calls("firebase", "stage_4_each").size());
        // a condition naming an event fires once that event has been reported
        assertEquals(1, TrackingTestSupport.calls("firebase", "after_stage_3").size());
        assertTrue(monitor.hasReportedEvent("stage_3_once"));
    }

    @Test
    public void multiConditionFiresWhenAllEventsWereReported() {
        RemoteConfigManager.getInstance().saveConditionEvent(context, "{\"isWork\":\"1\",\"multi\":["
                + "{\"conditions\":[\"tutorial_done\",\"guild_joined\"],\"reportName\":\"engaged_player\"}]}");

        monitor.trackGameEvent("game", "tutorial_done", "1");
        assertEquals(0, TrackingTestSupport.calls("firebase", "engaged_player").size());

        monitor.trackGameEvent("game", "guild_joined", "1");
        monitor.trackGameEvent("game", "guild_joined", "1");
        assertEquals(1, TrackingTestSupport.calls("firebase", "engaged_player").size());
    }

    @Test
    public void conditionsAreIgnoredWhenSwitchedOff() {
        RemoteConfigManager.getInstance().saveConditionEvent(context, "{\"isWork\":\"0\",\"single\":["
                + "{\"eventName\":\"coins\",\"repeat\":\"1\",\"condition\":\"1\",\"reportName\":\"coins_spent\"}]}");

        monitor.trackGameEvent("economy", "coins", "10");

        assertEquals(0, TrackingTestSupport.calls("firebase", "coins_spent").size());
    }

    @Test
    public void nDollarsReportsOneEventPerBaseAmountUpToOneHundred() throws Exception {
        RemoteConfigManager.getInstance().saveConditionEvent(context,
                "{\"isWork\":\"1\",\"dollar\":{\"isWork\":\"1\",\"base\":\"2\"}}");
        monitor.trackNDollars(5f);
        // ceil(5 / 2) = 3
        assertEquals(3, TrackingTestSupport.await("firebase", "one_dollar", 3).size());

        TrackingTestSupport.reset();
        RemoteConfigManager.getInstance().saveConditionEvent(context,
                "{\"isWork\":\"1\",\"dollar\":{\"isWork\":\"1\",\"base\":\"1\"}}");
        monitor.trackNDollars(250f);
        TrackingTestSupport.await("firebase", "one_dollar", 100);
        TrackingTestSupport.settle();
        assertEquals(100, TrackingTestSupport.calls("firebase", "one_dollar").size());

        TrackingTestSupport.reset();
        RemoteConfigManager.getInstance().saveConditionEvent(context,
                "{\"isWork\":\"1\",\"dollar\":{\"isWork\":\"0\",\"base\":\"1\"}}");
        monitor.trackNDollars(3f);
        TrackingTestSupport.settle();
        assertEquals(0, TrackingTestSupport.calls("firebase", "one_dollar").size());
    }

    @Test
    public void failureAndFunctionEventsGoToAppsFlyerWithPublicParams() throws Exception {
        monitor.trackLoginFailed(UserType.NORMAL_TYPE, 10002, "wrong \"password\"\nretry");
        monitor.trackCallLogin("facebook");

        List<Call> failed = TrackingTestSupport.calls("appsflyer", "custom_sdk_failed");
        assertEquals(1, failed.size());
        JSONObject login = json(failed.get(0), "login");
        assertEquals("10002", login.getString("errorCode"));
        assertEquals("wrong  password  retry", login.getString("msg"));
        assertEquals("android", login.getString("devicePlate"));

        List<Call> func = TrackingTestSupport.calls("appsflyer", "custom_sdk_func");
        assertEquals(1, func.size());
        assertEquals("facebook", json(func.get(0), "call_login").getString("type"));
        assertTrue(monitor.hasReportedEvent("custom_sdk_func"));
    }

    @Test
    public void viewClicksWithin500MsCountOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        button.setText("OK");
        activity.setContentView(button);

        monitor.trackViewClick(activity, button);
        monitor.trackViewClick(activity, button);
        assertEquals(1, viewClicks());
        Thread.sleep(600);
        monitor.trackViewClick(activity, button);
        assertEquals(2, viewClicks());
    }

    private static int viewClicks() throws Exception {

        List<Call> clicks = TrackingTestSupport.calls("appsflyer", "custom_sdk_ui");
        int viewClicks = 0;
        for (Call call : clicks) {
            if (call.values.containsKey("Activity") && json(call, "Activity").has("button")) {
                viewClicks++;
                assertEquals("Button$$OK", json(call, "Activity").getString("button"));
            }
        }
        return viewClicks;
    }

    @Test
    public void foregroundBackgroundPlayTimeAndUiShowsAreRecorded() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // launch: the page is shown, but no app_foreground is sent
        assertEquals(1, uiShows("Activity"));
        new SDKProgressDialog(controller.get()).showDialog();
        assertEquals(0, uiShows("SDKProgressDialog"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        List<Call> playTime = TrackingTestSupport.await("appsflyer", "custom_sdk_statistics", 1);
        assertEquals("0", json(playTime.get(0), "play_time").getString("status"));

        controller.pause().stop();
        controller.restart().resume();

        List<Call> statistics = TrackingTestSupport.calls("appsflyer", "custom_sdk_statistics");
        assertEquals(3, statistics.size());
        assertTrue(statistics.get(1).values.containsKey("app_background"));
        assertTrue(statistics.get(2).values.containsKey("app_foreground"));
        assertFalse(json(statistics.get(2), "app_foreground").getString("play_id").isEmpty());
        assertEquals(2, uiShows("Activity"));
    }

    private static int uiShows(String page) {
        int shows = 0;
        for (Call call : TrackingTestSupport.calls("appsflyer", "custom_sdk_ui")) {
            if (call.values.containsKey(page)) {
                shows++;
            }
        }
        return shows;
    }
}
