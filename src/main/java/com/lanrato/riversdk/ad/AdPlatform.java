package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 广告归因平台：初始化、生命周期和事件上报
 */
public interface AdPlatform {

    void addPublicData(String key, String value);

    String getSDKVersion();

    String getUniqueId(Context context);

    /**
     * Must run before the lifecycle and tracking calls below.
     */
    void init(Context context, PlatformConfig config);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void trackEvent(String eventToken, Map<String, Object> eventValues);

    /**
     * Same as the two-argument form, but reports the outcome to callback.
     */
    void trackEvent(String eventToken, Map<String, Object> eventValues, EventTrackCallback callback);

    void updateServerUninstallToken(Context context, String token);

    String getName();
}
