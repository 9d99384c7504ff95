package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;

import com.lanrato.riversdk.core.model.SdkState;

import java.util.Calendar;

/**
 * Activity checks, tap debouncing, install-day counting and dialog dismissal.
 */
public class ActivityUtils {

    /**
     * Taps closer together than this count as one.
     */
    private static final long FAST_CLICK_INTERVAL = 1000;

    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Shared by every caller, so a tap on any button restarts the window for all of them.
     */
    private static long lastClickTime = 0;

    /**
     * True for an activity that is non-null, not finishing and not destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * True when the previous call was less than FAST_CLICK_INTERVAL ago. Every call, fast or not,
     * becomes the new reference time.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The first call compares against 0, so it is never fast.
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * Calendar days from the install day to today in the device time zone: 0 on the install day,
     * 1 on the next day.
     */
    public static int getActiveDays(long installTime) {
        long installDay = startOfDay(installTime);
        long today = startOfDay(System.currentTimeMillis());
        // Rounding absorbs days of 23 or 25 hours at daylight-saving changes: 0.96 or 1.04 days
        // both give 1.
        return Math.round((today - installDay) / (float) ONE_DAY_MILLIS);
    }

    private static long startOfDay(long timeMillis) {
        // The device's default time zone and calendar decide where a day starts.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The app key that signs requests, the SECRETKEY of the SDK config.
     */
    public static String getAppKey() {
        // Read from the SDK config on each call, so it reflects the config loaded at that time.
        return SdkState.getInstance().getConfigMap().getStringData("SECRETKEY");
    }

    /**
     * Dismisses a dialog that is showing; null or hidden dialogs are left alone.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
