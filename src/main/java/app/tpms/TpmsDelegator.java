package app.tpms;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the settings the account module shares with the device's other account apps (such as
 * which app hosts the signed-in account), by type and key, and reports when each is stored.
 */
public class TpmsDelegator {

    /** Hears whether a setting was stored. */
    public interface SyncCallback {
        void onSynced(boolean success);
    }

    private static TpmsDelegator instance;

    private final SharedPreferences prefs;

    private TpmsDelegator(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("tpms_settings", Context.MODE_PRIVATE);
    }

    public static synchronized TpmsDelegator getInstance() {
        return instance;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new TpmsDelegator(context);
        }
    }

    public void syncSetting(int type, String key, String value, SyncCallback callback) {
        boolean stored = prefs.edit().putString(type + ":" + key, value).commit();
        if (callback != null) {
            callback.onSynced(stored);
        }
    }
}
