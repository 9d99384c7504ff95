package com.lanrato.riversdk.core.constant;

/**
 * Base API host; a platform may replace baseUrl at init (GM99SDKApi.sqSDKInit does).
 */
public class ApiPath {

    /**
     * Ends with "/" so that paths can be appended directly.
     */
    public static String baseUrl = "https://events.example/";

    /**
     * Returns baseUrl as it is at call time, so call it after platform init.
     */
    public static String getSdkInitUrl() {
        return baseUrl;
    }
}
