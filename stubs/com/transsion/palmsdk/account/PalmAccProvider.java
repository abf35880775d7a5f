/*
 * Stand-in for the Palm ID SDK's account provider (com.transsion.palmsdk.account.PalmAccProvider),
 * through which an SDK running outside the app's main process reads the account state. Called
 * members only: the query of one value (profile, token, status, userLogout) at
 * content://<package>.PalmAccProvider/<key>; null when nothing answers.
 */
package com.transsion.palmsdk.account;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class PalmAccProvider {

    public static String query(Context context, String key) {
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".PalmAccProvider/" + key);
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
