package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Registers this install's public key under its key id (/sdk/config/apply-key).
 */
public class ApplyKeyReq implements Serializable {
    public String publicKey1061;
    public String keyId;
    public String deviceId;
}
