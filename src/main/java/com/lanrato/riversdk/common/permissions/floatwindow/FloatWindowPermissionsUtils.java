package com.lanrato.riversdk.common.permissions.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The "display over other apps" permission that the float window needs.
 */
public class FloatWindowPermissionsUtils {

    /**
     * Whether the app may draw overlays (Settings.canDrawOverlays).
     */
    public static boolean checkPermission(Context context, String packageName) {
        // packageName is not consulted; the check always concerns the calling app.
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system overlay-permission screen for the package; the user grants it there.
     */
    public static void applyPermission(Context context, String packageName) {
        // The package: URI opens this app's entry directly instead of the full app list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
