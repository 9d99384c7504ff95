/*
 * Adapts the Adjust attribution library to the AdPlatform interface. init builds an AdjustConfig
 * from the PlatformConfig (app token, environment from the extras map, log level and delayed
 * start) and starts the library, while the resume and pause hooks pass the activity lifecycle on.
 * Every tracked event gets a numeric callback id from a shared counter. When a caller supplies an
 * EventTrackCallback, it is stored under that id in callbackMap. The success and failure listeners
 * later look it up by the callbackId that Adjust echoes back and flatten the response into a
 * string map. Attribution changes are also copied into a string map and handed to the configured
 * listener's onAppOpenAttribution.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class AdjustPlatform implements AdPlatform {
    public static final String TAG = "AdjustPlatform";
    public static final String JSON_RESPONSE = "jsonResponse";
    public static final String MSG = "msg";
    public static final String WILL_RETRY = "willRetry";
    public static final String ADID = "adid";
    public static final String CALLBACK_ID = "callbackId";
    public static final String ENVIRONMENT = "environment";
    public static final String PRODUCTION = "production";
    public static final String SANDBOX = "sandbox";
    public static final String TRACKER_TOKEN = "trackerToken";
    public static final String TRACKER_NAME = "trackerName";
    public static final String NETWORK = "network";
    public static final String CAMPAIGN = "campaign";
    public static final String ADGROUP = "adGroup";
    public static final String CREATIVE = "creative";
    public static final String CLICK_LABEL = "clickLabel";

    /**
     * Source of callback ids, starting at 100. getAndIncrement hands out 100, 101, 102 and so on,
     * so ids stay distinct across threads, and both public trackEvent overloads use up one id per
     * call whether or not a callback is given.
     */
    private final AtomicLong nextCallbackId = new AtomicLong(100L);

    /**
     * Links a callback id string to the caller's callback. It is filled only by the three-argument
     * trackEvent when the callback is non-null, and it is read by the tracking listeners built in
     * init.
     */
    private Map<String, EventTrackCallback> callbackMap = new HashMap<>();

    private Context mContext;

    /**
     * Translates the SDK's own LogLevel into Adjust's enum one to one by name. Any value without a
     * case falls back to VERBOSE.
     */
    private com.adjust.sdk.LogLevel getRealLogLevel(LogLevel logLevel) {
        com.adjust.sdk.LogLevel adjustLevel;
        switch (logLevel) {
            case VERBOSE:
                adjustLevel = com.adjust.sdk.LogLevel.VERBOSE;
                break;
            case DEBUG:
                adjustLevel = com.adjust.sdk.LogLevel.DEBUG;
                break;
            case INFO:
                adjustLevel = com.adjust.sdk.LogLevel.INFO;
                break;
            case WARN:
                adjustLevel = com.adjust.sdk.LogLevel.WARN;
                break;
            case ERROR:
                adjustLevel = com.adjust.sdk.LogLevel.ERROR;
                break;
            case ASSERT:
                adjustLevel = com.adjust.sdk.LogLevel.ASSERT;
                break;
            case SUPRESS:
                adjustLevel = com.adjust.sdk.LogLevel.SUPRESS;
                break;
            default:
                adjustLevel = com.adjust.sdk.LogLevel.VERBOSE;
                break;
        }
        return adjustLevel;
    }

    @Override
    public void addPublicData(String key, String value) {
        // Registers the pair as an Adjust session callback parameter rather than attaching it to
        // one event.
        Adjust.addSessionCallbackParameter(key, value);
    }

    @Override
    public String getSDKVersion() {
        return Adjust.getSdkVersion();
    }

    @Override
    public String getUniqueId(Context context) {
        // The context argument is not used; the id comes straight from Adjust.
        return Adjust.getAdid();
    }

    @Override
    public void init(Context context, final PlatformConfig config) {
        LogHelper.d(TAG, "AdjustPlatform init");
        this.mContext = context;
        String appToken = config.getAppToken();
        // The extras value under the "environment" key is cast straight to String and passed to
        // AdjustConfig, so the caller must store it as a String.
        String environment = (String) (config.getExtras().get(ENVIRONMENT));
        AdjustConfig adjustConfig = new AdjustConfig(context, appToken, environment);
        // The attribution listener is registered only when one is configured. Each change is
        // flattened into a map keyed by the tracker, network, campaign, ad group, creative, click
        // label and adid constants.
        if (config.getAttributionListener() != null) {
            adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    Map<String, String> attributionMap = new HashMap<>();
                    attributionMap.put(TRACKER_TOKEN, attribution.trackerToken);
                    attributionMap.put(TRACKER_NAME, attribution.trackerName);
                    attributionMap.put(NETWORK, attribution.network);
                    attributionMap.put(CAMPAIGN, attribution.campaign);
                    attributionMap.put(ADGROUP, attribution.adgroup);
                    attributionMap.put(CREATIVE, attribution.creative);
                    attributionMap.put(CLICK_LABEL, attribution.clickLabel);
                    attributionMap.put(ADID, attribution.adid);
                    config.getAttributionListener().onAppOpenAttribution(attributionMap);
                }
            });
        }
        // Log level and delayed start are set on the config before Adjust.onCreate starts the
        // library with it.
        adjustConfig.setLogLevel(getRealLogLevel(config.getLogLevel()));
        adjustConfig.setDelayStart(config.isDelayStart());
        Adjust.onCreate(adjustConfig);
        adjustConfig.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                if (eventSuccessResponseData != null) {
                    String callbackId = eventSuccessResponseData.callbackId;
                    EventTrackCallback callback = callbackMap.get(callbackId);
                    if (callback != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put(ADID, eventSuccessResponseData.adid);
                        params.put(MSG, eventSuccessResponseData.message);
                        params.put(CALLBACK_ID, eventSuccessResponseData.callbackId);
                        // The JSON response is passed on in its string form under the jsonResponse
                        // key.
                        params.put(JSON_RESPONSE, eventSuccessResponseData.jsonResponse.toString());
                        callback.onEventTrackSuccess(params);
                    }
                }
            }
        });
        adjustConfig.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                if (eventFailureResponseData != null) {
                    String callbackId = eventFailureResponseData.callbackId;
                    EventTrackCallback callback = callbackMap.get(callbackId);
                    if (callback != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put(ADID, eventFailureResponseData.adid);
                        params.put(MSG, eventFailureResponseData.message);
                        params.put(CALLBACK_ID, eventFailureResponseData.callbackId);
                        params.put(JSON_RESPONSE, eventFailureResponseData.jsonResponse.toString());
                        // willRetry is encoded as "1" or "0" because the map holds only strings.
                        params.put(WILL_RETRY, eventFailureResponseData.willRetry ? "1" : "0");
                        callback.onEventTrackFailure(params);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        // Only resume and pause are forwarded to Adjust; the other lifecycle hooks do nothing for
        // this platform.
        Adjust.onResume();
    }

    @Override
    public void onPause(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void trackEvent(String eventToken, Map<String, Object> eventValues) {
        // Still uses up a fresh id, so every Adjust event carries a distinct callback id even when
        // no callback is kept.
        trackEvent(String.valueOf(nextCallbackId.getAndIncrement()), eventToken, eventValues);
    }

    @Override
    public void updateServerUninstallToken(Context context, String token) {
        // The uninstall token is handed to Adjust as its push token.
        Adjust.setPushToken(token, context);
    }

    @Override
    public void trackEvent(String eventToken, Map<String, Object> eventValues, EventTrackCallback callback) {
        // The callback is stored before the event is sent, so the map entry exists by the time a
        // response arrives. Example: with the counter at 100, the callback is stored under "100",
        // the event is sent with callback id "100", and the counter moves to 101.
        long id = nextCallbackId.getAndIncrement();
        if (callback != null) {
            callbackMap.put(String.valueOf(id), callback);
        }
        trackEvent(String.valueOf(id), eventToken, eventValues);
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    private void trackEvent(String callbackId, String eventToken, Map<String, Object> eventValues) {
        AdjustEvent event = new AdjustEvent(eventToken);
        // Each non-null value becomes a callback parameter through toString, so an Integer 5 is
        // sent as "5", and null values are skipped. eventValues itself must not be null.
        for (String key : eventValues.keySet()) {
            Object value = eventValues.get(key);
            if (value != null) {
                event.addCallbackParameter(key, value.toString());
            }
        }
        event.setCallbackId(callbackId);
        Adjust.trackEvent(event);
    }

    @Override
    public String getName() {
        return "Adjust";
    }

}
