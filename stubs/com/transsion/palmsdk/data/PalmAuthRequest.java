/*
 * Stand-in for the Palm ID SDK's authorization request (com.transsion.palmsdk.data.PalmAuthRequest)
 * that another app sends in the "auth_request" extra. Called members only: its parameters, its
 * serialized form, and its outcome, which the stand-in keeps for the caller to read.
 */
package com.transsion.palmsdk.data;

import android.os.Bundle;

import com.google.gson.Gson;
import com.transsion.palmsdk.VelbeLorParam;

public class PalmAuthRequest {
    public VelbeLorParam authParam;
    /** The result handed back: null while open, the bundle on success, empty when cancelled. */
    public transient Bundle result;
    public transient boolean cancelled;
    public transient int errorCode;
    public transient String errorMessage;

    public VelbeLorParam getAuthParam() {
        return authParam;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public void onSuccess(Bundle bundle) {
        result = bundle;
    }

    public void onError(int code, String message) {
        errorCode = code;
        errorMessage = message;
        result = new Bundle();
    }

    public void onCancel() {
        cancelled = true;
        result = new Bundle();
    }
}
