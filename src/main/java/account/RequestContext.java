package account;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keys of one encrypted account request. CommReq encrypts the body with key and iv and sends
 * both RSA-wrapped; the response of the same request is decrypted with them again. verifyId, when
 * the request carries one, must come back in the decrypted response.
 */
public class RequestContext {
    public final byte[] key = new byte[16];
    public final byte[] iv = new byte[16];
    public String verifyId;

    /**
     * A fresh AES-128 key and IV for every request.
     */
    public RequestContext() {
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        random.nextBytes(iv);
    }

    public byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
