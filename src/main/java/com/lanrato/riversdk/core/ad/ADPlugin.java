/*
 * Connects the ad and attribution SDKs to the host activity. initAdSdk builds an ADConfig from the
 * config map's AdWords and AppsFlyer entries, initializes ADManager and registers an AppsFlyer
 * conversion listener. The lifecycle methods then forward each activity event to ADManager. The
 * single shared instance holds the config map and the install-conversion callback. The AppsFlyer
 * unique id and the request bundle sit in static fields, and the id is refreshed on create and
 * resume. initAdSdk must run before onCreate and onResume, which read the bundle and config map it
 * stores.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.os.Bundle;

import com.ad.sdk.ADManager;
import com.ad.sdk.config.ADConfig;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.tracking.ActiveTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ADPlugin {

    public static final String TAG = "ADPlugin";

    public static final String AF_STATUS = "af_status";// 应用安装渠道归因数据，是否自然安装
    public static final String NON_ORGANIC = "Non-organic";// 非自然安装
    public static final String IS_FIRST_LAUNCH = "is_first_launch";// 是否是首次启动
    public static final String FIRST_RUN_FLAG = "FirstRunFlag";

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private volatile static ADPlugin instance = null;

    public static ADPlugin getInstance() {
        if (instance == null) {
            synchronized (ADPlugin.class) {
                if (instance == null) {
                    instance = new ADPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * Read only when conversion data or an error arrives; while it is null, those results are
     * dropped.
     */
    private ResultCallback<Map<String, String>> mInstallConversionResultCallback;

    /**
     * Last AppsFlyer unique id fetched from ADManager, refetched in initAdSdk, onCreate and
     * onResume and exposed through getApps.
     */
    private static String mApps;
    private DataMap mSdkConfigMap;
    private static Bundle mRequestBundle;

    /**
     * Throws IllegalArgumentException before storing anything if either argument is null or empty.
     * AdWords is enabled only when ADWORDS_APP_ID is non-empty, and AppsFlyer only when
     * APPFLYER_KEY is non-empty. The AdWords label and value are passed along even when they are
     * empty.
     */
    public void initAdSdk(Activity activity, DataMap sdkConfigMap,Bundle extras) {
        if (sdkConfigMap == null || sdkConfigMap.size() == 0) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }
        if(extras== null||extras.size()==0){
            throw new IllegalArgumentException("the request bundle is null!");
        }
        mRequestBundle=extras;
        mSdkConfigMap = sdkConfigMap;
        ADConfig config = new ADConfig();
        String adwordsAppid = sdkConfigMap.getStringData("ADWORDS_APP_ID");
        String installLabel = sdkConfigMap.getStringData("ADWORDS_APP_INSTALL_LABEL");
        String installValue = sdkConfigMap.getStringData("ADWORDS_APP_INSTALL_VALUE");
        if(!StringUtils.isEmpty(adwordsAppid)) {
            config.setAdWords(true, adwordsAppid, installLabel, installValue);
        }
        String appsFlyerKey = sdkConfigMap.getStringData("APPFLYER_KEY");

        // The sender id comes from a string resource resolved by its name at runtime and goes to
        // AppsFlyer together with the key.
        String senderId =activity.getString(ResourceUtils.getStringId(activity,"gcm_defaultSenderId"));
        LogHelper.d(TAG,"-----report senderId:"+senderId);
        if(!StringUtils.isEmpty(appsFlyerKey)) {
            config.setAppsFlyer(true, appsFlyerKey, senderId);
        }
        ADManager.init(config);

        mApps = ADManager.getInstance().getAppsFlyerUniqueId(activity.getApplicationContext());

        // Verbose AppsFlyer debug logging is switched on every time, whatever the config says.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        AppsFlyerConversionListener afListener = getConversionListener();
        // The listener reads mInstallConversionResultCallback only when data arrives, so the
        // callback may be set before or after this call.
        AppsFlyerLib.getInstance().init(appsFlyerKey, afListener, activity);
    }

    public void onCreate(Activity activity) {
        ADManager.getInstance().onCreate(activity);
        mApps = ADManager.getInstance().getAppsFlyerUniqueId(activity);
        // Uses the bundle saved by initAdSdk, so tracking starts only after initialization.
        ActiveTracker.start(activity,mRequestBundle);
    }

    public void onStart(Activity activity) {
        ADManager.getInstance().onStart(activity);
    }

    public void onResume(Activity activity) {
        ADManager.getInstance().onResume(activity);
        mApps = ADManager.getInstance().getAppsFlyerUniqueId(activity);

        String facebookAppId = mSdkConfigMap.getStringData("FACEBOOK_APP_ID");
        // Activates Facebook app events on every resume, using FACEBOOK_APP_ID from the stored
        // config map.
        AppEventsLogger.activateApp(activity, facebookAppId);
    }

    public void onPause(Activity activity) {
        ADManager.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        ADManager.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        ADManager.getInstance().onDestroy(activity);
    }

    /**
     * Never returns null; an id not yet fetched comes back as "".
     */
    public String getApps() {
        if (mApps == null) {
            return "";
        } else {
            return mApps;
        }
    }

    public AppsFlyerConversionListener getConversionListener() {
        LogHelper.d(TAG, "getConversionListener");
        AppsFlyerConversionListener afListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                //应用安装时触发
                LogHelper.d(TAG, "onInstallConversionDataLoaded conversionData size=" + conversionData.size());

                Map<String, String> map = new HashMap<String, String>();
                for (String key : conversionData.keySet()) {
                    LogHelper.d(TAG, "key:" + key + ",value:" + conversionData.get(key));
                    // Objects.toString keeps a null value null and turns others into text, so a
                    // Boolean true becomes "true", the form the first-launch check compares
                    // against.
                    map.put(key, Objects.toString(conversionData.get(key), null));
                }
                // For example, {af_status=Non-organic, is_first_launch=true} triggers onSuccess
                // with code 1 and the whole string map. An Organic install or a later launch is
                // ignored without any callback.
                if (mInstallConversionResultCallback != null && NON_ORGANIC.equals(map.get(AF_STATUS)) && "true".equals(map.get(IS_FIRST_LAUNCH))) {
                    LogHelper.d(TAG, "非自然安装，首次启动app");
                    mInstallConversionResultCallback.onSuccess(1, map);
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                LogHelper.d(TAG, "error getting conversion data: " + s);
                if (mInstallConversionResultCallback != null) {
                    // Failures are reported with code 0 and the text AppsFlyer supplied.
                    mInstallConversionResultCallback.onFailure(0, s);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                // Open-attribution events and their failures are only logged, never passed to the
                // callback.
                LogHelper.d(TAG, "onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String s) {
                LogHelper.d(TAG, "onAttributionFailure");
            }
        };

        return afListener;
    }

    public void setInstallConversionResultCallback(ResultCallback<Map<String, String>> installConversionResultCallback) {
        mInstallConversionResultCallback = installConversionResultCallback;
    }
}
