/*
 * Stand-in for the Palm ID SDK's entry class (com.transsion.palmsdk.PalmID), which the SDK's
 * implementation com.transsion.palmsdk.PalmIdImpl (in the app) extends. Called members only:
 * getInstance hands out the one PalmIdImpl of the process, set up with this app's own auth
 * parameters; the profile bean; the auth, token and auth-state callbacks.
 */
package com.transsion.palmsdk;

import android.app.Activity;
import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.transsion.palmsdk.data.PalmAuthResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PalmID {
    private static PalmID instance;

    /** Told when an authorization signs an account in. */
    protected final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();
    protected final List<Object> profileListeners = new CopyOnWriteArrayList<>();

    /**
     * The implementation is the app's PalmIdImpl, found by name so that this class does not
     * depend on it.
     */
    public static PalmID getInstance(Context context) {
        synchronized (PalmID.class) {
            if (instance == null) {
                try {
                    instance = (PalmID) Class.forName("com.transsion.palmsdk.PalmIdImpl")
                            .getConstructor(Context.class, VelbeLorParam.class)
                            .newInstance(context, new VelbeLorParam());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            return instance;
        }
    }

    public abstract void authorize(Context context, AuthCallback callback);

    public abstract Profile getProfile();

    public abstract String getToken();

    public abstract boolean isLoggedIn();

    public abstract void openPalmCenter(Activity activity, String source);

    public abstract VelbeLorParam getAuthParam();

    /**
     * The signed-in account. The account module stores it under these names; an app that signed
     * in through the Palm ID app gets nickName and userName.
     */
    public static class Profile {
        @SerializedName(value = "username", alternate = {"userName"})
        public String username;
        @SerializedName(value = "nickname", alternate = {"nickName"})
        public String nickname;
        public String avatarUrl;
        public String state;
    }

    public interface AuthCallback {
        void onCancel();

        void onFailure(int errorCode, String errorMessage);

        void onSuccess(PalmAuthResult result);
    }

    public interface TokenCallback {
        void onSuccess(String accessToken);

        void onFailure(int errorCode, String errorMessage);
    }

    public interface AuthStateListener {
        void onAuthStateChanged(boolean loggedIn);
    }
}
