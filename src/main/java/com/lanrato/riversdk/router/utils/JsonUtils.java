/*
 * Serializes any object to JSON through the shared Gson instance, returning an empty string for
 * null.
 */
package com.lanrato.riversdk.router.utils;

import com.lanrato.riversdk.common.utils.GsonHelper;

public class JsonUtils {

    public static final String toJson(Object object) {
        if (object == null) {
            return "";
        }
        return GsonHelper.getGson().toJson(object);
    }
}
