package com.lanrato.riversdk.common.log.file;

import android.util.Log;

/**
 * Top and bottom border lines of a boxed log block; BoxedLogger prints the "║ " lines between
 * them.
 */
public class LogSection {

    private static final String TOP_BORDER =
            "╔═══════════════════════════════════════════════════════════════════════════════════════";
    private static final String BOTTOM_BORDER =
            "╚═══════════════════════════════════════════════════════════════════════════════════════";

    /**
     * begin=true prints the top border, false the bottom one.
     */
    public static void mark(String tag, boolean begin) {
        // Both borders go out at debug level, whatever level the lines between them use.
        Log.d(tag, begin ? TOP_BORDER : BOTTOM_BORDER);
    }
}
