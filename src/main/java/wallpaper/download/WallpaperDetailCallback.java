package wallpaper.download;

import com.transsion.theme.wallpaper.model.MessageEvent;

import java.util.ArrayList;

/**
 * The presenter casts its target to this type and calls these methods.
 */
public interface WallpaperDetailCallback {
    /**
     * Called when the list of wallpapers is loaded.
     *
     * @param wallpapers the list of wallpapers
     */
    void onListLoaded(ArrayList wallpapers);

    /**
     * Called when the download progress is updated.
     *
     * @param progress the download progress in percent
     * @param index    the wallpaper position or download index
     */
    void onDownloadProgress(int progress, int index);

    /**
     * Called when the download has failed.
     *
     * @param position the wallpaper list position
     */
    void onDownloadFailed(int position);

    /**
     * Called when a downloaded wallpaper has been processed and is ready.
     *
     * @param position the wallpaper position or index
     */
    void onWallpaperApplied(int position);
     /**
      * Receives events passed unchanged by WallpaperDetailsPresenter.forwardMessage.
      */
     void onMessageReceived(MessageEvent event);
}
