package com.jalderio.h5;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for the runtime permissions the manifest declares and that are not granted yet.
 */
public class PermissionUtils {

    /**
     * The activity's onRequestPermissionsResult tells this request apart by this code.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 1001;

    public static void FCheckPermission(Activity activity) {
        // Below Android 6.0 permissions are granted at install, so there is nothing to ask for.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> denied = new ArrayList<>();
        try {
            // GET_PERMISSIONS is needed, or requestedPermissions stays null.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // Normal and signature permissions are never asked for at run time, so only
                    // ungranted dangerous ones are collected.
                    if (isRuntimePermission(activity, permission)
                            && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        denied.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; if it is not, nothing is requested.
            return;
        }
        // An empty request is skipped, so no dialog and no callback occur when all are granted.
        if (!denied.isEmpty()) {
            activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    // only dangerous permissions are granted at run time
    private static boolean isRuntimePermission(Activity activity, String permission) {
        try {
            int level = activity.getPackageManager().getPermissionInfo(permission, 0).protectionLevel;
            // The mask strips flag bits such as development or appop, leaving the base level to
            // compare.
            return (level & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission the system does not know is never requested.
            return false;
        }
    }
}
