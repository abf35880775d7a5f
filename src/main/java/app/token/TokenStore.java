/*
 * Keeps a token and an open id for one process-wide instance. load reads both from a named
 * SharedPreferences file, or from a lazily created KeyValueStore when no name is given, and
 * reports whether they are usable. clear blanks the fields and the backing storage, but only while
 * a token is held in memory, so it has no effect on stored values until load has filled the token.
 */
package app.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import log.LogUtil;

import keyvalue.KeyValueStore;

public class TokenStore {

    /**
     * Created by getInstance, so the first caller's prefsName decides which backend every later
     * user gets.
     */
    public static TokenStore instance;
    public final String prefsName;
    public String token;
    public long openId;
    public KeyValueStore storage;

    public TokenStore(String prefsName) {
        this.prefsName = prefsName;
    }

    /**
     * Double-checked lazy creation; once the instance exists, the prefsName passed by later calls
     * is ignored.
     */
    public static TokenStore getInstance(String prefsName) {
        if (instance == null) {
            synchronized (TokenStore.class) {
                if (instance == null) {
                    instance = new TokenStore(prefsName);
                }
            }
        }
        return instance;
    }

    public void clear(Context context) {
        // An empty in-memory token, as before any load, skips clearing, so stored values stay in
        // place.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        token = "";
        openId = 0;

        // Without a preferences name the values live in the key-value store.
        if (TextUtils.isEmpty(prefsName)) {
            if (this.storage == null) {
                storage = new KeyValueStore(context);
            }
            storage.remove("TOKEN");
            storage.remove("OPENID");
        } else {
            // Writes an empty token and a zero open id instead of removing the keys; load reads
            // these back as not usable.
            context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE).edit().putString("token", "").putLong("openid", 0).apply();
        }

        LogUtil.instance.log("tudc token clear");
    }

    public boolean load(Context context) {
        if (TextUtils.isEmpty(prefsName)) {
            if (this.storage == null) {
                storage = new KeyValueStore(context);
            }
            this.token = storage.getString("TOKEN", "");
            this.openId = storage.getLong("OPENID", 0);
        } else {
            SharedPreferences prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            this.token = prefs.getString("token", "");
            this.openId = prefs.getLong("openid", 0);
        }

        // Both parts are required, so a stored token with an open id of 0 returns false.
        return this.token.length() > 0 && this.openId > 0;
    }
}
