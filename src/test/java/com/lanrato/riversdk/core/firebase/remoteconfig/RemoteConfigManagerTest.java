package com.lanrato.riversdk.core.firebase.remoteconfig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.core.firebase.manager2.FirebaseManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * N5: the remote config fetched at SDK init drives the prediction events and the condition events.
 * The fetch and its callback are those of GM99SDKApi.sqSDKInit; game events go in as
 * sqSDKTrackGameEvent hands them to the monitor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RemoteConfigManagerTest {

    /** The values the Remote Config stand-in holds, as the Firebase backend would have set them. */
    private final Map<String, String> remote = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "activeValues");

    /** Robolectric gives each test a new Application but keeps the monitor bound to the first one. */
    @Before
    public void startMonitorForThisApplication() {
        ReflectionHelpers.setStaticField(RiverDataMonitor.class, "instance", null);
        RiverDataMonitor.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void clearRemote() {
        remote.clear();
    }

    @Test
    public void fetchedValuesDrivePredictionAndConditionEvents() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        final Context context = activity.getApplicationContext();
        String tag = "rc" + System.nanoTime();
        remote.put("predictionfunc", "[[\"will_pay\",\"will_churn\"],[\"" + tag + "_pay\",\"" + tag + "_churn\"]]");
        remote.put("will_pay", "true");
        remote.put("will_churn", "false");
        remote.put(RemoteConfigManager.buildConditionKey(context), "{\"isWork\":\"1\",\"single\":"
                + "[{\"eventName\":\"stage\",\"repeat\":\"0\",\"condition\":\"3\",\"reportName\":\"" + tag + "_stage3\"}]}");
        RiverDataMonitor monitor = RiverDataMonitor.getInstance();

        FirebaseManager.getInstance().fetchRemoteConfig(activity, new FirebaseManager.RemoteConfigCallback() {
            @Override
            public void onComplete(FirebaseRemoteConfig firebaseRemoteConfig) {
                String value = firebaseRemoteConfig.getString(RemoteConfigManager.buildConditionKey(context));
                String json = firebaseRemoteConfig.getString("predictionfunc");
                RemoteConfigManager.getInstance().checkPredictionEvents(context, json);
                RemoteConfigManager.getInstance().saveConditionEvent(context, value);
            }
        });
        waitFor(() -> monitor.hasReportedEvent(tag + "_pay"));
        assertFalse(monitor.hasReportedEvent(tag + "_churn"));

        monitor.trackGameEvent("level", "stage", "2");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(monitor.hasReportedEvent(tag + "_stage3"));
        monitor.trackGameEvent("level", "stage", "3");
        waitFor(() -> monitor.hasReportedEvent(tag + "_stage3"));
    }

    private interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.holds());
    }
}
