package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Screen sizes, system bars, dp conversion and the device's network address.
 */
public class DisplayUtils {

    public static final String TAG = "DisplayUtils";

    /**
     * dp to whole pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds: 16dp at density 2.625 is 42.0 and gives 42; 10dp
        // at 2.75 is 27.5 and gives 28.
        return (int) (dpValue * density + 0.5f);
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * {width, height} of the app's display area in pixels, in the current orientation.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The shorter side of the display, i.e. its width when held upright, in either orientation.
     */
    public static int getDeviceWidth(Activity activity) {
        int[] size = getScreenSize(activity);
        // Orientation-independent: 2400x1080 in landscape still gives 1080.
        return Math.min(size[0], size[1]);
    }

    /**
     * The longer side of the display, i.e. its height when held upright, in either orientation.
     */
    public static int getDeviceHeight(Activity activity) {
        int[] size = getScreenSize(activity);
        // Likewise 1080x2400 or 2400x1080 both give 2400.
        return Math.max(size[0], size[1]);
    }

    /**
     * False when the window is full screen.
     */
    public static boolean isStatusBarVisible(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /**
     * Height of the system status bar, 0 when the platform does not define one.
     */
    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    /**
     * Height of the system navigation bar, 0 when the platform does not define one.
     */
    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity, "navigation_bar_height");
    }

    private static int getSystemDimension(Activity activity, String name) {
        Resources resources = activity.getResources();
        // Looks in the "android" package; the lookup returns 0 when the platform has no such
        // dimen, and 0 is never a valid id.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the device uses an on-screen navigation bar (config_showNavigationBar, else no
     * hardware menu key).
     */
    public static boolean hasNavigationBar(Activity activity) {
        Resources resources = activity.getResources();
        // The platform flag takes priority when it exists.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        // Without the flag, a device with a hardware menu key is taken to have hardware navigation
        // keys.
        return !ViewConfiguration.get(activity).hasPermanentMenuKey();
    }

    /**
     * True when the app area is smaller than the whole display, i.e. the navigation bar takes
     * space now.
     */
    public static boolean isNavigationBarShown(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        Point appSize = new Point();
        // The real size includes the system bars; getSize excludes them, so any difference means
        // bars take space.
        display.getRealSize(realSize);
        display.getSize(appSize);
        return realSize.x != appSize.x || realSize.y != appSize.y;
    }

    /**
     * First IPv4 address of an interface that is up and not loopback, "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no interfaces.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // Interfaces that are down or loopback cannot give a usable address.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are skipped; the first matching IPv4 address wins.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // On error the failure is logged and "" is returned, as when no address exists.
            LogHelper.e(TAG, "getIpAddress error:", e);
        }
        return "";
    }
}
