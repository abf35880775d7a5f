/*
 * Stand-in for the Palm ID SDK's auth client (com.transsion.palmsdk.auth.AuthClient). Called
 * members only: the callback that hears how an authorization request ended.
 */
package com.transsion.palmsdk.auth;

import android.os.Bundle;

public class AuthClient {

    /**
     * onResult gets the answer: "token_info" and "user_info" on success, else "error_code" and
     * "error_message".
     */
    public abstract static class Callback {
        public abstract void onCancel();

        public abstract void onResult(Bundle extras);
    }
}
