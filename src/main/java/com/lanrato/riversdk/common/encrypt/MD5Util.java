package com.lanrato.riversdk.common.encrypt;

/**
 * MD5 sign of a string; the digest is the one EncryptUtils.encrypt computes.
 */
public class MD5Util {

    public static String getMd5(String content) {
        // Same 32-character lower-case hex as EncryptUtils.encrypt.
        return EncryptUtils.encrypt(content);
    }
}
