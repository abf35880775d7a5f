package prefs;

import android.content.Context;
import android.text.TextUtils;

import account.AccountManager;

/**
 * The account preferences ("AccountPrefs") with the values the account screens keep there.
 * Setters write into the open edit; commit or apply saves it.
 */
public class PreferenceStore extends PreferenceEditor {

    public PreferenceStore(Context context) {
        super(context.getApplicationContext().getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE));
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public static PreferenceStore get(Context context) {
        return getInstance(context);
    }

    public static PreferenceStore of(Context context) {
        return getInstance(context);
    }

    public static PreferenceStore open(Context context) {
        return getInstance(context);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("is_logged_in", false);
    }

    /**
     * When the access token was last renewed, in epoch milliseconds.
     */
    public void saveTokenTime(long time) {
        editor().putLong("key_refresh_time", time);
    }

    public void setLastRefreshTime(long time) {
        saveTokenTime(time);
    }

    /**
     * End of the lock after too many wrong passwords (400411), read by the password screens.
     */
    public void setVerifyLimit(long endTime) {
        editor().putLong("key_verify_pwd_limit", endTime);
    }

    public void setCountdownEnd(long endTime) {
        setVerifyLimit(endTime);
    }

    /**
     * True once a verification ticket is kept from an earlier code check.
     */
    public boolean isAlreadyVerified() {
        return !TextUtils.isEmpty(prefs.getString("ems_ticket", ""));
    }

    /**
     * True until the brand agreement has been accepted at login.
     */
    public boolean isAgreementRequired() {
        return !prefs.getBoolean("have_agree_brand", false);
    }

    public String getUid() {
        return prefs.getString(AccountManager.KEY_XUANNIAO_ID, "");
    }

    public String getAccessToken() {
        return prefs.getString(AccountManager.KEY_TOKEN, "");
    }

    /**
     * The cloud config as last stored.
     */
    public String getSnapshot() {
        return prefs.getString("key_cloud_config", "");
    }
}
