package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * The decrypted answer of a "-crypt" path. verifyId, when present, echoes the request's nonce
 * (EncryptRes.isSafe).
 */
public class BaseEncryptRes implements Serializable {
    public String verifyId;
}
