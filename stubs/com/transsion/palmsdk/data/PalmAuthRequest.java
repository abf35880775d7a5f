/*
 * Stand-in for the Palm ID SDK's authorization request (com.transsion.palmsdk.data.PalmAuthRequest):
 * an app's auth parameters and the callback that hears the outcome. Screens hand it on as JSON (the
 * "auth_request" extra); within this process the JSON leads back to the open request, so its
 * callback hears the answer. A request read from JSON that no open request matches has no callback
 * and its answer goes nowhere. Called members only.
 */
package com.transsion.palmsdk.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.palmsdk.auth.AuthClient;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PalmAuthRequest {
    /** The requests handed on as JSON and not answered yet, by id. */
    private static final Map<String, PalmAuthRequest> OPEN = new ConcurrentHashMap<>();

    private String id;
    private VelbeLorParam authParam;
    private boolean fullSdk;
    private transient AuthClient.Callback callback;

    public PalmAuthRequest(VelbeLorParam authParam, boolean fullSdk, AuthClient.Callback callback) {
        this.id = UUID.randomUUID().toString();
        this.authParam = authParam;
        this.fullSdk = fullSdk;
        this.callback = callback;
    }

    /** The open request this JSON stands for, else the request it holds; null if unreadable. */
    public static PalmAuthRequest fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            PalmAuthRequest request = new Gson().fromJson(json, PalmAuthRequest.class);
            if (request == null || request.authParam == null) {
                return null;
            }
            PalmAuthRequest open = request.id == null ? null : OPEN.get(request.id);
            return open != null ? open : request;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public VelbeLorParam getAuthParam() {
        return authParam;
    }

    public String serialize() {
        if (callback != null) {
            OPEN.put(id, this);
        }
        return new Gson().toJson(this);
    }

    public void onSuccess(Bundle result) {
        AuthClient.Callback answer = close();
        if (answer != null) {
            answer.onResult(result);
        }
    }

    public void onError(int errorCode, String errorMessage) {
        Bundle result = new Bundle();
        result.putInt("error_code", errorCode);
        result.putString("error_message", errorMessage);
        onSuccess(result);
    }

    public void onCancel() {
        AuthClient.Callback answer = close();
        if (answer != null) {
            answer.onCancel();
        }
    }

    /** The first answer ends the request; it hands over the callback once. */
    private synchronized AuthClient.Callback close() {
        OPEN.remove(id);
        AuthClient.Callback answer = callback;
        callback = null;
        return answer;
    }
}
