package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Binds a phone ("cc-number") or e-mail to the account with the code sent to it.
 */
public class BindReq implements Serializable {
    private String phone;
    private String email;
    private String verificationCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
