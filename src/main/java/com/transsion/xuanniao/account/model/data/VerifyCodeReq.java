/*
 * Holds the seven strings of a code check in private fields, each filled through its own setter.
 * The only getter is for verifyId, so after sending, the caller reads the id back from this same
 * object to compare it with the answer.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Checks a verification code against its ticket; verifyId must come back in the answer.
 */
public class VerifyCodeReq implements Serializable {
    private String phone;
    private String email;
    private String ticket;
    private String verificationCode;
    private String sceneCode;
    private String clientId;
    /**
     * Stays null until setVerifyId is called, and until then getVerifyId returns null.
     */
    private String verifyId;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setVerifyId(String verifyId) {
        this.verifyId = verifyId;
    }

    public String getVerifyId() {
        return verifyId;
    }
}
