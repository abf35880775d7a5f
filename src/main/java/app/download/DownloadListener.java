package app.download;

/**
 * Told about one download task, on the main thread: its progress while it runs, then either its
 * completion or its failure.
 */
public interface DownloadListener {
    void onProgress(DownloadItem item);

    void onComplete(DownloadItem item);

    void onError(DownloadItem item, String message, Exception e);
}
