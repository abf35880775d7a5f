/*
 * Builds account requests with CommReq.generateReq and reads them back the way the server would.
 * The request body is decrypted through the same RequestContext that built it, and the request
 * signature is verified against the certificate exported for the device key. A response is made by
 * encrypting JSON with that context's key and IV. EncryptRes must then refuse it both unsigned and
 * signed by a key made here, yet still decrypt it and match its verifyId.
 */
package com.transsion.xuanniao.account.model.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.transsion.security.api.hap.TranCryptoManagerLite;

import java.io.ByteArrayInputStream;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountManager;
import account.RequestContext;
import core.SignatureKey;
import example.StandIns;
import hyperion.hap.ICryptoManager;

/**
 * The encrypted account request (CommReq) and the check of its response (EncryptRes).
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedRequestTest {
    /**
     * The Robolectric application, taken again before each test.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bodyDecryptsWithTheWrappedKeyAndIsSignedWithTheDeviceKey() throws Exception {
        AccountManager accountManager = AccountManager.AccountManagerHolder.INSTANCE;
        Map<String, String> body = new HashMap<>();
        body.put("phone", "5550100");
        RequestContext requestContext = new RequestContext();

        // AccountManager.signatureKey is still unset here, so generateReq leaves requestSign as an
        // empty string; this is the unsigned case.
        CommReq unsigned = (CommReq) CommReq.generateReq(context, requestContext, body);
        assertEquals("", unsigned.requestSign);

        ICryptoManager crypto = (ICryptoManager) TranCryptoManagerLite.b.a(context);
        crypto.generateKey("signatureAlias", 1061);
        // Setting the key on the shared singleton makes the next generateReq sign; the finally
        // puts it back to null so later tests in this process start unsigned again.
        accountManager.signatureKey = new SignatureKey();
        CommReq req;
        try {
            req = (CommReq) CommReq.generateReq(context, requestContext, body);
        } finally {
            accountManager.signatureKey = null;
        }

        // The decoded bytes serve twice: requestContext decrypts them, and they are exactly what
        // the signature covers.
        byte[] data = Base64.decode(req.data, Base64.DEFAULT);
        JSONObject sent = new JSONObject(new String(requestContext.decrypt(data), "UTF-8"));
        assertEquals("5550100", sent.getString("phone"));
        // The signTime inside the encrypted body must equal the request's own signTime field.
        assertEquals(String.valueOf(req.signTime), sent.getString("signTime"));
        // key and IV, wrapped for the bundled 1024-bit server key
        assertEquals(128, Base64.decode(req.requestKey, Base64.NO_WRAP).length);
        assertEquals(accountManager.getKeyId(context), req.keyId);

        // The signature is checked with the plain JCA against the public key of the exported X.509
        // certificate, so the result does not rest on the crypto manager alone.
        byte[] sign = Base64.decode(req.requestSign, Base64.NO_WRAP);
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(crypto.exportKey("signatureAlias")));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(certificate.getPublicKey());
        verifier.update(data);
        assertTrue(verifier.verify(sign));
        // Flipping the lowest bit of the first byte must make the crypto manager's own verify fail
        // for the same signature.
        data[0] ^= 1;
        assertFalse(crypto.verify("signatureAlias", data, sign));
    }

    @Test
    public void responseNotSignedByTheServerIsRefused() throws Exception {
        // A fresh context holds the key and IV; the test encrypts with them as AES/CBC/PKCS5 to
        // play the server's response.
        RequestContext requestContext = new RequestContext();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(requestContext.key, "AES"), new IvParameterSpec(requestContext.iv));
        byte[] data = aes.doFinal("{\"verifyId\":\"v1\"}".getBytes("UTF-8"));
        EncryptRes res = new EncryptRes();
        res.responseData = Base64.encodeToString(data, Base64.NO_WRAP);
        // With no responseSign set, checkSign refuses.
        assertFalse(res.checkSign());

        // The signature is made with a 1024-bit RSA key generated on the spot: it has the right
        // form but comes from no key checkSign accepts, as the assertion shows.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        signer.update(MessageDigest.getInstance("SHA-256").digest(data));
        res.responseSign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        assertFalse(res.checkSign());

        // Decryption does not depend on the failed sign check; dataJson still returns the plain
        // JSON.
        String json = res.dataJson(requestContext);
        assertEquals("{\"verifyId\":\"v1\"}", json);
        // isSafe compares the JSON's verifyId with the one expected: "v1" matches, "v2" does not.
        assertTrue(res.isSafe(json, "v1"));
        assertFalse(res.isSafe(json, "v2"));
    }
}
