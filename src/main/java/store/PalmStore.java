package store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Palm ID SDK's own settings ("palm_store"), such as which Palm ID app the account is linked
 * to.
 */
public class PalmStore {
    public final Prefs prefs;

    private PalmStore(Context context) {
        prefs = new Prefs(context.getApplicationContext().getSharedPreferences("palm_store", Context.MODE_PRIVATE));
    }

    /** Bound to the context's application; holds nothing else. */
    public static PalmStore getInstance(Context context) {
        return new PalmStore(context);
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
