package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * An image captcha: the PNG in base64 and the ticket that its answer is sent with.
 */
public class CaptchaRes implements Serializable {
    private String captchaTicket;
    private String captchaBase64;

    public String getCaptchaTicket() {
        return captchaTicket;
    }

    public String getCaptchaBase64() {
        return captchaBase64;
    }
}
