/*
 * Receives the result of a TpmsDelegator setting sync and only writes it to the debug log; the
 * login screen is not touched.
 */
package listener;

import android.util.Log;

import com.transsion.xuanniao.account.login.view.LoginActivity;

import app.tpms.TpmsDelegator;

/**
 * Logs whether the login screen's "host app" setting was shared.
 */
public class SyncSettingCallback implements TpmsDelegator.SyncCallback {
    public final LoginActivity activity;

    public SyncSettingCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSynced(boolean success) {
        // Logs "true" or "false" under the tag com.palm.id.log.
        Log.d("com.palm.id.log", "syncSetting host_palm_app " + success);
    }
}
