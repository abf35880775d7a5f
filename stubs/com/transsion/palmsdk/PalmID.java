/*
 * Stand-in for the Palm ID SDK's entry class (com.transsion.palmsdk.PalmID), which the embedded
 * account centre and com.transsion.palmsdk.PalmIdImpl build on. Called members only: the shared
 * instance, the auth parameters the host app configured (none unless set), the profile bean and
 * the token callback.
 */
package com.transsion.palmsdk;

import android.content.Context;

public abstract class PalmID {

    private static PalmID instance;

    /** The parameters the host app set up the SDK with; null when it set none. */
    protected VelbeLorParam authParam;

    public static synchronized PalmID getInstance(Context context) {
        if (instance == null) {
            instance = new PalmID() {
            };
        }
        return instance;
    }

    /** Installs the SDK instance the host app created. */
    public static synchronized void setInstance(PalmID palmID) {
        instance = palmID;
    }

    public VelbeLorParam getAuthParam() {
        return authParam;
    }

    /** The signed-in user as the SDK hands it to the host app. */
    public static class Profile {
        public String username;
        public String nickname;
        public String avatarUrl;
        public String state;
    }

    /** Hears the outcome of a token refresh. */
    public interface TokenCallback {
        void onSuccess(String accessToken);

        void onFailure(int errorCode, String errorMessage);
    }
}
