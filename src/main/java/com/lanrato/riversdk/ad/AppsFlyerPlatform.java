/*
 * Adapts the AppsFlyer library to the AdPlatform interface. init keeps the application context and
 * app token, wraps the configured AttributionListener in an AppsFlyerConversionListener, sets
 * debug logging and the mapped log level, and initialises the library. onCreate then starts it for
 * the activity's application and sets a customer user id taken from DeviceIdentifier. Events are
 * logged against the stored context, so both trackEvent overloads log an error and return when
 * init has not run yet. Public session data is ignored by this platform.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerPlatform implements AdPlatform {
    public static final String TAG = "AppsFlyerPlatform";
    public static final String MSG = "msg";
    /**
     * Application context set in init. A null value means init has not run, which both trackEvent
     * overloads check.
     */
    private Context mContext;
    /**
     * App token from PlatformConfig, used by init and again by start in onCreate, so init must run
     * before onCreate.
     */
    private String mKey;


    /**
     * Maps levels by name, with WARN becoming WARNING. Any other value, including ASSERT and
     * SUPRESS, turns logging off with NONE.
     */
    private AFLogger.LogLevel getRealLogLevel(LogLevel logLevel) {
        AFLogger.LogLevel afLogLevel;
        switch (logLevel) {
            case VERBOSE:
                afLogLevel = AFLogger.LogLevel.VERBOSE;
                break;
            case DEBUG:
                afLogLevel = AFLogger.LogLevel.DEBUG;
                break;
            case INFO:
                afLogLevel = AFLogger.LogLevel.INFO;
                break;
            case WARN:
                afLogLevel = AFLogger.LogLevel.WARNING;
                break;
            case ERROR:
                afLogLevel = AFLogger.LogLevel.ERROR;
                break;
            default:
                afLogLevel = AFLogger.LogLevel.NONE;
                break;
        }

        return afLogLevel;
    }

    /**
     * Public data has no AppsFlyer counterpart here and is dropped.
     */
    @Override
    public void addPublicData(String key, String value) {
    }

    @Override
    public String getSDKVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    @Override
    public String getUniqueId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    @Override
    public void init(Context context, PlatformConfig config) {
        // The application context is kept instead of the passed one, so the stored reference does
        // not tie events to a single activity.
        mContext = context.getApplicationContext();
        mKey = config.getAppToken();
        // Captured once. If it is null, every forwarding callback below does nothing.
        final AttributionListener listener = config.getAttributionListener();
        AppsFlyerConversionListener attrListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                // onConversionDataSuccess中的数据和onAppOpenAttribution中的数据类型不同
                if (null != listener) {
                    // Entries are copied into a raw Map so the Object-valued conversion data can
                    // reach the listener. A null map from AppsFlyer becomes an empty map instead
                    // of null.
                    Map newMap = new HashMap<>();
                    if (map != null) {
                        for (String key : map.keySet()) {
                            newMap.put(key, map.get(key));
                        }
                    }
                    listener.onConversionDataSuccess(newMap);
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                if (null != listener) {
                    listener.onConversionDataFail(s);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                if (null != listener) {
                    listener.onAppOpenAttribution(map);
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                if (null != listener) {
                    listener.onAttributionFailure(s);
                }
            }
        };
        // Debug logging is switched on regardless of config; the configured level is applied right
        // after.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(getRealLogLevel(config.getLogLevel()));
        AppsFlyerLib.getInstance().init(mKey, attrListener, context);
    }

    @Override
    public void onCreate(Activity activity) {
        // Starts the library for the whole application with the token stored by init.
        AppsFlyerLib.getInstance().start(activity.getApplication(), mKey);
        // 使用自己生成的设备标识作为用户id
        String uId = new DeviceIdentifier(activity).getDeviceId().toString();
        // The generated id is logged at info level before it is handed to AppsFlyer.
        LogHelper.i(TAG, uId);
        AppsFlyerLib.getInstance().setCustomerUserId(uId);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void trackEvent(String eventToken, Map<String, Object> eventValues) {
        if (mContext == null) {
            LogHelper.e(TAG, eventToken + " event tracked before init!");
            return;
        }
        // The values map is handed to AppsFlyer as is, with no filtering of null values.
        AppsFlyerLib.getInstance().logEvent(mContext, eventToken, eventValues);
    }

    @Override
    public void updateServerUninstallToken(Context context, String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }

    @Override
    public void trackEvent(String eventToken, Map<String, Object> eventValues, final EventTrackCallback callback) {
        if (mContext == null) {
            LogHelper.e(TAG, eventToken + " evnet tracked before init!");
            return;
        }
        // AppsFlyer reports only success or an error code with a message. Success therefore yields
        // an empty map, and failure yields a map holding just the message under "msg"; the error
        // code is not passed on.
        AppsFlyerLib.getInstance().logEvent(mContext, eventToken, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onEventTrackSuccess(new HashMap<String, String>());
                }
            }

            @Override
            public void onError(int errorResultCode, String message) {
                if (callback != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put(MSG, message);
                    callback.onEventTrackFailure(params);
                }
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public String getName() {
        return "AppsFlyer";
    }

}
