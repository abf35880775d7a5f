/*
 * Hears how a sign-in ended: with a profile, an error, or cancelled.
 */
package account;

import com.transsion.xaccounter.Profile;

/**
 * Result of IAccount.login.
 */
public interface AccountCallback {
    void onSuccess(Profile profile);

    void onFailure(int errorCode, String errorMessage);

    void onCancel();
}
