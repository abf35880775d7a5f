package sync;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The device's cloud sync service as the account centre uses it: whether the account's data is
 * synced, and clearing the chosen categories of it. The service is another app, reached through
 * its provider (CONTENT_URI); its answers come back on the main thread. With no service the codes
 * are ERROR_CONNECT.
 */
public class CloudSyncManager {
    public static final Uri CONTENT_URI = Uri.parse("content://cloud.sync.example");

    public static final int SUCCESS = 0;
    public static final int PENDING = 1;
    public static final int ERROR_CONNECT = -1;
    public static final int TIME_OUT = -2;
    public static final int ERROR_LOGIN_TIMEOUT = -3;
    public static final int ERROR_CLEAR_SEVER_DATA_FAILURE = -4;
    public static final int CODE_ACCOUNT_UNVERIFIED = -5;

    private static final CloudSyncManager instance = new CloudSyncManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CloudSyncManager getInstance() {
        return instance;
    }

    /** Hears the sync state: the sync switch, whether a sync runs, and the service's code. */
    public interface CloudSyncCallback {
        int SUCCESS = CloudSyncManager.SUCCESS;
        int PENDING = CloudSyncManager.PENDING;
        int ERROR_CONNECT = CloudSyncManager.ERROR_CONNECT;
        int TIME_OUT = CloudSyncManager.TIME_OUT;
        int ERROR_LOGIN_TIMEOUT = CloudSyncManager.ERROR_LOGIN_TIMEOUT;

        void onStateFinished(boolean classSwitch, boolean syncing, int code, String msg);

        /** Asks the service to upload the data it keeps on this device. */
        default void pocoStartUpload(Context context) {
            CloudSyncManager.getInstance().call(context, "start_upload", new Bundle());
        }
    }

    /** Hears a clear request start and end. */
    public interface CloudClearCallback {
        void onClearStart();

        void onClearFinished(int code, String msg);
    }

    public void getSyncState(final Context context, final CloudSyncCallback callback) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            final Bundle result = call(app, "get_sync_state", new Bundle());
            mainHandler.post(() -> callback.onStateFinished(result.getBoolean("switch"), result.getBoolean("syncing"),
                    result.getInt("code", ERROR_CONNECT), result.getString("msg")));
        }).start();
    }

    /**
     * Asks the service to clear the given categories (CloudItem.category) of the account's cloud
     * data; localOnly keeps the server's copy.
     */
    public void clearCloudData(final Context context, boolean localOnly, int[] categories, final CloudClearCallback callback) {
        final Context app = context.getApplicationContext();
        final Bundle extras = new Bundle();
        extras.putBoolean("local_only", localOnly);
        extras.putIntArray("categories", categories);
        callback.onClearStart();
        new Thread(() -> {
            final Bundle result = call(app, "clear_cloud_data", extras);
            mainHandler.post(() -> callback.onClearFinished(result.getInt("code", ERROR_CONNECT), result.getString("msg")));
        }).start();
    }

    /** The service's answer, or ERROR_CONNECT when it can't be reached. */
    Bundle call(Context context, String method, Bundle extras) {
        Bundle result = null;
        try {
            result = context.getContentResolver().call(CONTENT_URI, method, null, extras);
        } catch (RuntimeException ignored) {
        }
        if (result == null) {
            result = new Bundle();
            result.putInt("code", ERROR_CONNECT);
        }
        return result;
    }
}
