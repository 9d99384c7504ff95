package com.lanrato.riversdk.common.utils;

public class CommonUtils {

    /**
     * The current time in milliseconds as text; requests send it as "timeStamp" and sign it.
     */
    public static String getSystemTimeMillis() {
        // Milliseconds since the epoch, in UTC whatever the device time zone.
        return String.valueOf(System.currentTimeMillis());
    }
}
