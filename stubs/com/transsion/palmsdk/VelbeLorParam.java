/*
 * Stand-in for the Palm ID SDK's auth parameters (com.transsion.palmsdk.VelbeLorParam): what an
 * app that asks for authorization set up, handed between processes as a Parcelable and between
 * screens in a request's JSON. Called members only. An app's own parameters start empty and
 * attach fills in its package.
 */
package com.transsion.palmsdk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class VelbeLorParam implements Parcelable {
    private String clientId;
    private String appPackage;
    private String appSign;
    private String redirectUri;
    private String scope;
    /** The state the authorization answer must carry back. */
    private String state;
    /** The app wants tokens, not only the authorization code. */
    private boolean tokenRequired;
    /** Only SMS-code login to a phone number is offered. */
    private boolean phoneOnly;
    /** Third-party (Google, Facebook, VK) login and binding are offered. */
    private boolean thirdPartySupported = true;
    private boolean fullSdk = true;
    /** The account is kept in step with the Palm ID app it was linked to. */
    private boolean linkedSync;
    /** The Palm ID app is not asked; the app signs in on its own. */
    private boolean standalone;
    /** 2 test, 3 pre-release, else live. */
    private int environment;
    /** The process the SDK keeps the account in; empty for the main process. */
    private String processName;
    /** An activity of the app that receives the sign-in result instead of the callback. */
    private String redirectActivity;
    /** The language tag the sign-in screens use, if the app chose one. */
    private String option;

    public VelbeLorParam() {
    }

    /** Fills in what the app did not set: its package, which is also its client id. */
    public void attach(Context context) {
        if (TextUtils.isEmpty(appPackage)) {
            appPackage = context.getPackageName();
        }
        if (TextUtils.isEmpty(clientId)) {
            clientId = appPackage;
        }
    }

    public VelbeLorParam copy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), VelbeLorParam.class);
    }

    public String getClientId() {
        return clientId;
    }

    /** The client id, as the SDK's tracking names it. */
    public String getAppId() {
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

    /** A new map of the authorization request's parameters; the caller adds its own. */
    public Map getParams() {
        Map<String, String> params = new HashMap<>();
        put(params, "client_id", clientId);
        put(params, "redirect_uri", redirectUri);
        put(params, "scope", scope);
        put(params, "state", state);
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public boolean isPhoneOnly() {
        return phoneOnly;
    }

    public boolean isThirdPartySupported() {
        return thirdPartySupported;
    }

    public void setFullSdk(boolean fullSdk) {
        this.fullSdk = fullSdk;
    }

    public boolean isLinkedSync() {
        return linkedSync;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public int getEnvironment() {
        return environment;
    }

    public String getProcessName() {
        return processName;
    }

    public String getRedirectActivity() {
        return redirectActivity;
    }

    public boolean hasOption() {
        return !TextUtils.isEmpty(option);
    }

    public String getOption() {
        return option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<VelbeLorParam> CREATOR = new Creator<VelbeLorParam>() {
        @Override
        public VelbeLorParam createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), VelbeLorParam.class);
        }

        @Override
        public VelbeLorParam[] newArray(int size) {
            return new VelbeLorParam[size];
        }
    };
}
