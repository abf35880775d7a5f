package app.download;

/**
 * Hears one download task of ThemeSdk, on the main thread.
 */
public interface DownloadListener {

    /**
     * Bytes arrived, or the task was paused (state 3) or refreshed.
     */
    void onProgress(DownloadItem item);

    /**
     * The whole file is at the item's file path.
     */
    void onComplete(DownloadItem item);

    void onError(DownloadItem item, String errorMsg, Exception e);
}
