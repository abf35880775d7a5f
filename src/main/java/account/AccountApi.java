package account;

import com.transsion.xaccounter.Profile;

public interface AccountApi {

    /**
     * Receives the profile of the signed-in account, or null when no one is signed in.
     */
    interface ProfileListener {
        void onProfileLoaded(Profile profile);
    }
}
