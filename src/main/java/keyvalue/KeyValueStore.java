package keyvalue;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named values in preferences of their own ("KeyValueStore").
 */
public class KeyValueStore {
    private final SharedPreferences prefs;

    public KeyValueStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("KeyValueStore", Context.MODE_PRIVATE);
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
