/*
 * Sets up the ad attribution SDKs (the ADManager wrapper, AppsFlyer and Facebook app events) and
 * relays AppsFlyer conversion data to a registered callback. initAdSdk must run first: it
 * validates and stores the config map and request bundle, configures ADManager with the AppsFlyer
 * dev key, caches the AppsFlyer uid and starts AppsFlyer with a conversion listener. onAppCreate
 * and activateFacebook then rely on that stored bundle and config, and onAppCreate starts
 * ActiveTracker. The AppsFlyer uid is looked up from memory first, then LoginStorage, then
 * ADManager. resumeAppsFlyerCallbacks replays a resume event into the AppsFlyer lifecycle
 * callback.
 */
package com.lanrato.riversdk.core.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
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
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.dao.LoginStorage;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AD统计sdk管理类
 */
public class AdSdkManager {
    public static final String AD_PLUGIN_TAG = "ADPlugin";
    /**
     * Preference key shared with ActiveTracker, which sets it to true only after a successful
     * activation report.
     */
    public static final String FIRST_RUN_FLAG = "FirstRunFlag";
    public static final String KEY_INSTALL_TIME = "install_time";
    public static final String KEY_CURRENT_TIME = "current_time";
    /* AppsFlyer返回数据的key begin */
    public static final String KEY_IS_FIRST_LAUNCH = "is_first_launch";
    /**
     * Compared with the af_status value in conversion data to spot non-organic installs.
     */
    public static final String NON_ORGANIC = "Non-organic";
    public static final String KEY_AF_STATUS = "af_status";

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile AdSdkManager instance = null;
    private DataMap sdkConfigMap;
    private LoginStorage sharedStorage;
    private RequestCallback<Map<String, String>> conversionCallback; //AppsFlayer返回数据回调

    /**
     * Static even though initAdSdk assigns it through this. onAppCreate passes it to
     * ActiveTracker, so it must have been set by initAdSdk first.
     */
    private static Bundle requestBundle;
    /**
     * Cached AppsFlyer uid, filled by initAppsFlyer or lazily by getAppsFlyerUid.
     */
    private static String appsFlyerUid;

    private AdSdkManager() {
        sharedStorage = new LoginStorage();
    }

    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    @RiverLogger
    public void initAdSdk(Context context, DataMap sdkConfigMap, Bundle requestBundle) {
        LogHelper.d(AD_PLUGIN_TAG, "initAdSdk context=" + context + " sdkConfigMap=" + sdkConfigMap + " requestBundle=" + requestBundle);
        // The config map and the bundle must both be non-null and non-empty. Otherwise
        // IllegalArgumentException is thrown before any field is changed.
        if (null == sdkConfigMap || 0 == sdkConfigMap.size()) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }

        if (null == requestBundle || 0 == requestBundle.size()) {
            throw new IllegalArgumentException("the request bundle is null!");
        }

        this.requestBundle = requestBundle;
        this.sdkConfigMap = sdkConfigMap;
        //AdSdk初始化
        //AppsFlyer
        ADConfig config = new ADConfig();
        String devKey = sdkConfigMap.getStringData("APPFLYER_KEY");
        String senderId = ResourceUtils.getString(context, "gcm_defaultSenderId");
        LogHelper.d(AD_PLUGIN_TAG, "-----report senderId:" + senderId);
        // Without a dev key, AppsFlyer is not enabled in ADConfig, yet AppsFlyerLib.init below
        // still receives that empty or null key.
        if (!StringUtils.isEmpty(devKey)) {
            config.setAppsFlyer(true, devKey, senderId);
        }

        ADManager.init(config);

        initAppsFlyer(context);

        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        //添加AppsFlayer的回调
        AppsFlyerConversionListener conversionDataListener = createConversionListener();
        AppsFlyerLib.getInstance().init(devKey, conversionDataListener, context.getApplicationContext());
    }

    public void onAppCreate(Context context) {
        // A null context falls back to the current activity. A non-null context must be an
        // Activity or the cast throws, and a null current activity makes the ActiveTracker call
        // throw NullPointerException.
        Activity currentActivity = null == context ? RiverSDKApplicationProxy.getCurrentActivity() : (Activity) context;
        ADManager.getInstance().onCreate(currentActivity);

        ActiveTracker.start(currentActivity.getApplicationContext(), requestBundle);

    }

    public void onActivityStarted(Activity activity) {
    }

    public void activateFacebook(Context mContext) {
        Context context = null == mContext ? RiverSDKApplicationProxy.getCurrentActivity() : mContext;
        // Depends on initAdSdk having stored sdkConfigMap; the Facebook app id comes from its
        // FACEBOOK_APP_ID entry.
        String appId = sdkConfigMap.getStringData("FACEBOOK_APP_ID");
        AppEventsLogger.activateApp(context.getApplicationContext(), appId);
    }

    public void onActivityPaused(Activity activity) {
    }


    public void onActivityStopped(Activity activity) {
    }


    public void onActivityDestroyed(Activity activity) {
    }

    public void initAppsFlyer(Context context) {
        // The uid is saved through getAppsFlyerUid, so an empty value from ADManager makes the
        // save fall back to the stored value or a second API lookup.
        appsFlyerUid = ADManager.getInstance().getAppsFlyerUniqueId(context.getApplicationContext());
        if (null != sharedStorage) {
            sharedStorage.saveAppsFlyerUid(context.getApplicationContext(), getAppsFlyerUid());
        }
    }

    public String getAppsFlyerUid() {
        // When the cache is empty, the lookup order is: return the value unchanged if no
        // Application exists yet, then the LoginStorage value, then ADManager. A null final result
        // returns "" but leaves the cache null, so the next call tries again.
        if (!StringUtils.isNotEmpty(appsFlyerUid)) {
            Context context = RiverSDKApplicationProxy.getApplication();
            if (null == context) {
                return appsFlyerUid;
            }

            /*先从本地文件中获取*/
            if (null != sharedStorage) {
                appsFlyerUid = sharedStorage.getAppsFlyerUid(context.getApplicationContext());
                if (StringUtils.isNotEmpty(appsFlyerUid)) {
                    LogHelper.i(AD_PLUGIN_TAG, "getApps use sp mApps=" + appsFlyerUid);
                    return appsFlyerUid;
                }
            }

            //本地文件中没有去AppsFlayer的api中去获取
            if (ADManager.getInstance() != null) {
                appsFlyerUid = ADManager.getInstance().getAppsFlyerUniqueId(context.getApplicationContext());
            }

            LogHelper.i(AD_PLUGIN_TAG, "getApps use api mApps=" + appsFlyerUid);

            if(null == appsFlyerUid) {
                return "";
            }
        }else{
            LogHelper.i(AD_PLUGIN_TAG, "getApps use memory mApps=" + appsFlyerUid);
        }
        return appsFlyerUid;
    }


    //appsFlayer Start
    public AppsFlyerConversionListener createConversionListener() {
        LogHelper.d(AD_PLUGIN_TAG, "getConversionListener");
        return new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogHelper.d(AD_PLUGIN_TAG, "onInstallConversionDataLoaded conversionData size=" + conversionData.size());
                // Every value becomes a String, and null values stay null through
                // Objects.toString.
                Map<String, String> result = new HashMap<>();
                for (String attrName : conversionData.keySet()) {
                    LogHelper.d(AD_PLUGIN_TAG, "key:" + attrName + "," + "value:" + conversionData.get(attrName));
                    result.put(attrName, Objects.toString(conversionData.get(attrName), null));
                }

                if (null != conversionCallback) {
                    // The non-organic first-launch check only logs. The callback receives code 1
                    // and the full converted map in every case.
                    if (NON_ORGANIC.equals(conversionData.get(KEY_AF_STATUS))
                            && "true".equals(conversionData.get(KEY_IS_FIRST_LAUNCH))) {
                        LogHelper.d(AD_PLUGIN_TAG, "非自然安装，首次启动app");
                    }
                    conversionCallback.onSuccess(1, result);
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogHelper.d(AD_PLUGIN_TAG, "error getting conversion data: " + errorMessage);
                if (null != conversionCallback) {
                    // A failure reaches the callback with code 0 and the AppsFlyer error message.
                    conversionCallback.onFailure(0, errorMessage);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                LogHelper.d(AD_PLUGIN_TAG, "onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogHelper.d(AD_PLUGIN_TAG, "onAttributionFailure errorMessage=" + errorMessage);
            }
        };
    }

    public void setConversionCallback(RequestCallback<Map<String, String>> callback) {
        this.conversionCallback = callback;
    }

    public void resumeAppsFlyerCallbacks(Application app) {
        // Reads the Application's private mActivityLifecycleCallbacks list by reflection.
        // Missing-field, access and cast errors are caught and printed, and nothing is replayed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && null != app) {
            try {
                Field f = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                f.setAccessible(true);
                Object objCallbacks = f.get(app);
                if (null != objCallbacks) {
                    ArrayList<Application.ActivityLifecycleCallbacks> callbacks = (ArrayList<Application.ActivityLifecycleCallbacks>) objCallbacks;
                    // Copying into a CopyOnWriteArrayList means the loop walks a snapshot, not the
                    // Application's live list.
                    CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks> lifecycleCallbacks = new CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks>();
                    lifecycleCallbacks.addAll(callbacks);
                    if (!lifecycleCallbacks.isEmpty()) {
                        for (final Application.ActivityLifecycleCallbacks callback : lifecycleCallbacks) {
                            String packageName = callback.getClass().getPackage().getName();
                            LogHelper.d(AD_PLUGIN_TAG, "ActivityLifecycleCallbacks packageName:" + packageName);
                            // The first callback whose package name contains "appsflyer" is
                            // replayed and the search stops. With no match, nothing happens.
                            if (packageName.contains("appsflyer")) {
                                resumeActivityCallback(callback);
                                return;
                            }
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (ClassCastException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private void resumeActivityCallback(final Application.ActivityLifecycleCallbacks callback) {
        // Posted to the UI thread. The current activity is read when the runnable runs, so the
        // callback may receive null if no activity is current then.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onActivityResumed(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }
}
