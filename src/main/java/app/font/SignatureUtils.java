/*
 * Computes and compares hex digests of an installed package's signing certificate. verifySignature
 * picks the digest algorithm by name and asks computeSignatureHash for the digest of the first
 * certificate it finds. It then compares that digest with the expected string.
 * computeSignatureHash reads signing info from PackageManager and formats the digest through
 * hexDigest. Any failed lookup yields null, which makes verification false.
 */
package app.font;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class SignatureUtils {

    public static boolean verifySignature(Context context, String pkgName, String type, String orgSignature) {
        String signature = null;
        // An empty or null expected value fails before any package lookup.
        if (TextUtils.isEmpty(orgSignature)) {
            return false;
        }
        // An unrecognised type leaves signature null, so the comparison below is false.
        if (type.equals("MD5")) {
            signature = getMd5Signature(context, pkgName);
        } else if (type.equals("SHA1")) {
            signature = getSha1Signature(context, pkgName);
        } else if (type.equals("SHA256")) {
            signature = getSha256Signature(context, pkgName);
        }
        // The comparison is exact and hexDigest emits lowercase, so an expected value written in
        // uppercase hex never matches.
        return orgSignature.equals(signature);
    }

    public static String computeSignatureHash(Context context, final String packageName, String signType) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(
                            packageName,
                            PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
            if (packageInfo != null) {
                Signature[] sigs;
                SigningInfo signingInfo = packageInfo.signingInfo;
                // With several signers, the current signer set is used; with one signer, the
                // signing-certificate history is used. Either way only index 0 is hashed.
                if (signingInfo.hasMultipleSigners()) {
                    sigs = signingInfo.getApkContentsSigners();
                } else {
                    sigs = signingInfo.getSigningCertificateHistory();
                }

                return sigs != null ? hexDigest(sigs[0].toByteArray(), signType) : null;
            }
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMd5Signature(Context context, String packageName) {
        return computeSignatureHash(context, packageName, "MD5");
    }

    public static String getSha1Signature(Context context, String packageName) {
        return computeSignatureHash(context, packageName, "SHA1");
    }

    public static String getSha256Signature(Context context, String packageName) {
        return computeSignatureHash(context, packageName, "SHA256");
    }

    private static String hexDigest(byte[] bytes, String type) {
        Log.d("SignUtil", "hexDigest: type = " + type);
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(type);
            bytes = messageDigest.digest(bytes);
            StringBuilder builder = new StringBuilder();
            int length = bytes.length;
            int value = 0;
            int index = 0;
            while (index < length) {
                value = bytes[index];
                // Java bytes are signed, so masking maps them to 0–255; for example -1 becomes
                // 255, written "ff".
                value &= 0xFF;
                // Values below 16 get a leading zero (10 becomes "0a"), so each byte yields two
                // characters and a SHA-1 digest yields 40.
                if (value < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(value));
                index += 1;
            }
            String result = builder.toString();
            Log.d("SignUtil", "hexDigest: hexValue = " + result);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
