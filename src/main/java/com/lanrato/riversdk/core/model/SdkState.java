/*
 * Holds one process-wide record of device, app and SDK details gathered by init, plus a DataMap of
 * settings copied from SDKConfig and a DataBundle of manifest meta-data. getInstance lazily
 * creates the single object. init, or initOnce, must run with a Context before most getters return
 * more than their empty defaults. The context, game code, config map and bundle are static, while
 * the device fields live on the singleton. The SDK user id and unique id are persisted through
 * LoginStorage, and the unique id may be filled in later by a background task.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.DisplayUtils;
import com.lanrato.riversdk.common.utils.MacAddressUtil;
import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.common.utils.PhoneInfoUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.UserIdGenerator;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginStorage;

import java.util.Locale;

/**
 * Singleton model class for storing SDK environment state,
 * version info, configuration values, and session state.
 */
public class SdkState {

    public static final String TAG = "SDKInformation";

    // Singleton strategy
    private static volatile SdkState instance = null;

    // App context of SDK
    private static Context appContext = null;

    // SDK configuration parameters
    private static final DataMap configMap = new SDKConfigDataMap(32);

    // game code passed on init
    private static String gameCode = "";

    // SDK env info
    private String sdkVersion = "";
    private String osVersion = "";
    //设备ID，经过固定算法处理后生成的新设备ID
    private String encryptedDeviceId = "";
    //设备ID
    private String deviceId = "";
    private String appName = "";
    private String uniqueId = "";
    private String networkType = "";
    private String carrier = "";
    private String manufacturer = "";
    private String ipAddress = "";
    private String macAddress = "";
    private String screenResolution = "";
    private String romVersion = "";
    private String hardwareId = "";
    private String sdkUserId = "";

    private String ptCode = "";
    private String appVersion = "";

    private String channelCode = "";
    // 平台号, sent as devicePlate
    private String deviceType = "android";
    // 设备系统语言和国家
    private String country = "";
    private String language = "";
    private String packageName = "";
    /**
     * These defaults are returned only until init replaces them with values read from the
     * riversdk_platform_version_* resources.
     */
    private String platformVersionName = "1.0"; // 平台版本
    private String platformVersionCode = "1";

    // SDK global settings bundle
    private static final DataBundle sdkBundle = new DataBundle();
    /**
     * Guards sdkBundle so that the fill in init and the lazy fill in getSdkBundle never overlap.
     */
    private static final Object bundleLock = new Object();

    private final LoginStorage loginStorage = new LoginStorage();

    /**
     * Set true only as the last step of init, so an exception partway through leaves it false and
     * lets initOnce try again. markUninitialized also clears it.
     */
    private boolean initialized = false;

    static {
        // Filling the map when the class loads makes config values available before init runs,
        // including PTCODE, which init reads.
        SdkConfigLoader.populateConfig(configMap);
    }

    private SdkState() {
    }

    /**
     * This is double-checked locking. Because instance is volatile, threads that skip the
     * synchronized block still see a fully built object.
     */
    public static SdkState getInstance() {
        // Apply double check locking for multithreading (re-check after synchronized)
        if (instance == null) {
            synchronized (SdkState.class) {
                if (instance == null) {
                    instance = new SdkState();
                }
            }
        }
        return instance;
    }

    /**
     * Reads device, locale, network, app and resource details into the singleton's fields and
     * stores the context and game code statically. Calling it again overwrites every field and
     * puts the manifest meta-data into the bundle again.
     */
    public void init(Context context, String gameCode) {
        // init context
        appContext = context.getApplicationContext();
        SdkState.gameCode = gameCode;
        sdkVersion = DeviceUtils.getSdkVersion();
        osVersion = DeviceUtils.getOsVersion();
        deviceId = DeviceUtils.getDeviceId(context);
        // Derived from deviceId, so it must come after the line above.
        encryptedDeviceId = EncryptUtils.encrypt(deviceId);
        // init app name
        appName = PackageUtil.getApplicationName(context);
        packageName = context.getPackageName();
        Locale systemLocale = DeviceUtils.getSystemLocale();
        country = systemLocale.getCountry();
        language = systemLocale.getLanguage();
        networkType = PhoneInfoUtils.getNetworkType(context);
        carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        manufacturer = DeviceUtils.getManufacturer();
        ipAddress = DisplayUtils.getIpAddress(context);
        macAddress = MacAddressUtil.getMacAddress2(context);
        screenResolution = DeviceUtils.getScreenResolution();
        romVersion = DeviceUtils.getRomVersion();
        hardwareId = DeviceUtils.getHardwareId();
        // loading sdk user id
        loadSdkUserId(context);
        appVersion = PackageUtil.getVersionName(context);
        synchronized (bundleLock) {
            sdkBundle.putBundle(ManifestUtil.getAllMetaData(context));
        }
        channelCode = PackageUtil.getChannelCode(context);

        // Relies on the static initializer having already put PTCODE into configMap.
        ptCode = configMap.getStringData("PTCODE");

        // Looks the integer resource up by name and stores it as text, so a resource value of 3
        // becomes the string "3".
        platformVersionCode = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        platformVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");

        // Either reads the stored unique id or starts a background task to create one, so uniqueId
        // may still be empty when init returns.
        loadUniqueId(context);
        initialized = true;
    }

    /**
     * appContext is static and shared by all callers. Once set, by init or from the current
     * activity, it is kept, and it stays null if neither source is available.
     */
    public Context getContext() {
        // Fall back to the current activity's application context; avoiding Activity context leaking
        if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return appContext;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getEncryptedDeviceId() {
        return encryptedDeviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppName() {
        return appName;
    }

    public String getUniqueId() {
        // An empty field means nothing was stored when init ran, or init has not run, and the
        // background task from loadUniqueId may still be working. Asking LoginStorage again picks
        // up its result once it is saved.
        if (StringUtils.isEmpty(uniqueId)) {
            uniqueId = loginStorage.getUniqueId(getContext());
        }
        return uniqueId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public DataMap getConfigMap() {
        if (configMap.size() == 0) {
            SdkConfigLoader.populateConfig(configMap);
        }
        return configMap;
    }

    public DataBundle getSdkBundle() {
        // Checked once outside and again inside bundleLock, so two threads that both see an empty
        // bundle load the meta-data only once. The outer check keeps the already-filled case
        // lock-free.
        if (sdkBundle.size() == 0) {
            synchronized (bundleLock){
                if (sdkBundle.size() == 0) {
                    sdkBundle.putBundle(ManifestUtil.getAllMetaData(getContext()));
                }
            }
        }
        return sdkBundle;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getPackageName() {
        return packageName;
    }

    // load the saved id, or generate and save a new one
    private void loadSdkUserId(Context context) {
        // A stored id is reused. Otherwise a new one from UserIdGenerator is saved through
        // setSdkUserId, so the same id is found after a restart.
        String savedId = loginStorage.getSdkUserId(context);
        if (StringUtils.isEmpty(savedId)) {
            UserIdGenerator userIdGenerator = new UserIdGenerator(context);
            setSdkUserId(context, userIdGenerator.generate().toString());
        } else {
            sdkUserId = savedId;
        }
    }

    public void setSdkUserId(Context context, String userId) {
        sdkUserId = userId;
        loginStorage.setSdkUserId(context, sdkUserId);
    }

    public String getSdkUserId() {
        if (StringUtils.isEmpty(sdkUserId)) {
            sdkUserId = loginStorage.getSdkUserId(getContext());
        }
        return sdkUserId;
    }

    public String getPtCode() {
        return ptCode;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPlatformVersionName() {
        return platformVersionName;
    }

    public String getPlatformVersionCode() {
        return platformVersionCode;
    }

    /**
     * Called by the background task in loadUniqueId as well as by callers, so it may run on a
     * worker thread.
     */
    public void setUniqueId(final Context context, String uniqueId) {
        this.uniqueId = uniqueId;
        loginStorage.setUniqueId(context, this.uniqueId);
    }


    // 加载唯一id
    private void loadUniqueId(final Context context) {
        String savedUniqueId = loginStorage.getUniqueId(context);
        // With nothing stored, the device id is fetched off the calling thread and saved as the
        // unique id. Until that happens, uniqueId stays empty.
        if (StringUtils.isEmpty(savedUniqueId)) {
            // fetch uniqueId in background
            TaskExecutor.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    setUniqueId(context, DeviceUtils.getDeviceId(context));
                }
            });
        } else {
            uniqueId = savedUniqueId;
        }
    }

    //如果没有初始化进行初始化
    public void initOnce(Context context, String gameCode) {
        // Runs init only while initialized is false, then refills configMap. The map already holds
        // every key from the static initializer, so those keys are simply put again.
        if (!initialized) {
            init(context, gameCode);
            SdkConfigLoader.populateConfig(configMap);
        }
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    /**
     * Makes the next initOnce call run init again. The fields keep their current values until
     * then.
     */
    public void markUninitialized() {
        initialized = false;
    }

}
