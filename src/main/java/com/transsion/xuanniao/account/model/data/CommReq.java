/*
 * Builds an encrypted, signed request envelope from any payload object. The payload is turned into
 * a JSON map and given a signTime adjusted by a stored clock offset. It is then encrypted with
 * AES-CBC using the per-request key and IV from RequestContext and Base64-encoded into data. The
 * key and IV are encrypted with an embedded RSA public key into requestKey, and when a signature
 * key exists the ciphertext is signed into requestSign. EncryptRes.dataJson later takes a
 * RequestContext to decrypt the reply.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.transsion.security.api.hap.TranCryptoManagerLite;

import hyperion.hap.ICryptoManager;

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import account.AccountManager;
import account.RequestContext;
import core.SignatureKey;

public class CommReq implements Serializable {

    /**
     * Milliseconds since the epoch shifted by the stored offset; the same value is also placed
     * inside the encrypted payload.
     */
    public long signTime;

    public String data;

    public String requestKey;

    public String requestSign;

    public String keyId;

    public static <T> Object generateReq(Context context, RequestContext requestContext, T t) throws Exception {
        AccountManager accountManager = AccountManager.AccountManagerHolder.INSTANCE;
        Gson gson = new Gson();
        CommReq req = new CommReq();
        long timeDiff = 0;
        Context mContext = context.getApplicationContext();
        SharedPreferences pref = mContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // The offset is read from "key_time_diff" and is 0 if never stored; for example, a local
        // time of 1,000,000 with an offset of -500 gives a signTime of 999,500.
        timeDiff = pref.getLong("key_time_diff", 0);
        req.signTime = System.currentTimeMillis() + timeDiff;
        // A round trip through JSON turns the payload into a map so signTime can sit next to its
        // fields; Gson reads numbers into such a map as Double, so 5 may be written out again as
        // 5.0.
        HashMap hashMap = gson.fromJson(gson.toJson(t), HashMap.class);
        hashMap.put("signTime", String.valueOf(req.signTime));
        String tmp = gson.toJson(hashMap);
        // getBytes() uses the platform default charset.
        byte[] encryptData = tmp.getBytes();
        byte[] data;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(requestContext.key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(requestContext.iv);
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aesCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            data = aesCipher.doFinal(encryptData);
        } catch (Exception e) {
            // Any cipher failure is rethrown as an unchecked RuntimeException that carries only
            // the original message.
            throw new RuntimeException(e.getMessage());
        }
        req.data = data != null ? Base64.encodeToString(data, Base64.DEFAULT) : null;

        // Key and IV are joined in that order; for example, a 16-byte key and a 16-byte IV make 32
        // bytes that are encrypted in one RSA operation.
        byte[] keyAndIv = new byte[(requestContext.key.length + requestContext.iv.length)];
        System.arraycopy(requestContext.key, 0, keyAndIv, 0, requestContext.key.length);
        System.arraycopy(requestContext.iv, 0, keyAndIv, requestContext.key.length, requestContext.iv.length);

        // The embedded public key is in X.509 SubjectPublicKeyInfo form and is decoded again on
        // every call.
        byte[] publicKey = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB".getBytes(), Base64.DEFAULT);
        //* 产生public key *
        X509EncodedKeySpec dks = new X509EncodedKeySpec(publicKey);
        java.security.KeyFactory keyFactory = java.security.KeyFactory.getInstance("RSA");
        RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(dks);
        //* 数据加密 *
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] keyData = cipher.doFinal(keyAndIv);
        // NO_WRAP keeps this value on one line, unlike data, whose DEFAULT encoding can contain
        // line breaks.
        req.requestKey = Base64.encodeToString(keyData, Base64.NO_WRAP);
        req.keyId = accountManager.getKeyId(context);

        // 签名
        String signBase64 = "";
        SignatureKey signatureKey = accountManager.signatureKey;
        // Without a signature key the signing step is skipped and requestSign is sent as an empty
        // string.
        if (signatureKey != null) {
            ICryptoManager mCryptoManager = (ICryptoManager) TranCryptoManagerLite.b.a(context.getApplicationContext());
            // The raw AES ciphertext is signed, not its Base64 text.
            byte[] sign = mCryptoManager.sign("signatureAlias", data);
            signBase64 = sign != null ? Base64.encodeToString(sign, Base64.NO_WRAP) : "";
        }
        req.requestSign = signBase64;
        return req;
    }
}
