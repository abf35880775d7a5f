/*
 * Relays the outcome of a bound authorization service session to the caller's callback and stores
 * the returned account data first. On success it builds a profile JSON from the result. In the
 * main process it saves profile and tokens through XNManager; in any other process it inserts them
 * into the app's own PalmAccProvider. It then tells the caller and the owner's auth-state
 * listeners. The extras bundle is the same one AuthTask.run hands to its AuthResultCallback, so
 * anything put here is merged into that callback's result.
 */
package com.transsion.palmsdk;

import static com.transsion.palmsdk.PalmIdImpl.checkMainProcess;
import static com.transsion.palmsdk.PalmIdImpl.getAppContext;
import static com.transsion.palmsdk.PalmIdImpl.isFullSdk;
import static com.transsion.palmsdk.PalmIdImpl.startAccountAuthFor;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.palmsdk.data.PalmAuthResult;
import login.LocalLogin;
import util.PalmUtils;

import org.json.JSONObject;

public class AuthListener implements PalmID.AuthCallback {
    public final AuthTask task;
    public final Bundle extras;
    public final PalmAuthRequest request;

    public AuthListener(AuthTask task, Bundle extras, PalmAuthRequest request) {
        this.task = task;
        this.extras = extras;
        this.request = request;
    }

    @Override
    public void onCancel() {
        task.callback.onCancel();
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // Only code 49999 triggers a fallback. The fallback mirrors the tail of AuthTask.run:
        // local login in the main process, the in-app account service elsewhere. Without the full
        // SDK the code is reported like any other failure.
        if (errorCode == 49999) {
            if (isFullSdk(task.owner)) {
                if (checkMainProcess(task.owner)) {
                    // request was built with an AuthResultCallback, so a local login reports
                    // through AuthResultCallback.onResult rather than through this listener.
                    LocalLogin.getInstance(getAppContext(task.owner)).start(request);
                } else {
                    startAccountAuthFor(task.owner, task.callback);
                }
            } else {
                task.callback.onFailure(errorCode, errorMsg);
            }
        } else {
            task.callback.onFailure(errorCode, errorMsg);
        }
    }

    @Override
    public void onSuccess(PalmAuthResult authResult) {
        String accountInfo = null;

        // The JSON is built only when at least one name is present. org.json's put removes the key
        // for a null value, so a missing avatar or openId is simply absent from the string.
        if (authResult.getNickName() != null || authResult.getUserName() != null) {
            try {
                accountInfo = new JSONObject().put("nickName", authResult.getNickName())
                        .put("userName", authResult.getUserName())
                        .put("avatarUrl", authResult.getAvatarUrl())
                        .put("openId", authResult.getOpenid()).toString();

                // Putting user_info into the shared extras lets AuthResultCallback.onResult merge
                // it into its result bundle if that callback runs later.
                extras.putString("user_info", accountInfo);
            } catch (Exception e) {
                PalmUtils.LOG.error(Log.getStackTraceString(e));
            }
        }

        if (checkMainProcess(task.owner)) {
            if (accountInfo != null) {
                XNManager.getInstance().saveProfile(getAppContext(task.owner), accountInfo);
            }

            XNManager.getInstance().saveToken(getAppContext(task.owner), authResult.getAccessToken(), authResult.getRefreshToken());
        } else {
            try {
                // The initial capacity of 3 covers the three possible keys. "account" is left out
                // when no name was present.
                ContentValues values = new ContentValues(3);

                if (accountInfo != null) {
                    values.put("account", accountInfo);
                }

                values.put("aToken", authResult.getAccessToken());
                values.put("rToken", authResult.getRefreshToken());

                getAppContext(task.owner).getContentResolver()
                        .insert(Uri.parse("content://" + getAppContext(task.owner).getPackageName()
                                + ".PalmAccProvider" + "/token"), values);
            } catch (Exception e) {
                PalmUtils.LOG.error(Log.getStackTraceString(e));
            }
        }

        // Storage is attempted before the caller and the listeners are told. A storage exception
        // is only logged and does not stop the success report.
        task.callback.onSuccess(authResult);

        task.owner.notifyAuthStateListeners(true);
    }
}
