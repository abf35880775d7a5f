/*
 * Wraps a server response whose payload arrives Base64-encoded and encrypted, together with a
 * signature. checkSign hashes the decoded payload with SHA-256 and verifies the signature against
 * an embedded public key. dataJson decrypts the payload with the request's RequestContext into a
 * JSON string, and isSafe compares a verifyId in that JSON with the expected one.
 */
package com.transsion.xuanniao.account.model.data;

import crypto.CryptoUtils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import account.RequestContext;

public class EncryptRes implements Serializable {
    public String responseSign;

    public String responseData;

    private final static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB";

    /**
     * Returns false only when the JSON has a non-empty verifyId that differs from the expected
     * one; empty data or a missing verifyId count as passing.
     */
    public boolean isSafe(String data, String verifyId) {
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            BaseEncryptRes res = gson.fromJson(data, BaseEncryptRes.class);
            if (!TextUtils.isEmpty(res.verifyId)) {
                return TextUtils.equals(res.verifyId, verifyId);
            }
        }
        return true;
    }

    public boolean checkSign() {
        // A missing payload or signature fails at once, before any decoding.
        if (TextUtils.isEmpty(responseData) || TextUtils.isEmpty(responseSign)) {
            return false;
        }
        try {
            byte[] dataBytes = CryptoUtils.decodeBase64(responseData);
            byte[] digestBytes = null;
            try {
                MessageDigest messageDigest = MessageDigest.
                        getInstance("SHA-256");
                messageDigest.update(dataBytes);
                digestBytes = messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return CryptoUtils.verifySignature(digestBytes, responseSign, publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns "" when ctx is null or decryption throws; the bytes become text with the platform
     * default charset.
     */
    public String dataJson(RequestContext ctx) {
        String data = "";
        if (ctx != null) {
            try {
                byte[] decryptData = ctx.decrypt(CryptoUtils.decodeBase64(responseData));
                data = new String(decryptData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
