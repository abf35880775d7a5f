/*
 * Carries the client id, redirect URI, scope, authorization code and grant type for a token
 * exchange. Each field is set through its own setter. Nothing in this class reads the fields back,
 * so the object is only useful for being serialized as a whole.
 */
package com.transsion.xuanniao.account.auth.data;

import java.io.Serializable;

/**
 * Exchanges another app's authorization code for tokens (/client/token-crypt).
 */
public class AuthTokenReq implements Serializable {
    private String clientId;
    private String redirectUri;
    private String scope;
    private String code;
    private String grantType;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }
}
