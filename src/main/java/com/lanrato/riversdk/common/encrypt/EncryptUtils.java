package com.lanrato.riversdk.common.encrypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing helpers. A sign is the lower-case hex MD5 of the UTF-8 bytes of the
 * concatenated fields, so both sides must join the fields in the same order.
 */
public class EncryptUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 32 lower-case hex characters.
     */
    public static String encrypt(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // MD5 gives 16 bytes, so the result is always 32 hex characters.
            byte[] digest = md.digest(content.getBytes("UTF-8"));
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask is needed after the shift because bytes are signed: 0xA7 shifts to a
                // negative value, masked to index 10 ('a'), then 7.
                hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required in every Java platform, so these checked exceptions are
            // not expected.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same sign as encrypt.
     */
    public static String getSign(String paramStr) {
        return encrypt(paramStr);
    }

    /**
     * Base64 text of the bytes, as Base64.encode gives it.
     */
    public static String encode(byte[] data) {
        return Base64.encode(data);
    }
}
