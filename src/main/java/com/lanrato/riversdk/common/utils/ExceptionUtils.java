package com.lanrato.riversdk.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    /**
     * The full printStackTrace text, causes included.
     */
    public static String getStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The text includes the "Caused by" and suppressed sections.
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
