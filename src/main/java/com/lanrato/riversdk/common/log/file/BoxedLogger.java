/*
 * Logs a message line by line at debug level, each line prefixed with a box border, after
 * pretty-printing it when it parses as a JSON object or array. The lines sit between
 * LogSection.mark calls, with true before them and false after.
 */
package com.lanrato.riversdk.common.log.file;

import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志输出工具
 *
 */
public class BoxedLogger {
    /**
     * Spaces per nesting level passed to the org.json toString(int) pretty printer.
     */
    private static final int indentSize = 4;

    public static void logBoxed(String tag, String msgStr, String header) {
        String processedMsgStr = formatJson(msgStr);
        LogSection.mark(tag, true);
        String resultStr = header + LogHelper.LINE_SEPARATOR + processedMsgStr;
        // String.split reads LINE_SEPARATOR as a regular expression, so the header and each line
        // of the indented JSON become separate log calls.
        String[] lines = resultStr.split(LogHelper.LINE_SEPARATOR);
        for (String line : lines) {
            Log.d(tag, "║ " + line);
        }
        LogSection.mark(tag, false);
    }


    /**
     * jsonStr must not be null, since startsWith is called on it; text that fails to parse, such
     * as "{oops", is returned unchanged.
     */
    private static String formatJson(String jsonStr) {
        String resultStr = jsonStr;
        try {
            if (jsonStr.startsWith("{")) {
                JSONObject jObject = new JSONObject(jsonStr);
                resultStr = jObject.toString(indentSize);
            } else if (jsonStr.startsWith("[")) {
                JSONArray jArray = new JSONArray(jsonStr);
                resultStr = jArray.toString(indentSize);
            }
        } catch (JSONException e) {
        }
        return resultStr;
    }

}
