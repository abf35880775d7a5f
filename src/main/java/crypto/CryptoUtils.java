/*
 * Static helpers over the Java crypto API: Base64 decoding with Android's DEFAULT flags, RSA
 * signature checks, RSA-OAEP with SHA-1 or SHA-256, AES-GCM decryption, HMAC-SHA256 and
 * SHA256withECDSA. Every method except decodeBase64 gets a new Cipher, Signature or Mac per call,
 * so calls share no state. Provider failures reach the caller as exceptions.
 */
package crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Signatures and ciphers of the account requests (EncryptRes) and of the hap crypto manager.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * DEFAULT accepts line breaks in the text. Text that is not valid Base64 throws
     * IllegalArgumentException.
     */
    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * Checks a SHA256withRSA signature (Base64) of data against an RSA public key (Base64 of its
     * X.509 encoding). A signature of another key or other data gives false; text that isn't a
     * key or a signature throws.
     */
    public static boolean verifySignature(byte[] data, String sign, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeBase64(publicKey)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(decodeBase64(sign));
    }

    /**
     * Shared by the four RSA methods. doFinal works on a single block, so input longer than the
     * key size minus the OAEP overhead throws. For example, a 2048-bit key with SHA-256 OAEP
     * allows 256 − 2×32 − 2 = 190 bytes.
     */
    private static byte[] rsa(String transformation, int mode, java.security.Key key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key);
        return cipher.doFinal(input);
    }

    public static byte[] rsaOaepEncrypt(PublicKey key, byte[] input) throws Exception {
        return rsa("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", Cipher.ENCRYPT_MODE, key, input);
    }

    public static byte[] rsaOaepDecrypt(PrivateKey key, byte[] input) throws Exception {
        return rsa("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", Cipher.DECRYPT_MODE, key, input);
    }

    /**
     * Uses OAEP with SHA-256, unlike the SHA-1 of rsaOaepEncrypt, so ciphertext made by one pair
     * of methods does not decrypt with the other pair.
     */
    public static byte[] rsaEcbEncrypt(PublicKey key, byte[] input) throws Exception {
        return rsa("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", Cipher.ENCRYPT_MODE, key, input);
    }

    public static byte[] rsaEcbDecrypt(PrivateKey key, byte[] input) throws Exception {
        return rsa("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", Cipher.DECRYPT_MODE, key, input);
    }

    /**
     * AES-GCM with a 128-bit tag at the end of the ciphertext; altered data, aad or tag throws.
     */
    public static byte[] aesGcmDecrypt(SecretKey key, byte[] ciphertextAndTag, byte[] aad, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
        // The AAD must be supplied before any ciphertext, which is why it comes before doFinal. A
        // null aad throws IllegalArgumentException, while an empty array adds no data. The last 16
        // bytes of the input are the tag, so a 16-byte input yields an empty plaintext.
        cipher.updateAAD(aad);
        return cipher.doFinal(ciphertextAndTag);
    }

    public static byte[] hmacSign(SecretKey key, byte[] input) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(key);
        return mac.doFinal(input);
    }

    public static boolean hmacVerify(SecretKey key, byte[] input, byte[] signature) throws Exception {
        // Recomputes the MAC and compares the whole arrays, so a signature of a different length
        // gives false.
        return MessageDigest.isEqual(hmacSign(key, input), signature);
    }

    /**
     * Returns a DER-encoded signature, whose length can vary from call to call. ecdsaVerify
     * expects the same encoding.
     */
    public static byte[] ecdsaSign(PrivateKey key, byte[] input) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(input);
        return signature.sign();
    }

    public static boolean ecdsaVerify(PublicKey key, byte[] input, byte[] sign) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initVerify(key);
        signature.update(input);
        return signature.verify(sign);
    }
}
