package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.ad.EventTrackCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase 事件上报，事件数据转成 Bundle
 */
public class FirebaseDataAnalytics implements IRiverDataAnalytics {

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Values go through toBundle, so null entries are dropped and non-numbers become strings.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, toBundle(eventValues));
    }

    /**
     * Firebase gives no result for a logged event, so success is reported once it is handed over.
     */
    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues, EventTrackCallback callback) {
        trackEvent(context, eventName, eventValues);
        if (callback != null) {
            callback.onEventTrackSuccess(new HashMap<String, String>());
        }
    }

    /**
     * Numbers keep their type; every other value is sent as its string form.
     */
    private Bundle toBundle(Map<String, Object> eventValues) {
        Bundle bundle = new Bundle();
        if (eventValues == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
            Object value = entry.getValue();
            // Integer and Long are sent as long, e.g. 3 becomes 3L; Byte and Short fall to the
            // double branch, so Short 2 is sent as 2.0.
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(entry.getKey(), ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value != null) {
                // Example: Boolean true is sent as "true".
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }
}
