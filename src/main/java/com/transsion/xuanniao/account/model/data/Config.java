package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * The stored token pair of the signed-in account, as AccountManager.loadConfig reads it.
 */
public class Config implements Serializable {
    public String token;
    public String refreshToken;
}
