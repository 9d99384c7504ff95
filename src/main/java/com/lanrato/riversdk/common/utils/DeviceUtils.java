package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts from android.os.Build, Settings.Secure and the system configuration.
 */
public class DeviceUtils {

    /**
     * Android API level, e.g. "35".
     */
    public static String getSdkVersion() {
        // The API level, which differs from the release name getOsVersion returns.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Android release, e.g. "15".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Settings.Secure.ANDROID_ID, or "" when the device has none.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers get "" instead of null.
        return androidId == null ? "" : androidId;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Phone model.
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Full display size in pixels as "widthxheight" in the current orientation, e.g. "1080x2400".
     */
    public static String getScreenResolution() {
        // System resources describe the display in its current orientation, so width and height
        // swap when the device rotates.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * ROM build display id.
     */
    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    /**
     * Hardware (board) name.
     */
    public static String getHardwareId() {
        return Build.HARDWARE;
    }

    /**
     * The device's own locale, not the one the SDK applies to the app.
     */
    public static Locale getSystemLocale() {
        // get(0) is the user's first preferred locale.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }
}
