package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Request parameters as a String map, built from a Bundle.
 */
public class RequestEntity extends HashMap<String, String> {

    /**
     * Copies every entry of the bundle as a string; a null value becomes "".
     */
    public RequestEntity(Bundle params) {
        super();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // Example: Integer 5 becomes "5" and Boolean true becomes "true".
                put(key, value == null ? "" : String.valueOf(value));
            }
        }
    }
}
