/*
 * A single shared instance reads and writes boolean flags in the private preferences named
 * AccountManager.PREFS. The preferences are looked up on each call through the app context held by
 * HttpClient.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.content.SharedPreferences;

import account.AccountManager;
import http.HttpClient;

/**
 * Flags of the cloud data screens, kept in the account preferences of the app.
 */
public class Preference {
    private static final Preference instance = new Preference();

    public static Preference getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // With no app context yet, getBoolean answers false and setBoolean drops the write.
        Context context = HttpClient.getAppContext();
        return context == null ? null : context.getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply updates the in-memory value at once and writes to disk in the background.
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
