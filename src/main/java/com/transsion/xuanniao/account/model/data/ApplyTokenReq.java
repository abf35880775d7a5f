package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Asks for the one-time token that a third-party login page in the browser is opened with.
 */
public class ApplyTokenReq implements Serializable {
    public int authType;
}
