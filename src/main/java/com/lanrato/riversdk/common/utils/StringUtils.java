package com.lanrato.riversdk.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * String checks and the object-to-text form used in log lines.
 */
public class StringUtils {

    /**
     * True for null or a zero-length string; blank text is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        // Whitespace-only text counts as not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Text of an object for a log line: "null" for null; strings, JSONObject and JSONArray as they
     * are; anything else as Gson JSON, or its toString when Gson cannot serialize it (for example
     * a field of type Class).
     */
    public static String toJsonString(Object object) {
        if (object == null) {
            return "null";
        }
        // Strings are returned as they are, since Gson would quote and escape them; JSONObject and
        // JSONArray already print as JSON.
        if (object instanceof CharSequence || object instanceof JSONObject || object instanceof JSONArray) {
            return object.toString();
        }
        try {
            return GsonHelper.getGson().toJson(object);
        } catch (Exception e) {
            return String.valueOf(object);
        }
    }
}
