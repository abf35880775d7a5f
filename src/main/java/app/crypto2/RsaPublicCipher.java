/*
 * Encrypts data with an RSA public key given as an encoded string. The constructor turns the
 * string into bytes with the inherited decode, and those bytes must form an X.509
 * SubjectPublicKeyInfo structure. The key is parsed and the Cipher initialised only on the first
 * encrypt call, then reused. As a result, a malformed key shows up there as
 * InvalidKeySpecException, not in the constructor.
 */
package app.crypto2;

import app.crypto.BaseCipher;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaPublicCipher extends BaseCipher {

    private final byte[] publicKeyBytes;
    private Cipher cipher;

    public RsaPublicCipher(String publicKey) {
        this.publicKeyBytes = decode(publicKey);
    }

    private void initCipher()
            throws InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            NoSuchPaddingException {
        // The key is parsed once per instance; later calls reuse the initialised cipher, which
        // doFinal leaves ready for the next message.
        if (cipher == null) {
            // Get the publicKey key object.
            X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey key = kf.generatePublic(keySpecX509);

            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // The cipher is encrypt-only, since a public key cannot decrypt.
            instance.init(Cipher.ENCRYPT_MODE, key);
            cipher = instance;
        }
    }


    public byte[] encryptString(String clearText)
            throws InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // UTF-8 bytes, matching KeystoreRsaCipher.encryptString.
        byte[] raw = clearText.getBytes(Charset.forName("UTF-8"));
        return encrypt(raw);
    }

    public byte[] encrypt(byte[] data)
            throws InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        initCipher();
        // One call encrypts at most the modulus size minus 11 bytes; for a 2048-bit key that is
        // 245 bytes.
        return cipher.doFinal(data);
    }
}
