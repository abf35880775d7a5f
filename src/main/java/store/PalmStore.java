package store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Palm ID SDK's own settings ("palm_store"), such as which Palm ID app the account is linked
 * to.
 */
public class PalmStore {
    private static PalmStore instance;

    public final Prefs prefs;

    private PalmStore(Context context) {
        prefs = new Prefs(context.getApplicationContext().getSharedPreferences("palm_store", Context.MODE_PRIVATE));
    }

    public static synchronized PalmStore getInstance(Context context) {
        if (instance == null) {
            instance = new PalmStore(context);
        }
        return instance;
    }

    public static class Prefs {
        private final SharedPreferences preferences;

        Prefs(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public String loadString(String key) {
            return preferences.getString(key, null);
        }

        public void saveString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }
    }
}
