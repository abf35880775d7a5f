package account;

/**
 * Login state and profile of the account, for the screens that follow it.
 */
public interface AccountSession {

    /**
     * Answers with the current login state.
     */
    void observeLogin(AccountManager.LoginCallback callback);

    void fetchProfile(AccountApi.ProfileListener listener);
}
