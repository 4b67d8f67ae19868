/*
 * Verifies Play purchase signatures against one RSA public key, decoded once in the constructor.
 * verifyPurchase checks the signed purchase data with SHA1withRSA and answers false rather than
 * throwing, whether the key is missing, an input is empty or verification fails.
 */
package com.welvelix.license.billing.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.welvelix.common.ThLogger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed by Play with the app's licence key (base64 X.509 RSA public
 * key). Without a key nothing verifies.
 */
public final class SignatureVerifier {
    private static final ThLogger logger = ThLogger.forTag("SignatureVerifier");

    private final PublicKey publicKey;

    public SignatureVerifier(Context context, String base64PublicKey) {
        this.publicKey = decodeKey(base64PublicKey);
    }

    /**
     * An empty key gives null; bad base64 or a key that is not an X.509 RSA key is logged and also
     * gives null.
     */
    private static PublicKey decodeKey(String base64PublicKey) {
        if (TextUtils.isEmpty(base64PublicKey)) {
            return null;
        }
        try {
            byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            logger.error("Invalid public key", e);
            return null;
        }
    }

    /**
     * Each failure path returns false, so callers only need the boolean.
     */
    public boolean verifyPurchase(String signedData, String base64Signature) {
        if (publicKey == null || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64Signature)) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            // The bytes must be exactly the string that was signed, so reformatting the purchase
            // JSON before this call makes a valid signature fail.
            signature.update(signedData.getBytes("UTF-8"));
            return signature.verify(Base64.decode(base64Signature, Base64.DEFAULT));
        } catch (Exception e) {
            logger.error("Signature verification failed", e);
            return false;
        }
    }
}
