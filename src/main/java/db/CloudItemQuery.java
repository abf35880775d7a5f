package db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import sync.CloudSyncManager;

/**
 * The categories of cloud data the sync service keeps (columns string_id, category), or null
 * without the service.
 */
public abstract class CloudItemQuery {

    public static Cursor query(Context context) {
        try {
            return context.getContentResolver().query(Uri.withAppendedPath(CloudSyncManager.CONTENT_URI, "items"),
                    new String[] {"string_id", "category"}, null, null, null);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
