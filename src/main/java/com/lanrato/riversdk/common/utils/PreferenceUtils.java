package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * PreferenceUtils
 *
 */
public class PreferenceUtils {
    public static final String TAG = "ApplicationPrefUtils";
    /**
     * Values written while no context was available, keyed by file name and then by key. They are
     * flushed into that file on the next successful saveValue for the same file.
     */
    private static Map<String, Map<String, Object>> pendingValues =
            new HashMap<String, Map<String, Object>>();
    /**
     * Bundles held back for lack of a context, merged per file name and flushed by the next
     * saveBundle for that file.
     */
    private static Map<String, Bundle> pendingBundles = new HashMap<String, Bundle>();

    /**
     * 获取默认缓存
     */
    private static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * 获取指定创建文件
     *
     * @param prefFile 文件名
     */
    private static SharedPreferences getNamedPrefs(Context context, String prefFile) {
        return context.getApplicationContext().getSharedPreferences(prefFile,
                Context.MODE_PRIVATE);
    }

    //----------------------put boolean value--------------------------

    /**
     * put boolean value to default prefrences.
     */
    public static void putBoolean(Context context, String strKey, boolean bValue) {
        saveValue(context, null, strKey, bValue);
    }

    /**
     * put boolean value to named prefrences.
     */
    public static void putBoolean(Context context, String strFileName, String strKey,
                                  boolean bValue) {
        saveValue(context, strFileName, strKey, bValue);
    }

    /**
     * get boolean value from default prefrences.
     *
     * @param bValue default value
     * @return boolean value
     */
    public static boolean getBoolean(Context context, String strKey, boolean bValue) {
        if (null == context) {
            LogHelper.w(TAG, "[getBoolean] Null context!! return defaultValue!!");
            LogHelper.w(TAG, strKey, bValue);
        } else {
            return getDefaultPrefs(context).getBoolean(strKey, bValue);
        }
        return bValue;
    }

    /**
     * get boolean value from named prefrences.
     *
     * @param bValue default value
     * @return boolean value
     */
    public static boolean getBoolean(Context context, String strFileName, String strKey,
                                     boolean bValue) {
        if (null == context) {
            LogHelper.w(TAG, "[getBoolean] Null context!! return defaultValue!!");
            LogHelper.w(TAG, strFileName, strKey, bValue);
        } else {
            return getNamedPrefs(context, strFileName).getBoolean(strKey, bValue);
        }
        return bValue;
    }
    //----------------------------------------------------------

    //----------------------put String value--------------------
    /**
     * put String value to default prefrences.
     */
    public static void putString(Context context, String strKey, String strValue) {
        saveValue(context, null, strKey, strValue);
    }

    /**
     * put String value to named prefrences.
     */
    public static void putString(Context context, String strFileName, String strKey,
                                 String strValue) {
        saveValue(context, strFileName, strKey, strValue);
    }

    /**
     * get String value from default prefrences.
     *
     * @param strDefault default value
     * @return String vaule
     */
    public static String getString(Context context, String strKey, String strDefault) {
        if (null == context) {
            LogHelper.w(TAG, "[getString] Null context!! return defaultValue!!");
            LogHelper.w(TAG, strKey, strDefault);
        } else {
            return getDefaultPrefs(context).getString(strKey, strDefault);
        }
        return strDefault;
    }

    /**
     * get String value from named prefrences.
     *
     * @param strDefault default value
     * @return String vaule
     */
    public static String getString(Context context, String strFileName, String strKey,
                                   String strDefault) {
        if (null == context) {
            LogHelper.w(TAG, "[getString] Null context!! return defaultValue!!");
            LogHelper.w(TAG, strFileName, strKey, strDefault);
        } else {
            return getNamedPrefs(context, strFileName).getString(strKey, strDefault);
        }
        return strDefault;
    }
    //----------------------------------------------------------

    //----------------------put long value---------------------
    /**
     * put long value to named prefrences.
     */
    public static void putLong(Context context, String strFileName, String strKey,
                               long lValue) {
        saveValue(context, strFileName, strKey, lValue);
    }

    /**
     * get long value from named prefrences.
     *
     * @param lDefault default value
     * @return long vaule
     */
    public static long getLong(Context context, String strFileName, String strKey,
                               long lDefault) {
        if (null == context) {
            LogHelper.w(TAG, "[getLong] Null context!! return defaultValue!!");
            LogHelper.w(TAG, strFileName, strKey, lDefault);
        } else {
            return getNamedPrefs(context, strFileName).getLong(strKey, lDefault);
        }
        return lDefault;
    }
    //----------------------------------------------------------

    /**
     * get all String value from named prefrences.
     *
     * @return <k,v> map
     */
    public static LinkedHashMap<String, String> getAllStrings(Context context,
                                                              String strFileName) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if (null == context) {
            LogHelper.w(TAG, "[getAllString] Null context!! return defaultValue!!");
            LogHelper.w(TAG, strFileName);
        } else {
            SharedPreferences sp = getNamedPrefs(context, strFileName);
            Set<String> keys = sp.getAll().keySet();
            for (String key : keys) {
                // getString with a non-String stored value throws ClassCastException, so this
                // assumes the file holds only strings.
                map.put(key, sp.getString(key, ""));
            }
        }
        return map;
    }
    //----------------------------------------------------------

    //----------------------put integer value---------------------
    /**
     * put integer value to default prefrences.
     */
    public static void putInt(Context context, String strKey, int iValue) {
        saveValue(context, null, strKey, iValue);
    }

    /**
     * put integer value to named prefrences.
     */
    public static void putInt(Context context, String strFileName, String strKey,
                              int iValue) {
        saveValue(context, strFileName, strKey, iValue);
    }

    /**
     * get integer value from default prefrences.
     *
     * @param iValue default value
     * @return integer vaule
     */
    public static int getInt(Context context, String strKey, int iValue) {
        if (null == context) {
            LogHelper.w(TAG, "[getInt] Null context!! return defaultValue!!");
            LogHelper.w(TAG, strKey, iValue);
        } else {
            return getDefaultPrefs(context).getInt(strKey, iValue);
        }
        return iValue;
    }

    /**
     * get integer value from named prefrences.
     *
     * @param iValue default value
     * @return integer vaule
     */
    public static int getInt(Context context, String strFileName, String strKey,
                             int iValue) {
        if (null == context) {
            LogHelper.w(TAG, "[getInt] Null context!! return defaultValue!!");
            LogHelper.w(TAG, strFileName, strKey, iValue);
        } else {
            return getNamedPrefs(context, strFileName).getInt(strKey, iValue);
        }
        return iValue;
    }

    //-----------------------------------------------------------------
    /**
     * save values to shared preferences file(new api:apply|old api:commit) values include
     * Bundle.
     *
     * @param strFileName    must not be empty
     * @param values        Bundle type values
     */
    public static void putBundle(Context context, String strFileName, Bundle values) {
        // Null, empty bundles and empty file names are dropped here before saveBundle is called.
        if (values != null && values.size() > 0 && StringUtils.isNotEmpty(strFileName)) {
            saveBundle(context, strFileName, values);
        }
    }

    /**
     * Remove the value corresponding to the key from default preferences.
     */
    public static void removeKey(Context context, String strKey) {
        if (null == context) {
            LogHelper.w(TAG, "remove failed!!! the context is null!!");
            LogHelper.w(TAG, strKey);
            return;
        }
        if (StringUtils.isEmpty(strKey)) {
            return;
        }
        SharedPreferences sp = getDefaultPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        // The editor is only applied when the key exists, so removing an absent key writes
        // nothing.
        if (sp.contains(strKey)) {
            editor.remove(strKey);
            // apply() writes asynchronously and exists from Gingerbread on; older versions fall
            // back to the blocking commit().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { // 调用apply()的前提
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**
     * Remove the value corresponding to the key from named preferences.
     */
    public static void removeKey(Context context, String strFileName, String strKey) {
        if (null == context) {
            LogHelper.w(TAG, "remove failed!!! the context is null!!");
            LogHelper.w(TAG, strFileName, strKey);
            return;
        }
        if (StringUtils.isEmpty(strFileName) || StringUtils.isEmpty(strKey)) {
            return;
        }
        SharedPreferences sp = getNamedPrefs(context, strFileName);
        SharedPreferences.Editor editor = sp.edit();
        if (sp.contains(strKey)) {
            editor.remove(strKey);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**
     * Clear all keys from default preferences file from specified context's shared preferences.
     */
    public static void clearDefault(Context context) {
        if (null == context) {
            LogHelper.w(TAG, "clear failed!!! the context is null!!");
            return;
        }
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Clear all keys from the named preferences file.
     */
    public static void clearFile(Context context, String strFileName) {
        if (null == context) {
            LogHelper.w(TAG, "clear failed!!! the context is null!!");
            LogHelper.w(TAG, strFileName);
            return;
        }

        if (StringUtils.isEmpty(strFileName)) {
            return;
        }

        SharedPreferences.Editor editor = getNamedPrefs(context, strFileName).edit();
        editor.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Check if the named preference file contains the key.
     *
     * @return if contained, return true.
     */
    public static boolean containsKey(Context context, String strFileName,
                                      String strKey) {
        if (null == context) {
            LogHelper.w(TAG, "[contains] Null context!! return false!!");
        } else {
            // A null file name is passed straight through to getSharedPreferences here, with no
            // empty check.
            return getNamedPrefs(context, strFileName).contains(strKey);
        }
        return false;
    }

    /**
     * Save the key, value to the preferences.
     * Without a context the value is kept and written with the next successful save.
     */
    private static void saveValue(Context context, String strFileName,
                                  String strKey, Object goal) {
        if (StringUtils.isEmpty(strKey)) {
            LogHelper.w(TAG, "saveValue failed!!! the key is null!!");
            LogHelper.w(TAG, strFileName, strKey, goal);
            return;
        }

        if (goal == null) {
            LogHelper.w(TAG, "saveValue failed!!! the value is null!!");
            LogHelper.w(TAG, strFileName, strKey, goal);
            return;
        }

        // Without a context the value is parked in pendingValues; a later put of the same key for
        // the same file overwrites it.
        if (null == context) {
            LogHelper.w(TAG, "saveValue failed!!! the context is null!!");
            LogHelper.w(TAG, strFileName, strKey, goal);
            if (pendingValues.get(strFileName) != null) {
                pendingValues.get(strFileName).put(strKey, goal);
            } else {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put(strKey, goal);
                pendingValues.put(strFileName, item);
            }
            return;
        }

        // Get the shared preferences.

        SharedPreferences sp = StringUtils.isEmpty(
                strFileName) ? getDefaultPrefs(context) : getNamedPrefs(context, strFileName);
        SharedPreferences.Editor editor = sp.edit();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(strKey, goal);
        // Pending entries for this file are written together with the new value. Any pending entry
        // with the same key is dropped first, so the newer value wins.
        if (pendingValues.get(strFileName) != null) {
            Map<String, Object> temp = pendingValues.remove(strFileName);
            Iterator<String> keyIter = temp.keySet().iterator();
            while (keyIter.hasNext()) {
                if (strKey.equals(keyIter.next())) {
                    keyIter.remove();
                }
            }
            if (temp.size() > 0) {
                map.putAll(temp);
            }

        }
        putAllFromMap(editor, map);

        // Commit the key-value pair. You can use editor.commit() to make the value saved
        // synchronously if it is necessary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }


    /**
     * Save values from Bundle to shared preferences file, use new api(apply) or old api(commit).
     *
     * @param bundle  values
     */
    private static void saveBundle(Context context, String strFileName,
                                   Bundle bundle) {
        if (StringUtils.isEmpty(strFileName)) {
            LogHelper.w(TAG, "saveValue failed!!! the fileName is null!!");
            LogHelper.w(TAG, strFileName, bundle);
            return;
        }

        if ((bundle == null) || (bundle.size() == 0)) {
            LogHelper.w(TAG, "saveValue failed!!! bundle is empty!!");
            LogHelper.w(TAG, strFileName, bundle);
            return;
        }

        // Pending bundles for the same file are merged with putAll, so later keys replace earlier
        // ones.
        if (null == context) {
            LogHelper.w(TAG, "saveValue failed!!! the context is null!!");
            LogHelper.w(TAG, strFileName, bundle);
            if (pendingBundles.get(strFileName) != null) {
                pendingBundles.get(strFileName).putAll(bundle);
            } else {
                Bundle item = new Bundle();
                item.putAll(bundle);
                pendingBundles.put(strFileName, item);
            }
            return;
        }
        // Get the shared preferences.

        SharedPreferences sp = StringUtils.isEmpty(
                strFileName) ? getDefaultPrefs(context) : getNamedPrefs(context, strFileName);
        SharedPreferences.Editor editor = sp.edit();
        // Pending keys already present in the new bundle are removed before merging, so the
        // caller's current values take precedence. Note that the caller's bundle is modified in
        // place.
        if (pendingBundles.get(strFileName) != null) {
            Bundle temp = pendingBundles.remove(strFileName);
            Iterator<String> keyIter = temp.keySet().iterator();
            while (keyIter.hasNext()) {
                if (bundle.containsKey(keyIter.next())) {
                    keyIter.remove();
                }
            }
            if (temp.size() > 0) {
                bundle.putAll(temp);
            }

        }
        putAllFromBundle(editor, bundle);

        // Commit the key-value pair. You can use editor.commit() to make the value saved
        // synchronously if it is necessary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Save values to Map to shared preferences.
     */
    private static void putAllFromMap(SharedPreferences.Editor editor,
                                      Map<String, Object> map) {
        Iterator<String> iter = map.keySet().iterator();
        String key = null;
        while (iter.hasNext()) {
            key = iter.next();
            putObject(editor, key, map.get(key));
        }
    }

    /**
     * Save values to bundle to shared preferences.
     */
    private static void putAllFromBundle(SharedPreferences.Editor editor,
                                         Bundle bundle) {
        Iterator<String> iter = bundle.keySet().iterator();
        String key = null;
        while (iter.hasNext()) {
            key = iter.next();
            putObject(editor, key, bundle.get(key));
        }
    }

    /***
     * Save the key-value in map or bundle to shared preferences. Values of other types than
     * String, Integer, Boolean, Long and Float are ignored.
     */
    private static void putObject(SharedPreferences.Editor editor, String key, Object value) {
        // The order of checks matters only for types that overlap; a Double or other type falls
        // through and is silently skipped.
        if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
    }

}
