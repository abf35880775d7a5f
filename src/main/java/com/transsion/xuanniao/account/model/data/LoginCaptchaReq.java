package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Password login with the captcha answer: the account is a phone ("cc-number"), an e-mail or a
 * user name.
 */
public class LoginCaptchaReq implements Serializable {
    public String phone;
    public String email;
    public String account;
    public String password;
    public String captchaTicket;
    public String captchaCode;
    public String clientId;
}
