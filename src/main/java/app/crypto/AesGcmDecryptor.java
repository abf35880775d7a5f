/*
 * Decrypts a Base64 string laid out as a 12-byte IV followed by AES-GCM ciphertext and tag, using
 * the first 16 characters of the key string as the AES key.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesGcmDecryptor {
    public static String decrypt(String encryptedBase64, String key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] combinedBytes = Base64.decode(encryptedBase64, Base64.NO_WRAP);
        // the first 12 bytes are the IV, the rest is ciphertext with tag
        byte[] iv = new byte[12];
        // If the input decodes to fewer than 12 bytes, this length is negative and
        // NegativeArraySizeException is thrown.
        byte[] data = new byte[combinedBytes.length - 12];
        System.arraycopy(combinedBytes, 0, iv, 0, 12);
        System.arraycopy(combinedBytes, 12, data, 0, data.length);
        Cipher cipher = createCipher(key, Cipher.DECRYPT_MODE, iv);
        // doFinal checks the 128-bit tag and throws AEADBadTagException, a BadPaddingException, on
        // a mismatch; the plaintext bytes become a String in the platform default charset.
        return new String(cipher.doFinal(data));
    }

    private static Cipher createCipher(String key, int opmode, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A key shorter than 16 characters throws StringIndexOutOfBoundsException, and characters
        // past 16 are ignored; the UTF-8 byte length, not the character count, decides the AES key
        // size.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES");
        GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv);
        cipher.init(opmode, secretKeySpec, gcmSpec);
        return cipher;
    }
}
