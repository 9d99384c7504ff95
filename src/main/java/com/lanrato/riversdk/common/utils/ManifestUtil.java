/*
 * Reads the meta-data entries declared in the app manifest through PackageManager with
 * GET_META_DATA. getAllMetaData copies every entry into a new Bundle, giving an empty one for a
 * null context, a failed lookup or no entries. The typed getters build on it and return the
 * caller's default for an empty key, an absent key or a value of another type. getMetaData queries
 * the manifest itself and returns the raw value or null. Each call logs and repeats the package
 * lookup; nothing is cached.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

public class ManifestUtil {
    public static final String TAG = "ManifestUtil";
    
    public static Bundle getAllMetaData(Context context) {
        Bundle b = new Bundle();
        if (context == null) {
            LogHelper.e(TAG, "getAllMetaData error:the context is null!!!");
            return b;
        }
        try {
            ApplicationInfo ai = context.getApplicationContext().getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai == null || ai.metaData == null || ai.metaData.isEmpty()) {
                return b;
            }
            // Entries are copied into a new Bundle instead of returning ai.metaData.
            b.putAll(ai.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getAllMetaData error:", e);
        }
        return b;
    }
    
    public static Object getMetaData(Context context, String key) {
        LogHelper.i(TAG, "getMetaData key = " + key);
        Object result = null;
        if (StringUtils.isEmpty(key)) {
            return result;
        }
        try {
            ApplicationInfo ai = context.getApplicationContext().getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai == null || ai.metaData == null || ai.metaData.isEmpty()) {
                return result;
            }
            // A missing key leaves result null, the same as an empty key or a failed lookup.
            if (ai.metaData.containsKey(key)) {
                result = ai.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getMetaData error:", e);
        }
        return result;
    }
    
    /**
     * Android stores a literal manifest value of true or false as a Boolean. A value stored under
     * another type yields the default.
     */
    public static boolean getMetaDataBoolean(Context context, String key, boolean defalutValue) {
        LogHelper.i(TAG, "getMetaDataBoolean key = " + key + " defalutValue=" + defalutValue);
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }
        Bundle b = getAllMetaData(context);
        return b.getBoolean(key, defalutValue);
    }

    /**
     * The value must have been stored as an integer; a value like "1.5", stored as a Float, yields
     * the default.
     */
    public static int getMetaDataInt(Context context, String key, int defalutValue) {
        LogHelper.i(TAG, "getMetaDataInt key = " + key + " defalutValue=" + defalutValue);
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }
        Bundle b = getAllMetaData(context);
        return b.getInt(key, defalutValue);
    }
    
    /**
     * A whole-number manifest value such as "2" is stored as an Integer, so this returns the
     * default for it, not 2.0.
     */
    public static float getMetaDataFloat(Context context, String key, float defalutValue) {
        LogHelper.i(TAG, "getMetaDataFloat key = " + key + " defalutValue=" + defalutValue);
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }
        Bundle b = getAllMetaData(context);
        return b.getFloat(key, defalutValue);
    }
    
    /**
     * Numeric or boolean manifest values are not stored as strings, so this returns the default
     * for them. It does the same when the stored value is null.
     */
    public static String getMetaDataString(Context context, String key, String defalutValue) {
        LogHelper.i(TAG, "getMetaDataString key = " + key + " defalutValue=" + defalutValue);
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }
        Bundle b = getAllMetaData(context);
        return b.getString(key, defalutValue);
    }
}
