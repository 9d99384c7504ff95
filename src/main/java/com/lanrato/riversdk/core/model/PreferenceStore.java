/*
 * Declares typed get and set pairs over string keys for String, long, int and boolean values, each
 * taking a Context, with every getter also taking a default value.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * PreferenceStore interface.
 * This is for key-value preference operations
 */
public interface PreferenceStore {

    String getString(Context context, String key, String defaultVal);

    void setString(Context context, String key, String value);

    long getLong(Context context, String key, long defaultVal);

    void setLong(Context context, String key, long value);

    int getInt(Context context, String key, int defaultVal);

    void setInt(Context context, String key, int value);

    boolean getBool(Context context, String key, boolean defaultVal);

    void setBool(Context context, String key, boolean value);

    /**
     * Takes no key argument, so any keys come from the Bundle itself.
     */
    void setBundle(Context context, Bundle data);
}
