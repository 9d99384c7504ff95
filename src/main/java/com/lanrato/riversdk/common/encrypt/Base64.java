package com.lanrato.riversdk.common.encrypt;

/**
 * Base64 text of raw bytes, on one line (android.util.Base64 with NO_WRAP).
 */
public class Base64 {

    public static String encode(byte[] data) {
        // NO_WRAP leaves out the line breaks that the default flags insert every 76 characters.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
