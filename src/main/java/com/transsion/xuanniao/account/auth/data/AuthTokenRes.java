package com.transsion.xuanniao.account.auth.data;

import com.transsion.xuanniao.account.model.data.BaseEncryptRes;

/**
 * The tokens another app gets for an authorization code (/client/token-crypt).
 */
public class AuthTokenRes extends BaseEncryptRes {
    public String accessToken;
    public String refreshToken;
    public long expiresIn;
    public String openId;
}
