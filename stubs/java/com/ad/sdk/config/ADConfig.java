// Stand-in for the ad SDK class com.ad.sdk.config.ADConfig (not served); only the members the SDK calls.
package com.ad.sdk.config;

public class ADConfig {

    private boolean appsFlyerEnabled;
    private String appsFlyerDevKey;
    private String appsFlyerSenderId;

    private boolean adWordsEnabled;
    private String adWordsAppId;
    private String adWordsInstallLabel;
    private String adWordsInstallValue;

    public ADConfig setAppsFlyer(boolean enabled, String devKey, String senderId) {
        this.appsFlyerEnabled = enabled;
        this.appsFlyerDevKey = devKey;
        this.appsFlyerSenderId = senderId;
        return this;
    }

    public ADConfig setAdWords(boolean enabled, String appId, String installLabel, String installValue) {
        this.adWordsEnabled = enabled;
        this.adWordsAppId = appId;
        this.adWordsInstallLabel = installLabel;
        this.adWordsInstallValue = installValue;
        return this;
    }

    public boolean isAppsFlyerEnabled() {
        return appsFlyerEnabled;
    }

    public String getAppsFlyerDevKey() {
        return appsFlyerDevKey;
    }
}
