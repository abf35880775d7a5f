package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * A new password (RSA-encrypted) for the account whose code was verified: phone or e-mail, the
 * ticket and the code.
 */
public class ResetPwdReq implements Serializable {
    public String phone;
    public String email;
    public String ticket;
    public String verificationCode;
    public String password;
    public String clientId;
}
