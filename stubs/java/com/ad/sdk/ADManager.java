// Stand-in for the ad SDK class com.ad.sdk.ADManager (not served); only the members the SDK calls.
package com.ad.sdk;

import android.app.Activity;
import android.content.Context;

import com.ad.sdk.config.ADConfig;
import com.appsflyer.AppsFlyerLib;

public class ADManager {

    private static ADManager instance;

    private final ADConfig config;

    private ADManager(ADConfig config) {
        this.config = config;
    }

    public static synchronized void init(ADConfig config) {
        instance = new ADManager(config);
    }

    /**
     * Null until init has run.
     */
    public static synchronized ADManager getInstance() {
        return instance;
    }

    /**
     * The AppsFlyer device id, or null when AppsFlyer is not enabled in the config.
     */
    public String getAppsFlyerUniqueId(Context context) {
        if (!config.isAppsFlyerEnabled()) {
            return null;
        }
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * Starts AppsFlyer with the configured dev key when it is enabled.
     */
    public void onCreate(Activity activity) {
        if (config.isAppsFlyerEnabled()) {
            AppsFlyerLib.getInstance().start(activity, config.getAppsFlyerDevKey());
        }
    }

    // AppsFlyer follows the activities by itself, so the other lifecycle calls have no effect.

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
