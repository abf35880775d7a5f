/*
 * Stand-in for the Palm ID SDK's account manager (com.transsion.palmsdk.account.XNManager): it
 * forwards the SDK's calls to the account module's delegate, which the module installs when its
 * class com.transsion.xuanniao.account.api.PalmInitialize is loaded. Called members only.
 */
package com.transsion.palmsdk.account;

import android.content.Context;

import com.transsion.palmsdk.PalmID;

public class XNManager {

    private static final XNManager instance = new XNManager();

    private AccountDelegate delegate;

    public static XNManager getInstance() {
        return instance;
    }

    public void setDelegate(AccountDelegate delegate) {
        this.delegate = delegate;
    }

    /** Loads the account module, which installs its delegate, and sets it up. */
    public void init(Context context, String carrier, int env) {
        if (delegate == null) {
            try {
                Class.forName("com.transsion.xuanniao.account.api.PalmInitialize");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        delegate.init(context, carrier, env);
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
