/*
 * Takes the final result bundle of an authorization request started by AuthTask, reports it to the
 * task's callback, and sends a "sdk_start_auth_callback" tracking event tagged cancel, success or
 * failure. Any extras queued earlier, such as user_info from AuthListener, are merged in first. A
 * bundle holding token_info counts as success; anything else is a failure carrying error_code and
 * error_message.
 */
package com.transsion.palmsdk;

import android.os.Bundle;

import com.transsion.palmsdk.auth.AuthClient;
import com.transsion.palmsdk.data.PalmAuthResult;
import store.PalmStore;
import tracking.TrackEvent;

public class AuthResultCallback extends AuthClient.Callback {
    public final AuthTask authTask;
    public final Bundle pendingExtras;

    public AuthResultCallback(AuthTask authTask, Bundle extras) {
        this.authTask = authTask;
        this.pendingExtras = extras;
    }

    @Override
    public void onCancel() {
        authTask.callback.onCancel();

        authTask.trackBundle.putString("ti_s_result", "cancel");
        new TrackEvent("sdk_start_auth_callback", 7710).withParams(authTask.trackBundle, null).send();
    }

    @Override
    public void onResult(Bundle extras) {
        // putAll lets queued keys overwrite same-named keys in the incoming bundle. Clearing
        // afterwards ensures they are merged at most once.
        if (pendingExtras.size() > 0) {
            extras.putAll(pendingExtras);
            pendingExtras.clear();
        }

        if (extras.containsKey("token_info")) {
            authTask.callback.onSuccess(new PalmAuthResult(extras));

            authTask.owner.notifyAuthStateListeners(true);

            // A linked_bd value, when present, is kept in PalmStore preferences under the same
            // key.
            String bd = extras.getString("linked_bd");
            if (bd != null) {
                PalmStore.getInstance(PalmIdImpl.getAppContext(authTask.owner)).prefs.saveString("linked_bd", bd);
            }

            authTask.trackBundle.putString("ti_s_result", "success");
            new TrackEvent("sdk_start_auth_callback", 7710).withParams(authTask.trackBundle, null).send();
        } else {
            // A bundle without error_code reports code 0.
            int errCode = extras.getInt("error_code", 0);
            String errMsg = extras.getString("error_message");

            authTask.callback.onFailure(errCode, errMsg);

            authTask.trackBundle.putString("ti_s_result", "failure");
            authTask.trackBundle.putInt("errcode", errCode);
            new TrackEvent("sdk_start_auth_callback", 7710).withParams(authTask.trackBundle, null).send();
        }
    }
}
