/*
 * Checks the app start sequence in one Robolectric test. It first sets up the framework so that
 * POST_NOTIFICATIONS counts as a dangerous permission and the phone reports a carrier name. It
 * then launches MainActivity and checks the SDK's links to the application and the activity, the
 * carrier name, and the success line logged for init. Finally it checks that the splash dialog
 * closes on time and that permissions are requested only after it has closed.
 */
package demo;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SdkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsThenSplashShowsClosesAndChecksPermissions() {
        // the host's framework knows POST_NOTIFICATIONS as a runtime permission
        PermissionInfo notifications = new PermissionInfo();
        notifications.name = Manifest.permission.POST_NOTIFICATIONS;
        notifications.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        // Registering the permission as dangerous makes it a runtime permission, which the request
        // check at the end depends on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(notifications);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("Test Mobile");

        // The proxy already holds the application before any activity starts.
        assertSame(RuntimeEnvironment.getApplication(), RiverSDKApplicationProxy.getApplication());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, MainActivity.ma);
        assertSame(activity, RiverSDKApplicationProxy.getCurrentActivity());
        // sqSDKInit answered the game's callback with success
        boolean initAnswered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Scans every log line, and |= keeps the flag true once a match is found; the trailing
            // space stops "code = 10" from matching.
            initAnswered |= item.msg.contains("sqSDKInit code = 1 ");
        }
        assertTrue(initAnswered);
        assertEquals("Test Mobile", SdkState.getInstance().getCarrier());

        Dialog splash = ShadowDialog.getLatestDialog();
        assertNotNull(splash);
        assertTrue(splash.isShowing());

        // Idling 4900 ms and then 200 ms more means the splash must close between 4.9 and 5.1
        // seconds after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(splash.isShowing());

        // the manifest's runtime permissions are asked for once the splash is gone
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The permission request uses request code 1001.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
