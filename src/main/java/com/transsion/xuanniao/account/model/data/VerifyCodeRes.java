package com.transsion.xuanniao.account.model.data;

/**
 * A verified code: the ticket that the next step (new password, binding) is sent with.
 */
public class VerifyCodeRes extends BaseEncryptRes {
    public String ticket;
}
