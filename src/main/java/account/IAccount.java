package account;

import android.app.Activity;

import com.transsion.xaccounter.Profile;

/**
 * The account as the theme screens see it.
 */
public interface IAccount {

    /**
     * Opens the login screen, or the account centre while someone is signed in; the callback, if
     * any, hears of the next sign-in.
     */
    void login(Activity activity, AccountCallback callback);

    void observeLogin(AccountManager.LoginCallback callback);

    Profile getProfile();
}
