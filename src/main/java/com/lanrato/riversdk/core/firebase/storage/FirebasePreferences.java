/*
 * Stores Firebase-related values in one shared preferences file named by spName, through
 * PreferenceUtils, behind a lazily created singleton. The named methods keep the FCM token,
 * notification data, a condition event, and the time and count of the last push-permission dialog,
 * each under its own key. Those methods delegate to the PreferenceStore overrides, which are
 * generic typed accessors. Unset values read back as 0, 0L or an empty string.
 */
package com.lanrato.riversdk.core.firebase.storage;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.model.PreferenceStore;

public class FirebasePreferences implements PreferenceStore {
    private static volatile FirebasePreferences instance;
    private final static String KEY_PREF_FCM_TOKEN = "PREF_FCM_TOKEN";
    private final static String KEY_PREF_NOTIFICATION = "PREF_NOTIFICATION_DATA";
    private final static String KEY_PERF_CONDITION_EVENT = "PREF_CONDITION_EVENT";

    /**
     * The time and count are kept under separate keys, and nothing here updates one when the other
     * changes.
     */
    private final static String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    private final static String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";

    /**
     * Mutable and static: changing it sends every later read and write of this class to a
     * different file.
     */
    protected static String spName = "RIVERSDK_FIREBASE_SP_STORAGE";

    private FirebasePreferences() {
    }

    public static FirebasePreferences getInstance() {
        if (instance == null) {
            synchronized (FirebasePreferences.class) {
                if (instance == null) {
                    instance = new FirebasePreferences();
                }
            }
        }

        return instance;
    }

    //设置上次显示推送权限弹窗的显示时间
    public void setLastPermissionDialogTime(Context context, long showTime) {
        setLong(context, PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, showTime);
    }

    public long getLastPermissionDialogTime(Context context) {
        // 0 is returned until a dialog time has been recorded.
        return getLong(context, PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, 0L);
    }

    //记录弹窗显示的次数
    public void setPermissionDialogCount(Context context, int count) {
        setInt(context, PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT, count);
    }

    public int getPermissionDialogCount(Context context) {
        return getInt(context, PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT, 0);
    }

    public void setFcmToken(Context context, String token) {
        setString(context, KEY_PREF_FCM_TOKEN, token);
    }

    public String getFcmToken(Context context) {
        // An empty string means no token has been saved through setFcmToken.
        return getString(context, KEY_PREF_FCM_TOKEN, "");
    }

    public void setNotificationData(Context context, String data) {
        setString(context, KEY_PREF_NOTIFICATION, data);
    }

    public String getNotificationData(Context context) {
        return getString(context, KEY_PREF_NOTIFICATION, "");
    }

    public void setConditionEvent(Context context, String data) {
        setString(context, KEY_PERF_CONDITION_EVENT, data);
    }

    public String getConditionEvent(Context context) {
        return getString(context, KEY_PERF_CONDITION_EVENT, "");
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, spName, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(context, spName, key, defaultValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, spName, key, value);
    }

    /**
     * The third parameter is the default returned when the key is absent, not a value to write;
     * getInt and getLong treat it the same way.
     */
    @Override
    public String getString(Context context, String key, String value) {
        return PreferenceUtils.getString(context, spName, key, value);
    }

    @Override
    public int getInt(Context context, String key, int value) {
        return PreferenceUtils.getInt(context, spName, key, value);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, spName, key, value);
    }

    /**
     * Unlike the other setters it takes no key; which keys the bundle's entries are saved under is
     * left to PreferenceUtils.putBundle.
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
        PreferenceUtils.putBundle(context, spName, bundle);
    }

    @Override
    public long getLong(Context context, String key, long value) {
        return PreferenceUtils.getLong(context, spName, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PreferenceUtils.putLong(context, spName, key, value);
    }
}
