package helper;

import android.util.Base64;

import app.crypto2.RsaPublicCipher;

/**
 * Encrypts a password for the account server with the server's RSA public key.
 */
public final class RsaUtil {

    private RsaUtil() {
    }

    /**
     * @param publicKey Base64 of the key's X.509 encoding
     * @return Base64 of the RSA/ECB/PKCS1 ciphertext of text's UTF-8 bytes
     */
    public static String encrypt(String text, String publicKey) throws Exception {
        return Base64.encodeToString(new RsaPublicCipher(publicKey).encryptString(text), Base64.NO_WRAP);
    }
}
