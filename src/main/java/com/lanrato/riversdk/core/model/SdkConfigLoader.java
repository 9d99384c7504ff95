/*
 * Copies the public static fields of SDKConfig into a DataMap, each under a string key that
 * repeats the field's name, so code holding the map can look settings up by name.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.core.config.SDKConfig;

/**
 * SDK配置加载器
 */
public class SdkConfigLoader {

    /**
     * Synchronized on the class, so concurrent fills do not interleave. SdkState calls it from its
     * static initializer, from getConfigMap when the map is empty, and from initOnce, putting
     * every key each time.
     */
    public static synchronized void populateConfig(DataMap configMap) {
        configMap.putData("LOCATION", SDKConfig.LOCATION);
        configMap.putData("LANGUAGE", SDKConfig.LANGUAGE);

        configMap.putData("ADWORDS_APP_INSTALL_LABEL", SDKConfig.ADWORDS_APP_INSTALL_LABEL);
        configMap.putData("ADWORDS_PURCHASE_LABEL", SDKConfig.ADWORDS_PURCHASE_LABEL);

        configMap.putData("USER_MODE", SDKConfig.USER_MODE);
        configMap.putData("GAMECODE", SDKConfig.GAMECODE);

        configMap.putData("FACEBOOK_APP_ID", SDKConfig.FACEBOOK_APP_ID);
        configMap.putData("LINE_CHANNEL_ID", SDKConfig.LINE_CHANNEL_ID);
        configMap.putData("PRODUCTID", SDKConfig.PRODUCTID);
        configMap.putData("SECRETKEY", SDKConfig.SECRETKEY);
        configMap.putData("CHARTBOOST_APP_ID", SDKConfig.CHARTBOOST_APP_ID);

        configMap.putData("ADJUST_APP_TOKEN", SDKConfig.ADJUST_APP_TOKEN);
        configMap.putData("APPFLYER_KEY", SDKConfig.APPFLYER_KEY);
        // SdkState.init reads this entry back into its ptCode, so this key must match that lookup.
        configMap.putData("PTCODE", SDKConfig.PTCODE);
        configMap.putData("ADWORDS_APP_INSTALL_VALUE", SDKConfig.ADWORDS_APP_INSTALL_VALUE);

        configMap.putData("CHARTBOOST_APP_SIGNATURE", SDKConfig.CHARTBOOST_APP_SIGNATURE);
        configMap.putData("PASSPORTKEY", SDKConfig.PASSPORTKEY);
        configMap.putData("INMOBI_APP_ID", SDKConfig.INMOBI_APP_ID);
        configMap.putData("GOOGLE_API_KEY", SDKConfig.GOOGLE_API_KEY);
        configMap.putData("ADWORDS_APP_ID", SDKConfig.ADWORDS_APP_ID);
        configMap.putData("GA_USER_ID", SDKConfig.GA_USER_ID);
    }

}
