package com.lanrato.riversdk.ad;

import java.util.Map;

/**
 * 归因数据回调
 */
public interface AttributionListener {

    /**
     * Values may be any Object, unlike the string-only map of onAppOpenAttribution.
     */
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
