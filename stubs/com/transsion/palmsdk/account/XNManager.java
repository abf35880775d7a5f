/*
 * Stand-in for the Palm ID SDK's account manager (com.transsion.palmsdk.account.XNManager): the
 * SDK's way to the account module bundled in the app. It hands each call to the module's
 * delegate, which the module installs when its class
 * com.transsion.xuanniao.account.api.PalmInitialize is loaded. Called members only.
 */
package com.transsion.palmsdk.account;

import android.content.Context;

import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.VelbeLorParam;

public class XNManager {

    private static final XNManager instance = new XNManager();

    private AccountDelegate delegate;
    private VelbeLorParam authParam;

    public static XNManager getInstance() {
        return instance;
    }

    public void setDelegate(AccountDelegate delegate) {
        this.delegate = delegate;
    }

    /** The parameters of an app that has no account module of its own. */
    public void setAuthParam(VelbeLorParam authParam) {
        this.authParam = authParam;
    }

    private AccountDelegate delegate() {
        if (delegate == null) {
            try {
                Class.forName("com.transsion.xuanniao.account.api.PalmInitialize");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return delegate;
    }

    public void init(Context context, String appId, int env) {
        delegate().init(context, appId, env);
    }

    /** The stored account as JSON, or null. */
    public String getProfile(Context context) {
        return delegate().getAccountInfo(context, false);
    }

    public String getToken(Context context) {
        return delegate().getToken(context);
    }

    public boolean isLoggedIn(Context context) {
        return delegate().isLoggedIn(context);
    }

    /**
     * Renews the access token when little of its time is left, or at once for a callback; true
     * when new tokens were saved.
     */
    public boolean refreshToken(Context context, PalmID.TokenCallback callback) {
        return delegate().refreshToken(context, null, callback);
    }

    public void saveProfile(Context context, String profile) {
        delegate().saveAccountInfo(context, profile);
    }

    /** Signs in with the tokens the Palm ID app handed over. */
    public void saveToken(Context context, String accessToken, String refreshToken) {
        delegate().login(context, accessToken, null);
    }

    /** Signs the account out on this device. */
    public void invalidate(Context context, boolean notify) {
        delegate().login(context, "", null);
    }

    /** What the account module does for the SDK. */
    public interface AccountDelegate {
        String getAccountInfo(Context context, boolean reqNetData);

        boolean refreshToken(Context context, String accessToken, PalmID.TokenCallback callback);

        void init(Context context, String carrier, int env);

        void login(Context context, String palmToken, String xuanniaoId);

        boolean isLoggedIn(Context context);

        void saveAccountInfo(Context context, String userJson);

        void requestAuth(Context context, String extras);

        String getToken(Context context);
    }
}
