/*
 * Encrypts and decrypts strings with DES, carrying ciphertext as uppercase hex text. Both
 * directions derive the key from a string through createDesKey. They return null, rather than
 * throwing, when the key is null or any step fails. decryptWithDefaultKey decrypts with a built-in
 * key.
 */
package com.welvelix.common.crypto;

import com.welvelix.common.ThLogger;
import com.welvelix.common.util.HexUtils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesCipher {
    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("3307060A343413041A1D0D2B1E"));
    private static final String defaultKey = new String(HexUtils.hexToBytes("676F6F645F6776"));

    private static Key createDesKey(String key) {
        if (key == null) {
            return null;
        }
        try {
            // The key is padded with '0' characters or cut to exactly 16, e.g. "abc" becomes "abc"
            // plus thirteen zeros. DESKeySpec reads only the first 8 bytes, so keys equal in those
            // bytes yield the same DES key.
            if (key.length() < 16) {
                StringBuilder desKeyStringBuilder = new StringBuilder();
                for (int i = 0; i < 16 - key.length(); i++) {
                    desKeyStringBuilder.append("0");
                }
                key = key + desKeyStringBuilder.toString();
            } else {
                key = key.substring(0, 16);
            }
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            return keyFactory.generateSecret(desKeySpec);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String key, String content) {
        Key desKey = createDesKey(key);
        if (desKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, desKey);
            // The result is uppercase hex, twice the ciphertext byte length; a null content fails
            // inside the try and returns null.
            return HexUtils.bytesToHex(cipher.doFinal(content.getBytes("UTF8")));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    public static String decrypt(String key, String content) {
        Key desKey = createDesKey(key);
        if (desKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            // Invalid hex throws NumberFormatException from hexToBytes, which is caught here and
            // turned into null.
            return new String(cipher.doFinal(HexUtils.hexToBytes(content)), "UTF8");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    public static String decryptWithDefaultKey(String content) {
        return decrypt(DesCipher.defaultKey, content);
    }
}
