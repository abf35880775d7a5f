package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.PalmIdImpl;
import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.palmsdk.account.XNManager;

/**
 * Hears that the account changed (intent.action.PALM_ID_CHANGE, sent after a sign-in, sign-out or
 * profile change) or is to be signed out quietly (intent.action.SILENT_LOGOUT), and tells the
 * SDK's auth-state listeners whether an account is signed in now.
 */
public class AccountChangeReceiver extends BroadcastReceiver {
    private final VelbeLorParam authParam;

    public AccountChangeReceiver(VelbeLorParam authParam) {
        this.authParam = authParam;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        XNManager manager = XNManager.getInstance();
        if ("intent.action.SILENT_LOGOUT".equals(intent.getAction())) {
            manager.invalidate(context, false);
        }
        ((PalmIdImpl) PalmID.getInstance(context)).notifyAuthStateListeners(manager.isLoggedIn(context));
    }
}
