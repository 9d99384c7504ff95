package com.lanrato.riversdk.core.constant;

/**
 * Constants shared by every channel; channel classes extend this one.
 */
public class ChannelConstants {

    /**
     * AES key read by AesWrapper by reflection when no activity is available; left empty because
     * the key comes from the string resource riversdk_key.
     */
    public static final String RIVER_KEY = "";
}
