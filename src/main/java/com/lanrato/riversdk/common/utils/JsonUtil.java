/*
 * Converts JSON objects into flat string maps and pretty-prints JSON text. Conversion errors are
 * logged and turned into an empty map, and formatting errors into an empty string. formatJson does
 * not parse: it scans characters, tracks whether it is inside a string and adds line breaks and
 * tab indentation around brackets and commas.
 */
package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {
    public static final String TAG = "JsonUtil";

    /**
     * 将JSON格式的字符串转换成Map
     * @param jsonString    JSON格式的字符串
     * @return 转换后的Map；如果转换错误或者jsonString为空，会返回一个空的Map
     */
    public static Map<String, String> jsonStringToMap(String jsonString) {
        // Null, empty or unparsable input all give an empty, modifiable map.
        Map<String, String> res = new HashMap<String, String>();
        if (StringUtils.isEmpty(jsonString)) {
            LogHelper.w(TAG, "the jsonString is null!");
            return res;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return jsonObjectToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG, "jsonString2Map error = " + e);
            res.clear();
        }
        return res;
    }

    /**
     * 将JSONObject转换成Map
     * @param jsonObject    JSONObject对象
     * @return 转换后的Map；如果转换错误或者jsonObject为null，会返回一个空的Map
     */
    public static Map<String, String> jsonObjectToMap(JSONObject jsonObject) {
        LogHelper.d(TAG, "jsonObject2Map the jsonObject = " + (jsonObject == null ? "" : jsonObject.toString()));
        Map<String, String> res = new HashMap<String, String>();
        if (jsonObject == null) {
            LogHelper.w(TAG, "the jsonObject is null!");
            return res;
        }
        try {
            Iterator<?> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                // optString turns every value into text: {"a":1,"b":{"c":2}} gives a="1" and
                // b="{\"c\":2}". Nested values are not flattened.
                res.put(key, jsonObject.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG, "jsonObject2Map error = " + e);
            // A failure part-way through clears the entries added so far, so the result is either
            // complete or empty.
            res.clear();
        }
        return res;
    }

    /**
     * Adds one tab per level; zero or a negative level adds nothing.
     */
    private static void appendIndent(StringBuilder sb, int indent) {
        try {
            for (int i = 0; i < indent; i++) {
                sb.append('\t');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化json字符串
     *
     * @param jsonString json文本串
     * @return 格式化后的文本串
     */
    public static String formatJson(String jsonString) {
        // For example {"a":[1,2]} becomes "{\n\t\"a\":[\n\t\t1,\n\t\t2\n\t]\n}". Whitespace
        // already in the input is copied unchanged.
        try {
            if (jsonString == null || "".equals(jsonString)) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            char last = '\0';
            char current = '\0';
            boolean isInQuotationMarks = false;
            int indent = 0;
            for (int i = 0; i < jsonString.length(); i++) {
                // last holds the raw previous character even though backslashes are not copied, so
                // an escaped quote or comma can still be detected.
                last = current;
                current = jsonString.charAt(i);
                switch (current) {
                    case '"':
                        // A quote that follows a backslash is escaped and does not end the string.
                        if (last != '\\') {
                            isInQuotationMarks = isInQuotationMarks ? false : true;
                        }
                        sb.append(current);
                        break;
                    case '{':
                    case '[':
                        sb.append(current);
                        // Inside a string, brackets and commas are copied with no line break or
                        // indent change.
                        if (!isInQuotationMarks) {
                            sb.append('\n');
                            indent++;
                            appendIndent(sb, indent);
                        }
                        break;
                    case '}':
                    case ']':
                        if (!isInQuotationMarks) {
                            sb.append('\n');
                            // Closing brackets drop one level before the indent is written, so
                            // they line up with the line that opened them.
                            indent--;
                            appendIndent(sb, indent);
                        }
                        sb.append(current);
                        break;
                    case ',':
                        sb.append(current);
                        if (last != '\\' && !isInQuotationMarks) {
                            sb.append('\n');
                            appendIndent(sb, indent);
                        }
                        break;
                    case '\\':
                        // backslashes are dropped from the output
                        break;
                    default:
                        sb.append(current);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
