/*
 * Decides whether a purchase's signed JSON really carries the given signature under the app's RSA
 * public key. verify first rejects empty input. It then turns the base64 key into a PublicKey with
 * generatePublicKey, base64-decodes the signature, and checks the signature over the UTF-8 bytes
 * of the signed data. A signature that does not match, a key refused for verifying, or a signature
 * error all give false. A key that cannot be parsed at all is reported as an IOException instead.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import android.text.TextUtils;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Google Play purchase signature (SHA1withRSA) against the app's base64 licence key.
 */
public class PurchaseVerifier {
    private static final String TAG = "PurchaseVerifier";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @throws IOException when the licence key cannot be read as an RSA public key
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        // If any of the three values is null or empty, the method returns false before the key is
        // parsed, so empty input never leads to an IOException.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LogHelper.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        // The key is parsed before the signature is decoded, so a malformed key throws even when
        // the signature is also bad.
        PublicKey key = generatePublicKey(base64PublicKey);
        byte[] signatureBytes;
        try {
            // Android's Base64 throws IllegalArgumentException on bad input such as wrong padding.
            // That is treated as a failed check, not as an error for the caller.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LogHelper.w(TAG, "Base64 decoding of the signature failed.");
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // The digest covers exactly these UTF-8 bytes, so any change to the JSON text, even in
            // whitespace, makes verify return false.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            // A missing standard algorithm has nothing to do with the purchase itself, so it is
            // rethrown unchecked instead of being reported as a false result.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            LogHelper.w(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            LogHelper.w(TAG, "Signature exception.");
        }
        return false;
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            // A string that is not valid base64 and bytes that are not an X.509 public key both
            // end here, so the caller sees one checked exception for any unreadable key.
            throw new IOException("Invalid key specification: " + e);
        }
    }
}
