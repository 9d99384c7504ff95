package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.lanrato.riversdk.common.utils.AppSettingsUtils;

/**
 * Notification permission: whether the user lets the app post notifications, and the system
 * screen where it can be turned on.
 */
public class PermissionUtils2 {

    /**
     * False when the user has blocked notifications for this app.
     */
    public static boolean areNotificationsEnabled(Context context) {
        // This reads the app-wide switch only. Blocks on single notification channels are not
        // checked.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings (Android 8+), or its App info screen on older systems.
     */
    public static void openNotificationSettings(Activity activity) {
        // ACTION_APP_NOTIFICATION_SETTINGS exists only from API 26, so older systems take the App
        // info route.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // Without this package extra, the screen does not know which app to show.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            // Started from an Activity, so FLAG_ACTIVITY_NEW_TASK is not needed.
            activity.startActivity(intent);
        } else {
            AppSettingsUtils.openAppSettings(activity, activity.getPackageName());
        }
    }
}
