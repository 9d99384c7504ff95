package com.lanrato.riversdk.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time text in the fixed-width "yyyy-MM-dd HH:mm:ss" form (device time zone, ASCII digits), so
 * two such strings compare in time order.
 */
public class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * A new SimpleDateFormat per call, because the class is not thread-safe.
     */
    public static String formatTime(long timeMillis) {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(timeMillis));
    }

    public static String getCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }
}
