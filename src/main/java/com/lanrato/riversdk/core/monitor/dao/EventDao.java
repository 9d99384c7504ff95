/*
 * Keeps per-event "already reported" flags and a saved duration-like timestamp in one preference
 * file. Every accessor forwards to PreferenceUtils with the storage name EVENT_RECORD_STORAGE.
 * recordEvent writes "1" under an event key, and hasReportedEvent treats any non-empty value as
 * recorded. The class is a lazily created singleton built with double-checked locking.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.model.PreferenceStore;

public class EventDao implements PreferenceStore {
    /**
     * Storage name passed to every PreferenceUtils call, so all keys here share one file.
     */
    private static final String EVENT_RECORD_STORAGE = "EVENT_RECORD_STORAGE";
    public static final String TAG = "EventDao";

    public static volatile EventDao instance;

    /**
     * Saved in the same file as the event keys, so an event key equal to this string would
     * overwrite it.
     */
    private static final String PREF_LAST_THROUGH_TIME = "PREF_LAST_THROUGH_TIME";

    public static EventDao getInstance() {
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao();
                }
            }
        }
        return instance;
    }

    private EventDao() {
    }

    /**
     * Any non-empty value would do, since hasReportedEvent only checks for emptiness.
     */
    public void recordEvent(Context context, String eventKey) {
        setString(context, eventKey, "1");
    }

    public void saveThroughTimeInPeriod(Context context, long timeInMs) {
        setLong(context, PREF_LAST_THROUGH_TIME, timeInMs);
    }

    /**
     * Returns 0 when nothing was saved. A negative stored value, such as -5, is also returned as
     * 0.
     */
    public long getThroughTimeInPeroid(Context context) {
        long throughTime = getLong(context, PREF_LAST_THROUGH_TIME, 0l);
        if (throughTime >= 0) {
            return throughTime;
        }
        return 0;
    }

    /**
     * The default is "", so a key never recorded reads as empty and gives false.
     */
    public boolean hasReportedEvent(Context context, String eventKey) {
        boolean isReported = !TextUtils.isEmpty(getString(context, eventKey, ""));
        return isReported;
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean bool) {
        return PreferenceUtils.getBoolean(context, EVENT_RECORD_STORAGE, key, bool);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String value) {
        return PreferenceUtils.getString(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public int getInt(Context context, String key, int value) {
        return PreferenceUtils.getInt(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, EVENT_RECORD_STORAGE, key, value);
    }

    /**
     * Takes no key, so the bundle's contents are written straight into EVENT_RECORD_STORAGE.
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
        PreferenceUtils.putBundle(context, EVENT_RECORD_STORAGE, bundle);
    }

    @Override
    public long getLong(Context context, String key, long value) {
        return PreferenceUtils.getLong(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PreferenceUtils.putLong(context, EVENT_RECORD_STORAGE, key, value);
    }
}
