package com.lanrato.riversdk.core.factory;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.base.BaseComponent;
import com.lanrato.riversdk.gm99.GM99Application;

/**
 * Picks the platform component for the platform code in SDKConfig.PTCODE.
 */
public class ApplicationProxyFactory {

    private static final String TAG = "ApplicationProxyFactory";

    /**
     * Returns null for an empty or unknown code.
     */
    public static BaseComponent create(String ptCode) {
        // Null and empty give the same warning and the same null result.
        if (ptCode == null || ptCode.length() == 0) {
            LogHelper.w(TAG, "ptCode is empty!");
            return null;
        }
        // Case is ignored, so "GM99" matches too. Each call builds a new component; a new platform
        // needs its own branch here.
        if ("gm99".equalsIgnoreCase(ptCode)) {
            return new GM99Application();
        }
        LogHelper.w(TAG, "no platform component for ptCode=" + ptCode);
        return null;
    }
}
