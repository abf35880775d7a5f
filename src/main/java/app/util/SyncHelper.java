/*
 * Requests a ConfigSync for the keys built from three StringIds strings, passing false and 0 for
 * the remaining arguments.
 */
package app.util;

import android.content.Context;

import text.ConfigSync;
import app.resources2.StringIds;

public abstract class SyncHelper {
    public static void startSync(Context context) {
        ConfigSync.sync(context, false, ConfigSync.keysOf(StringIds.stringA, StringIds.stringC, StringIds.stringB), 0);
    }
}
