/*
 * Encrypts and decrypts with the RSA pair stored in the Android Keystore under the alias "crypto",
 * which KeyStoreKeyProvider.ensureKeyPair creates. That pair must exist before the first call, or
 * loadKeys fails. Keys are read into fields once, and each direction builds its Cipher lazily on
 * first use and then reuses it. The public key comes from the alias's certificate, while the
 * private key stays a keystore reference.
 */
package app.crypto2;

import app.crypto.BaseCipher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KeystoreRsaCipher extends BaseCipher {

    /**
     * The ciphers are reused across calls; after doFinal a JCE cipher returns to its initialised
     * state, so no re-init is needed.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    private Key publicKey;
    private Key privateKey;

    private void initDecryptCipher()
            throws Exception {
        try {
            loadKeys();
            if (decryptCipher == null) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                decryptCipher = cipher;
            }
        } catch (NoClassDefFoundError e) {
            throw new Exception("NoClassDefFound...");
        }
    }

    private void initEncryptCipher() throws
            IOException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, NoSuchPaddingException {
        loadKeys();
        if (encryptCipher == null) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptCipher = cipher;
        }
    }

    private void loadKeys()
            throws
            IOException,
            KeyStoreException,
            NoSuchAlgorithmException,
            UnrecoverableKeyException,
            CertificateException {

        // The keystore is read only while either key is unset, so a pair regenerated later under
        // the same alias is not picked up by an instance that already loaded keys.
        if (privateKey == null || publicKey == null) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            privateKey = keyStore.getKey("crypto", null);
            Certificate certificate = keyStore.getCertificate("crypto");
            // If the alias has no certificate, getCertificate gives null and this line throws.
            publicKey = certificate.getPublicKey();
        }
    }

    public byte[] decrypt(byte[] data) throws Exception {
        initDecryptCipher();
        // The input must be exactly one RSA ciphertext block made with the matching public key, or
        // doFinal throws.
        return decryptCipher.doFinal(data);
    }


    public byte[] encryptString(String clearText) throws
            IOException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // UTF-8 encoding lets the decrypted bytes be turned back into the same text with UTF-8.
        byte[] raw = clearText.getBytes(StandardCharsets.UTF_8);
        return encrypt(raw);
    }

    public byte[] encrypt(byte[] data) throws
            IOException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        initEncryptCipher();
        // PKCS#1 padding limits one call to the key size in bytes minus 11; for a 2048-bit key
        // that is 256 - 11 = 245 bytes.
        return encryptCipher.doFinal(data);
    }
}
