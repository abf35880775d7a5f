/*
 * Builds one hash string for each signing certificate of the app's own package and returns them as
 * a list. Any failure ends the loop and returns the hashes built so far, possibly none.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's hash as SMS retrieval expects it in a verification SMS: the first 11 base64
 * characters of SHA-256 over "package signature", one per signing certificate.
 */
public class DeviceHashProvider {
    private final Context context;

    public DeviceHashProvider(Context context) {
        this.context = context;
    }

    public List<String> getDeviceHashes() {
        List<String> hashes = new ArrayList<>();
        try {
            String packageName = context.getPackageName();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // A null signature array is treated as empty and yields an empty list.
            for (Signature signature : signatures == null ? new Signature[0] : signatures) {
                // A fresh digest for each certificate keeps one hash from feeding into the next.
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update((packageName + " " + signature.toCharsString()).getBytes(StandardCharsets.UTF_8));
                // Keeps the first 9 bytes; 9 bytes are 72 bits, which base64 encodes as exactly 12
                // characters with no padding.
                byte[] digest = Arrays.copyOfRange(sha.digest(), 0, 9);
                // Of those 12 characters the first 11 are kept as the hash.
                hashes.add(Base64.encodeToString(digest, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
            }
        } catch (Exception ignored) {
        }
        return hashes;
    }
}
