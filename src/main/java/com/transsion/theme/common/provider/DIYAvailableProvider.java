/*
 * Exposes one yes/no availability flag through ContentProvider.call(). The query, insert, update,
 * delete and getType methods are inert stubs that return null, an empty string or 0.
 */
package com.transsion.theme.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppEnvironment;
import app.util.DebugConfig;

import app.recycler2.FeatureFlags;

public class DIYAvailableProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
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

    /**
     * Ignores every argument. The returned Bundle holds FeatureFlags.enabled as a boolean under
     * "com.android.settings.available". The debug log reports
     * AppEnvironment.isVideoShowSupported(), which plays no part in the result.
     */
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable String extras, @Nullable Bundle bundle) {
        if (DebugConfig.debugEnabled) {
            Log.d("DIYAvailableProvider", "isSupportDIY=" + AppEnvironment.isVideoShowSupported());
        }
        Bundle result = new Bundle();
        result.putBoolean("com.android.settings.available", FeatureFlags.enabled);
        return result;
    }
}
