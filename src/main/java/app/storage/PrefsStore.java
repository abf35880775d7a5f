package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings by key, kept as strings in the "xConfig" preferences. An unset key reads as
 * an empty string.
 */
public class PrefsStore {
    private static PrefsStore instance;
    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("xConfig", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public String read(String key) {
        return prefs.getString(key, "");
    }

    public void write(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
