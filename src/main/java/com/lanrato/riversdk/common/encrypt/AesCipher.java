/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and a fresh random 16-byte IV, returning
 * Base64 with no line breaks of the IV followed by the ciphertext; decrypt reads that layout back
 * by taking the first 16 decoded bytes as the IV. The UTF-8 bytes of the password are the key
 * itself, so they must be 16, 24 or 32 bytes long or cipher init throws.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String encrypt(String content, String password) {
        try {
            // A new IV per call makes equal inputs encrypt to different strings.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes("utf-8"), "AES"),
                    new IvParameterSpec(iv));
            byte[] input = content.getBytes("utf-8");
            byte[] output = cipher.doFinal(input);
            byte[] result = concat(iv, output);
            content = Base64.encodeToString(result, Base64.NO_WRAP);
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("AES encryption failed", e);
        }
    }

    public static String decrypt(String content, String password) {
        try {
            byte[] result = Base64.decode(content, Base64.NO_WRAP);
            byte[] iv = Arrays.copyOfRange(result, 0, 16);
            byte[] realContent = Arrays.copyOfRange(result, 16, result.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes("utf-8"), "AES"),
                    new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(realContent);
            content = new String(decrypted, "utf-8");
            return content;
        } catch (Exception e) {
            // Any failure, such as a key of the wrong length or input that does not decode to at
            // least 16 bytes, is printed and the input string is returned unchanged.
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Places iv first, then content: 16 IV bytes and 32 ciphertext bytes give 48 bytes, with
     * content[0] at index 16.
     */
    private static byte[] concat(byte[] iv, byte[] content) {
        byte[] result = new byte[iv.length + content.length];
        for (int i = 0; i < result.length; i++) {
            if (i < iv.length) {
                result[i] = iv[i];
            } else {
                result[i] = content[i - iv.length];
            }
        }
        return result;
    }
}
