package masterpiece.classic.book.util;

import com.welvelix.common.util.HexUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    /**
     * Upper-case hex of the SHA-1 digest followed by that of the MD5 digest of the UTF-8 text.
     */
    public static String hashSha1AndMd5(String text) {
        // The result is 40 hex characters for SHA-1 plus 32 for MD5, 72 in all. A null text throws
        // here.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try {
            return HexUtils.bytesToHex(MessageDigest.getInstance("SHA-1").digest(data))
                    + HexUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1 and MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
