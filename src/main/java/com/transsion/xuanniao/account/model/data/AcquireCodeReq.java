/*
 * Request body for sending a verification code, filled one field at a time through setters. It
 * holds the target phone or e-mail, the captcha ticket and the typed answer, plus scene, client
 * and hash strings. No getters are present, so the fields are only read when the whole object is
 * serialized.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Asks for a verification code to a phone ("cc-number") or e-mail, with the captcha answer.
 */
public class AcquireCodeReq implements Serializable {
    private String phone;
    private String email;
    /**
     * This is the ticket a CaptchaRes came with; it must be paired with the answer typed for that
     * same image.
     */
    private String captchaTicket;
    private String captchaCode;
    private String sceneCode;
    private String clientId;
    private String googleHashCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCaptchaTicket(String captchaTicket) {
        this.captchaTicket = captchaTicket;
    }

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setGoogleHashCode(String googleHashCode) {
        this.googleHashCode = googleHashCode;
    }
}
