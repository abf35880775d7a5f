/*
 * Checks CryptoUtils.verifySignature with a 1024-bit RSA key pair made here. A signature over a
 * SHA-256 digest verifies with the Base64 X.509 public key, and fails once one bit of the data or
 * of the signature is changed.
 */
package crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;

public class CryptoUtilsTest {

    @Test
    public void signatureVerifiesOnlyForItsKeyAndData() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair server = generator.generateKeyPair();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("{\"code\":0}".getBytes("UTF-8"));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(server.getPrivate());
        // SHA256withRSA hashes the digest once more, so verifySignature is given the digest as its
        // data, not the JSON text.
        signer.update(digest);
        byte[] sign = signer.sign();
        String publicKey = Base64.getEncoder().encodeToString(server.getPublic().getEncoded());

        assertTrue(CryptoUtils.verifySignature(digest, Base64.getEncoder().encodeToString(sign), publicKey));

        byte[] otherData = digest.clone();
        otherData[0] ^= 1;
        assertFalse(CryptoUtils.verifySignature(otherData, Base64.getEncoder().encodeToString(sign), publicKey));

        byte[] otherSign = sign.clone();
        // One bit in the eighth byte of the signature is flipped; any changed bit must fail.
        otherSign[7] ^= 1;
        assertFalse(CryptoUtils.verifySignature(digest, Base64.getEncoder().encodeToString(otherSign), publicKey));
    }
}
