package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * SMS or e-mail code login: the phone ("cc-number") or e-mail, the code and the ticket that came
 * with it.
 */
public class LoginByCodeReq implements Serializable {
    public String phone;
    public String email;
    public String verificationCode;
    public String ticket;
    private String clientId;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
