package progress;

import callback.CallbackManager;
import setting.WallpaperSettingManager;

/**
 * WallpaperSetter reports here when it starts setting a wallpaper and when it is done; the
 * detail screens (WallpaperSettingManager) and the pager screens (CallbackManager) that listen
 * show and close their progress dialogs.
 */
public class WallpaperProgress {
    private static final WallpaperProgress instance = new WallpaperProgress();

    public static WallpaperProgress getInstance() {
        return instance;
    }

    public void onSetStart() {
        WallpaperSettingManager.getInstance().notifyStart();
        CallbackManager.getInstance().notifyStart();
    }

    public void onSetFinished(boolean success) {
        WallpaperSettingManager.getInstance().notifyResult(success);
        CallbackManager.getInstance().notifyResult(success);
    }
}
