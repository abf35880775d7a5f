package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.json.JSONObject;

import account.AccountManager;

/**
 * The values the login screen reports with its events.
 */
public abstract class LoginTrackParams {

    /** The remembered login: its type (0 account, 1 Facebook, 2 Google, 7/8 other), account, mode. */
    public static String buildLastLogin(int loginType, String account, int codeLogin) {
        try {
            return new JSONObject().put("lt", loginType).put("ac", account).put("ct", codeLogin).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** "logged_in" or "logged_out". */
    public static String getAppState(Context context) {
        return context.getApplicationContext().getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE)
                .getBoolean("is_logged_in", false) ? "logged_in" : "logged_out";
    }

    /** "online" when a network is there, else "offline". */
    public static String getSystemState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null || manager.getActiveNetwork() == null ? null
                : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null ? "online" : "offline";
    }
}
