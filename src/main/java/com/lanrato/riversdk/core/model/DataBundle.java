package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/**
 * Wraps a Bundle (the manifest meta-data) and reads its values as String or boolean, whatever
 * type the platform stored them as.
 */
public class DataBundle {

    /**
     * A Bundle of its own: putBundle copies entries in, so later changes to the source bundle are
     * not seen here.
     */
    private final Bundle bundle = new Bundle();

    public DataBundle() {
    }

    /**
     * Adds every entry of the given bundle, replacing values under the same keys.
     */
    public void putBundle(Bundle values) {
        if (values != null) {
            bundle.putAll(values);
        }
    }

    public int size() {
        return bundle.size();
    }

    /**
     * Returns "" for a missing key; other value types are turned into their string form.
     */
    public String getStringData(String key) {
        Object value = bundle.get(key);
        // Meta-data such as 123 is stored by the platform as an Integer; this gives "123" for it.
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Reads a Boolean, or a String "true"/"false"; anything else gives defaultValue.
     */
    public boolean getBoolData(String key, boolean defaultValue) {
        Object value = bundle.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Trimmed and case ignored: " TRUE " gives true, while "yes" or "1" give defaultValue.
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return bundle.toString();
    }
}
