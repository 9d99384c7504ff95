/*
 * Forwards router log messages to the common log helper, tagging each with a fixed level number
 * from 1 for verbose up to 5 for error.
 */
package com.lanrato.riversdk.router.utils;

import com.lanrato.riversdk.common.log.LogHelper;

public class RouterLog {

    public static void verbose(String tag, String message) {
        LogHelper.router(1, tag, message);
    }

    public static void debug(String tag, String message) {
        LogHelper.router(2, tag, message);
    }

    public static void info(String tag, String message) {
        LogHelper.router(3, tag, message);
    }

    public static void warn(String tag, String message) {
        LogHelper.router(4, tag, message);
    }

    public static void error(String tag, String message) {
        LogHelper.router(5, tag, message);
    }

}
