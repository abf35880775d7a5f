package keyvalue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The key-value store that keeps values when no preferences name is given: the app's default
 * shared preferences.
 */
public class KeyValueStore {

    private final SharedPreferences prefs;

    @SuppressWarnings("deprecation")
    public KeyValueStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
