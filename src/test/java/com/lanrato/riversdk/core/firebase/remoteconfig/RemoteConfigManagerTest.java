/*
 * Preloads Firebase Remote Config's active values and then starts MainActivity, whose init reads
 * them. The predictionfunc entry lists the keys will_pay and will_churn next to the events rc_pay
 * and rc_churn. The test expects rc_pay to be reported and rc_churn not to be, since will_churn is
 * false. The condition entry, stored under the key RemoteConfigManager builds for this
 * application, names rc_stage3 for a stage event with condition 3. The test checks that a stage
 * value of 2 does not report it and a value of 3 does. RiverDataMonitor.hasReportedEvent is the
 * only check used.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.gm99.GM99SDKApi;

import java.util.Map;
import java.util.function.BooleanSupplier;

import demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The remote config fetched by sqSDKInit (run by the game's MainActivity) drives the
 * prediction events and the condition events that later sqSDKTrackGameEvent calls fulfil.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RemoteConfigManagerTest {

    @Test
    public void valuesFetchedAtInitDrivePredictionAndConditionEvents() throws Exception {
        // the values the Firebase backend holds (Remote Config stand-in)
        Map<String, String> remote = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "activeValues");
        // Writing FirebaseRemoteConfig's activeValues map by reflection puts these values in place
        // before init reads them.
        remote.put("predictionfunc", "[[\"will_pay\",\"will_churn\"],[\"rc_pay\",\"rc_churn\"]]");
        remote.put("will_pay", "true");
        remote.put("will_churn", "false");
        // The condition key depends on the application, so the test asks RemoteConfigManager to
        // build it instead of writing it out.
        remote.put(RemoteConfigManager.buildConditionKey(RuntimeEnvironment.getApplication()), "{\"isWork\":\"1\",\"single\":"
                + "[{\"eventName\":\"stage\",\"repeat\":\"0\",\"condition\":\"3\",\"reportName\":\"rc_stage3\"}]}");
        RiverDataMonitor monitor = RiverDataMonitor.getInstance();

        // Building the activity through setup runs its init, which fetches the config and handles
        // the prediction events.
        GM99SDKApi sdk = Robolectric.buildActivity(MainActivity.class).setup().get().sdk;
        waitFor(() -> monitor.hasReportedEvent("rc_pay"));
        // This is checked only once rc_pay has been seen, so the prediction pass has already run.
        assertFalse(monitor.hasReportedEvent("rc_churn"));

        sdk.sqSDKTrackGameEvent("level", "stage", "2");
        // The main looper is idled once before the negative check, so posted work for the stage 2
        // event has a chance to run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(monitor.hasReportedEvent("rc_stage3"));
        sdk.sqSDKTrackGameEvent("level", "stage", "3");
        waitFor(() -> monitor.hasReportedEvent("rc_stage3"));
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms each round, which is about
     * 5 s in all. It then checks the condition once more, so a timeout fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
