package com.jalderio.h5;

import android.content.Context;

/**
 * Looks up the shell's resources by name, so the shell code needs no generated R class.
 */
public class Util {

    /**
     * Each lookup passes the resource type, so a style and a layout may share a name.
     */
    public static int GetStyleByName(String name, Context context) {
        return GetResourceByName(name, "style", context);
    }

    public static int GetLayoutIdByName(String name, Context context) {
        return GetResourceByName(name, "layout", context);
    }

    public static int GetIdByName(String name, Context context) {
        return GetResourceByName(name, "id", context);
    }

    public static int GetRawByName(String name, Context context) {
        return GetResourceByName(name, "raw", context);
    }

    // 0 when the package has no such resource
    private static int GetResourceByName(String name, String type, Context context) {
        // Looks in the app's own package; 0 is never a valid resource id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
