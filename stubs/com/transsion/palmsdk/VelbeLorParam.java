/*
 * Stand-in for the Palm ID SDK's auth parameters (com.transsion.palmsdk.VelbeLorParam): what the
 * host app, or another app asking for authorization, configured. Called members only.
 */
package com.transsion.palmsdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VelbeLorParam implements Serializable {
    public String clientId;
    public String appPackage;
    public String appSign;
    /** The state the authorization answer must carry back. */
    public String state;
    /** The app wants tokens, not only the authorization code. */
    public boolean tokenRequired;
    /** The authorization request's parameters (client_id, scope, redirect_uri, ...). */
    public HashMap<String, String> params = new HashMap<>();
    /** Only SMS-code login to a phone number is offered. */
    public boolean phoneOnly;
    /** Third-party (Google, Facebook, VK) login and binding are offered. */
    public boolean thirdPartySupported = true;

    public String getClientId() {
        return clientId;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppSign() {
        return appSign;
    }

    public String getState() {
        return state;
    }

    public boolean isTokenRequired() {
        return tokenRequired;
    }

    public Map getParams() {
        return params;
    }

    public boolean isPhoneOnly() {
        return phoneOnly;
    }

    public boolean isThirdPartySupported() {
        return thirdPartySupported;
    }
}
