package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.lanrato.riversdk.ad.EventTrackCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer 事件上报
 */
public class AppsflyerDataAnalytics implements IRiverDataAnalytics {

    /**
     * Key under which the failure map carries the AppsFlyer error message.
     */
    public static final String MSG = "msg";

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues, final EventTrackCallback callback) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    // Success always passes an empty map, never null.
                    callback.onEventTrackSuccess(new HashMap<String, String>());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    Map<String, String> result = new HashMap<>();
                    // Only the message is passed on; errorCode is not.
                    result.put(MSG, message);
                    callback.onEventTrackFailure(result);
                }
            }
        });
    }
}
