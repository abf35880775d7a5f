package broadcast;

import android.content.Context;

import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.palmsdk.account.XNManager;

import velbelor.VelbeLorManager;

/**
 * Brings the signed-in account up to date when the SDK starts: a token that is about to run out
 * is renewed, and the profile is read from the server again.
 */
public class AccountSyncManager {
    private final Context context;
    public VelbeLorParam authParam;

    private AccountSyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Bound to the context's application; holds nothing else. */
    public static AccountSyncManager getInstance(Context context) {
        return new AccountSyncManager(context);
    }

    /**
     * Does nothing while no one is signed in. Blocks while the token is renewed; the callback, if
     * any, hears of it. The profile is fetched again when fetchProfile is set.
     */
    public void sync(PalmID.TokenCallback callback, boolean fetchProfile) {
        if (!XNManager.getInstance().isLoggedIn(context)) {
            return;
        }
        XNManager.getInstance().refreshToken(context, callback);
        if (fetchProfile) {
            VelbeLorManager.getInstance().fetchAccountProfile(context);
        }
    }
}
