package session;

import android.content.Context;

import account.AccountManager;

/**
 * Signs the account out on this device: the login flag goes off and the saved account and tokens
 * are forgotten. The server is not asked.
 */
public abstract class AccountLogout {

    public static void logout(Context context) {
        context.getApplicationContext().getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean("is_logged_in", false).apply();
        AccountManager.getInstance().clearAccount(context);
    }

    public static void clear(Context context) {
        logout(context);
    }
}
