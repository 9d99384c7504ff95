package com.lanrato.riversdk.core.config;

/**
 * SDK build configuration. SdkConfigLoader copies these values into the config map under the
 * field names; RiverSDKApplicationProxy reads LANGUAGE and PTCODE by reflection.
 * An empty value leaves the matching integration off.
 */
public class SDKConfig {

    /**
     * SdkConfigLoader uses the field names as map keys, so renaming a field changes its config
     * key.
     */
    public static final String LOCATION = "";

    /**
     * SDK language id (see SdkLocaleUtil); "0" means not set, so the device language is used.
     */
    public static final String LANGUAGE = "0";

    /**
     * The four ADWORDS values work together; leaving any of them empty leaves that integration
     * off.
     */
    public static final String ADWORDS_APP_INSTALL_LABEL = "";
    public static final String ADWORDS_PURCHASE_LABEL = "";
    public static final String ADWORDS_APP_INSTALL_VALUE = "";
    public static final String ADWORDS_APP_ID = "";

    public static final String USER_MODE = "";

    /**
     * GAMECODE and PRODUCTID are read as text even where they hold numbers.
     */
    public static final String GAMECODE = "dldl";
    public static final String PRODUCTID = "100";

    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * LINE Login channel id.
     */
    public static final String LINE_CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";

    public static final String SECRETKEY = "YOUR_SECRET_KEY";
    public static final String PASSPORTKEY = "YOUR_PASSPORT_KEY";

    public static final String CHARTBOOST_APP_ID = "";
    public static final String CHARTBOOST_APP_SIGNATURE = "";

    public static final String ADJUST_APP_TOKEN = "";
    /**
     * The field is spelt APPFLYER, and that spelling is its key in the config map.
     */
    public static final String APPFLYER_KEY = "YOUR_APPSFLYER_KEY";

    /**
     * Platform code; ApplicationProxyFactory maps "gm99" to the GM99 platform component.
     */
    public static final String PTCODE = "gm99";

    public static final String INMOBI_APP_ID = "";

    /**
     * Google Play licence key used to check purchases.
     */
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    public static final String GA_USER_ID = "";

    public static final String ONESTORE_APPID = "YOUR_ONESTORE_APPID";
    public static final String ONESTORE_API_KEY = "YOUR_ONESTORE_API_KEY";
}
