package com.lanrato.riversdk.common.log.file;

import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Writes one message to logcat at the LogHelper level (V=1 .. E=5).
 */
public class LogcatPrinter {

    /**
     * Levels outside 1..5 are written at debug level.
     */
    public static void print(int level, String tag, String msg) {
        switch (level) {
            case LogHelper.V:
                Log.v(tag, msg);
                break;
            case LogHelper.I:
                Log.i(tag, msg);
                break;
            case LogHelper.W:
                Log.w(tag, msg);
                break;
            case LogHelper.E:
                Log.e(tag, msg);
                break;
            // D shares the default branch, so unknown levels fall to debug instead of being
            // dropped.
            case LogHelper.D:
            default:
                Log.d(tag, msg);
                break;
        }
    }
}
