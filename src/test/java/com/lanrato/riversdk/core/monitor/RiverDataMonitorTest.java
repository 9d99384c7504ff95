/*
 * Exercises RiverDataMonitor under Robolectric by checking what reaches the AppsFlyer and Firebase
 * shadows, which record each report in the lists that TrackingTestSupport.calls(sdk, event)
 * returns. Each test starts from reset() and the monitor singleton, and tearDown drops the
 * singletons so once-only flags and counters do not carry into the next test. Several tests go
 * through MainActivity's sdk facade instead of the monitor. Reports may arrive later or through
 * the main looper, so tests wait with settle() or ShareTestSupport.await before asserting.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.Button;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.PreferenceKeys;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.TrackingTestSupport.Call;
import com.lanrato.riversdk.core.share.ShareTestSupport;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import demo.MainActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import static com.lanrato.riversdk.core.monitor.TrackingTestSupport.calls;
import static com.lanrato.riversdk.core.monitor.TrackingTestSupport.reset;
import static com.lanrato.riversdk.core.monitor.TrackingTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The listed shadows replace the AppsFlyer and Firebase Analytics classes so that their calls are
 * recorded. Robolectric does not instrument third-party packages by default, so
 * instrumentedPackages is needed for those shadows to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35,
        shadows = {TrackingTestSupport.ShadowAppsFlyerLib.class, TrackingTestSupport.ShadowFirebaseAnalytics.class},
        instrumentedPackages = {"com.appsflyer", "com.google.firebase.analytics"})
public class RiverDataMonitorTest {

    private Context context;
    private RiverDataMonitor monitor;

    @Before
    public void setUp() {
        // Clears the recorded calls so that counts such as size() == 1 start from zero in every
        // test.
        reset();
        context = RuntimeEnvironment.getApplication();
        monitor = RiverDataMonitor.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether it passed or failed, so the next setUp gets the monitor
        // and the user state anew.
        TrackingTestSupport.forgetSingletons();
    }

    // A call keeps each event value as JSON text under its key; this parses the text under key and
    // throws, failing the test, if the key is absent or the text is not a JSON object.
    private static JSONObject json(Call call, String key) throws Exception {
        return new JSONObject((String) call.values.get(key));
    }

    // The level_up rule is only known once the review config version is stored after the
    // server-code report, so the test waits for that version before tracking. A value of 9 is
    // below 10, so it is forwarded to both SDKs with no dialog; a value of 10 shows the review
    // dialog.
    @Test
    public void gameEventReachesAnalyticsAndShowsTheReviewDialogOnce() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserInfo.getInstance().setLoggedIn(true);
        UserInfo.getInstance().setServerToken("player_review");
        game.sdk.sqSDKReportServerCode(game, "s1", "r7", "Hero");
        ShareTestSupport.await(() -> !PreferenceUtils.getString(game, PreferenceKeys.KEY_REVIEW_CONFIG_VERSION, "").isEmpty());

        // the stand-in's review config: level_up with value 10
        game.sdk.sqSDKTrackGameEvent("progress", "level_up", "9");
        // AppsFlyer files the value under the category "progress", while Firebase uses level_up
        // itself as the event name.
        settle();
        assertEquals("9", calls("appsflyer", "progress").get(0).values.get("level_up"));
        assertEquals("9", calls("firebase", "level_up").get(0).values.get("level_up"));
        assertEquals(0, reviewDialogs());
        game.sdk.sqSDKTrackGameEvent("progress", "level_up", "10");
        ShareTestSupport.await(() -> reviewDialogs() == 1);

        // Confirming opens WebViewActivity on the review page, with the role r7 reported earlier
        // passed as the roleId query parameter.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(game, "btn_confirm")).performClick();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://apps.vendor.example/dldl/review?roleId=r7", web.getStringExtra(WebViewActivity.URL));

        // once per config version
        game.sdk.sqSDKTrackGameEvent("progress", "level_up", "10");
        settle();
        // The count is still 1 after settling, because reviewDialogs counts every CustomDialog
        // shown in the test, including the first one.
        assertEquals(1, reviewDialogs());
    }

    // Counts each CustomDialog that was ever shown, including dismissed ones, because ShadowDialog
    // keeps every shown dialog.
    private static int reviewDialogs() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog instanceof CustomDialog ? 1 : 0;
        }
        return shown;
    }

    // The Google event reaches Firebase with the action under the key "action". No shadow records
    // Facebook events, so that event is checked through the SDK's own debug log.
    @Test
    public void googleAndFacebookEventsReachTheirSdks() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();

        game.sdk.sqSDKReportGoogleEvent(game, "tutorial", "finished");
        assertEquals("finished", calls("firebase", "tutorial").get(0).values.get("action"));

        // With debug enabled and APP_EVENTS logging on, FacebookSdk logs each app event it
        // creates, and ShadowLog captures the line.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        game.sdk.sqSDKReportFacebookEvent(game, "fb_mobile_purchase", 4.99, "USD");
        boolean created = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Using |= keeps created true once any log line matches; the amount 4.99 must appear
            // as _valueToSum and the currency as fb_currency.
            created |= item.msg.startsWith("Created app event") && item.msg.contains("fb_mobile_purchase")
                    && item.msg.contains("\"_valueToSum\":4.99") && item.msg.contains("\"fb_currency\":\"USD\"");
        }
        assertTrue(created);
    }

    // In each single rule, reportName fires when eventName's value reaches a numeric condition,
    // and a non-numeric condition names another report. A multi rule fires once every report it
    // names has fired. With isWork "0", every rule is off.
    @Test
    public void conditionEventsFireAsConfiguredUnlessSwitchedOff() {
        String config = "{\"isWork\":\"1\",\"single\":["
                + "{\"eventName\":\"stage\",\"repeat\":\"0\",\"condition\":\"3\",\"reportName\":\"stage_3_once\"},"
                + "{\"eventName\":\"stage\",\"repeat\":\"1\",\"condition\":\"4\",\"reportName\":\"stage_4_each\"},"
                + "{\"eventName\":\"stage\",\"repeat\":\"0\",\"condition\":\"stage_3_once\",\"reportName\":\"after_stage_3\"}],"
                + "\"multi\":[{\"conditions\":[\"stage_3_once\",\"guild_joined\"],\"reportName\":\"engaged_player\"}]}";
        RemoteConfigManager.getInstance().saveConditionEvent(context, config);

        // A value of 2 is below both numeric conditions, 3 and 4, so nothing fires, and
        // after_stage_3 has nothing to follow.
        monitor.trackGameEvent("progress", "stage", "2");
        assertEquals(0, calls("firebase", "stage_3_once").size());
        assertEquals(0, calls("firebase", "after_stage_3").size());

        // Both 5 and 6 reach 3 and 4. stage_3_once fires on 5 only, while stage_4_each fires on
        // both, which gives counts of 1 and 2.
        monitor.trackGameEvent("progress", "stage", "5");
        monitor.trackGameEvent("progress", "stage", "6");
        // not repeated: once; repeated: every time the value reaches the condition
        assertEquals(1, calls("firebase", "stage_3_once").size());
        assertEquals(2, calls("firebase", "stage_4_each").size());
        // a condition naming an event fires once that event has been reported
        assertEquals(1, calls("firebase", "after_stage_3").size());
        // multi: once all its events were reported
        assertEquals(0, calls("firebase", "engaged_player").size());
        // stage_3_once has already been reported, so the first guild_joined completes
        // engaged_player; the second guild_joined leaves the count at 1.
        monitor.trackGameEvent("game", "guild_joined", "1");
        monitor.trackGameEvent("game", "guild_joined", "1");
        assertEquals(1, calls("firebase", "engaged_player").size());

        // The config is stored again with only isWork set to "0", so stage 7 would reach 4 but
        // stage_4_each stays at 2.
        RemoteConfigManager.getInstance().saveConditionEvent(context, config.replace("\"isWork\":\"1\"", "\"isWork\":\"0\""));
        monitor.trackGameEvent("progress", "stage", "7");
        assertEquals(2, calls("firebase", "stage_4_each").size());
    }

    // With base 2, an amount of 5 gives ceil(5 / 2) = 3 reports of one_dollar. An amount of 250
    // would give 125 but is capped at 100.
    @Test
    public void nDollarsReportsOneEventPerBaseAmountUpToOneHundred() throws Exception {
        RemoteConfigManager.getInstance().saveConditionEvent(context,
                "{\"isWork\":\"1\",\"dollar\":{\"isWork\":\"1\",\"base\":\"2\"}}");
        monitor.trackNDollars(5f);
        // ceil(5 / 2) = 3
        ShareTestSupport.await(() -> calls("firebase", "one_dollar").size() == 3);

        reset();
        monitor.trackNDollars(250f);
        // Waits for 100 reports, then settles so that any reports past the cap would arrive before
        // the exact count is checked.
        ShareTestSupport.await(() -> calls("firebase", "one_dollar").size() >= 100);
        settle();
        assertEquals(100, calls("firebase", "one_dollar").size());
    }

    // The sticky battery broadcast sets level 114 on a scale of 200, so the battery is reported as
    // 114 * 100 / 200 = 57.
    @Test
    public void failureMessagesAreCleanedAndSentWithPublicParams() throws Exception {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 114).putExtra(BatteryManager.EXTRA_SCALE, 200));
        monitor.trackLoginFailed(UserType.NORMAL_TYPE, 10002, "wrong \"password\"\nretry");

        // A login failure goes to AppsFlyer as custom_sdk_failed, with its fields as JSON under
        // the key "login".
        List<Call> failed = calls("appsflyer", "custom_sdk_failed");
        assertEquals(1, failed.size());
        JSONObject login = json(failed.get(0), "login");
        assertEquals("10002", login.getString("errorCode"));
        // The quotes and the newline each become a space, which leaves two spaces on each side of
        // "password".
        assertEquals("wrong  password  retry", login.getString("msg"));
        assertEquals("android", login.getString("devicePlate"));
        assertEquals("57", login.getString("battery"));
    }

    // Two clicks made back to back count once. After sleeping 600 ms, which is past the 500 ms
    // window, the third click counts again.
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

    // Counts the custom_sdk_ui calls whose Activity payload names the clicked view as class and
    // text joined by "$$", here Button$$OK.
    private static int viewClicks() throws Exception {
        int clicks = 0;
        for (Call call : calls("appsflyer", "custom_sdk_ui")) {
            clicks += call.values.containsKey("Activity") && "Button$$OK".equals(json(call, "Activity").optString("button")) ? 1 : 0;
        }
        return clicks;
    }

    // Launching MainActivity gives one custom_sdk_func call (sdk_init with gameId 100) and one
    // MainActivity show; an SDKProgressDialog is not reported as a show.
    @Test
    public void startLifecyclePlayTimeAndUiShowsAreTrackedAutomatically() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = controller.get();
        // sqSDKInit's event and the shown page; no app_foreground on launch
        List<Call> func = calls("appsflyer", "custom_sdk_func");
        assertEquals(1, func.size());
        assertEquals("100", json(func.get(0), "sdk_init").getString("gameId"));
        assertEquals(1, uiShows("MainActivity"));
        new SDKProgressDialog(game).showDialog();
        assertEquals(0, uiShows("SDKProgressDialog"));
        game.sdk.sqSDKSetGameVersion("2.3.1");

        // Moving the main looper 3 minutes forward makes the play_time statistics report fire with
        // status "0".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        ShareTestSupport.await(() -> calls("appsflyer", "custom_sdk_statistics").size() == 1);
        assertEquals("0", json(calls("appsflyer", "custom_sdk_statistics").get(0), "play_time").getString("status"));

        // Stopping reports app_background with the game version set earlier. Restarting reports
        // app_foreground with a non-empty play_id and a second MainActivity show, for 3 statistics
        // calls in all.
        controller.pause().stop();
        controller.restart().resume();

        List<Call> statistics = calls("appsflyer", "custom_sdk_statistics");
        assertEquals(3, statistics.size());
        assertEquals("2.3.1", json(statistics.get(1), "app_background").getString("gameVersion"));
        assertFalse(json(statistics.get(2), "app_foreground").getString("play_id").isEmpty());
        assertEquals(2, uiShows("MainActivity"));
    }

    // A custom_sdk_ui call marks the page it reports by using the page name as a key.
    private static int uiShows(String page) {
        int shows = 0;
        for (Call call : calls("appsflyer", "custom_sdk_ui")) {
            if (call.values.containsKey(page)) {
                shows++;
            }
        }
        return shows;
    }
}
