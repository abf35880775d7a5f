/*
 * Stand-in for the Palm ID SDK's account sync (com.transsion.palmsdk.auth.AccountSyncTask): asks
 * the Palm ID app the account was linked to for the account again, silently when in the
 * background, and keeps what it answers. Called members only.
 */
package com.transsion.palmsdk.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.data.PalmAuthResult;

public class AccountSyncTask {
    private final Context context;
    private final Intent palmIntent;
    private final VelbeLorParam authParam;
    private final PalmID.AuthCallback callback;
    /** No screen is shown: the Palm ID app answers from the account it holds. */
    public boolean background;

    public AccountSyncTask(Context context, Intent palmIntent, VelbeLorParam authParam, PalmID.AuthCallback callback) {
        this.context = context.getApplicationContext();
        this.palmIntent = palmIntent;
        this.authParam = authParam;
        this.callback = callback;
    }

    public void start() {
        Bundle params = new Bundle();
        params.putParcelable("auth_param", authParam);
        params.putBoolean("silent_mode", background);
        new AuthServiceClient(context, palmIntent, params, new PalmID.AuthCallback() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(PalmAuthResult result) {
                XNManager.getInstance().saveToken(context, result.getAccessToken(), result.getRefreshToken());
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, true).connect();
    }
}
