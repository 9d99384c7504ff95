package com.lanrato.riversdk.gm99.helper;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SdkState;

/**
 * 组件快速初始化: gives the GM99 components their platform config at SDK init, so the purchase
 * component is configured before the first purchase or pre-register check asks for it.
 */
public class Gm99Initializer {

    public static void initialize(Context context) {
        // Reads the SDK config map, so it must run after that config is loaded. Config changes
        // made after this call are not picked up.
        PlatformInfo.setGooglePlayKey(SdkState.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
        PlatformInfo.setLineChannelId(SdkState.getInstance().getConfigMap().getStringData("LINE_CHANNEL_ID"));
    }
}
