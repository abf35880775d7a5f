package contract;

/**
 * What ThemeResourceManager tells the video show detail screen.
 */
public interface ResourceDetailView {

    /**
     * The download state of the video show (0 downloaded, 1 part downloaded, 2 not downloaded)
     * and its video path.
     */
    void onPreviewLoaded(int downloadState, String path);

    void onDownloadComplete(String path);

    void onDownloadProgress(int progress, int state);

    /**
     * 1 when a part was downloaded, -1 otherwise.
     */
    void onDownloadError(int type);

    void onApplyResult(boolean applied);
}
