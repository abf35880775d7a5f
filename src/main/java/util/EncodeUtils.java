package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A value as it may be reported: its SHA-256 in hex, "" for none.
 */
public abstract class EncodeUtils {

    public static String encode(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
