/*
 * Answers a call() with whether an online-theme entry is available. The answer comes from a
 * closeEntrance value read from another app's provider and is cached as an int under "enable" in
 * default SharedPreferences. onCreate must run first so that prefs is set. Once a value is cached,
 * later calls skip the cross-app query entirely. The other ContentProvider methods are stubs.
 */
package com.transsion.theme.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.DebugConfig;

import java.util.Objects;

public class OnlineThemeAvailableProvider extends ContentProvider {
    private String logTag = "OnlineThemeAvailableProvider";
    /**
     * Default SharedPreferences, assigned in onCreate; it holds the cached int under "enable".
     */
    private SharedPreferences prefs;

    @Override
    public boolean onCreate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable String extras, @Nullable Bundle bundle) {
        // In the cached closeEntrance value, 1 means the entry is closed and any other stored
        // value means it is open.
        int disable = prefs.getInt("enable", -1);
        boolean cacheResult = true;
        // -1 means no cached value yet, so ask the operator assistant provider
        if (disable == -1) {
            Uri uri = Uri.parse("content://com.transsion.operatorassistant.dataprovider/theme");
            Cursor cursor = null;
            try {
                cursor = Objects.requireNonNull(getContext()).getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    // Only the last row is read. An empty cursor leaves disable at -1.
                    if (cursor.moveToLast()) {
                        int index = cursor.getColumnIndex("closeEntrance");
                        // If the column is missing, getColumnIndex returns -1. Any exception
                        // raised here is caught below and leaves the result uncached.
                        disable = cursor.getInt(index);
                        if (DebugConfig.debugEnabled) {
                            Log.d(this.logTag, "closeEntrance: " + disable);
                        }
                    }
                    cursor.close();
                } else {
                    // With no cursor, or after an exception, nothing is cached, so the next call
                    // queries again.
                    cacheResult = false;
                    if (DebugConfig.debugEnabled) {
                        Log.d(this.logTag, "cursor is null");
                    }
                }
            } catch (Exception e) {
                cacheResult = false;
                if (DebugConfig.debugEnabled) {
                    Log.d(this.logTag, "cursor error: " + e.getMessage());
                }
            }
        }

        boolean isSupport = disable != 1;
        if (DebugConfig.debugEnabled) {
            Log.d(this.logTag, "isSupportOnlineTheme=" + isSupport);
        }

        Bundle result = new Bundle();
        // A -1 here means the query ran but found no rows; it is stored as 2 so the cache no
        // longer reads as empty. Example: no rows gives 2, available is true and 2 is cached. A
        // closeEntrance of 1 gives available false and caches 1.
        disable = disable == -1 ? 2 : disable;
        result.putBoolean("com.android.settings.available", disable != 1);

        if (cacheResult) {
            prefs.edit().putInt("enable",disable).apply();
        }
        return result;
    }
}
