package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the SDK's own failures to AppsFlyer.
 */
public class AFSDKHelper {

    public static final String LOGIN_ERROR_EVENT = "sdk_login_error";

    /**
     * One event per failure; the login kind (LoginManager's event key) carries the error details.
     */
    public static void reportLoginErrorInfo(Context context, String eventKey, String errorInfo) {
        Map<String, Object> values = new HashMap<>();
        // The event key names the login kind; each event carries this one entry.
        values.put(eventKey, errorInfo);
        // Every kind is logged under the single event name LOGIN_ERROR_EVENT.
        AppsFlyerLib.getInstance().logEvent(context, LOGIN_ERROR_EVENT, values);
    }
}
