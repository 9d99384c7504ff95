package com.lanrato.riversdk.core.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * String key-value holder; a missing key reads as "".
 */
public class DataMap {

    private final Map<String, String> data;

    public DataMap() {
        // ConcurrentHashMap takes no null keys or values; putData with a null key throws.
        data = new ConcurrentHashMap<>();
    }

    public DataMap(int capacity) {
        data = new ConcurrentHashMap<>(capacity);
    }

    /**
     * A null value is stored as "".
     */
    public void putData(String key, String value) {
        data.put(key, value == null ? "" : value);
    }

    public String getStringData(String key) {
        // ConcurrentHashMap.get(null) would throw, so a null key reads as missing.
        String value = key == null ? null : data.get(key);
        return value == null ? "" : value;
    }

    public int size() {
        return data.size();
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
