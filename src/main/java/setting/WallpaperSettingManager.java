package setting;

import java.util.ArrayList;

/**
 * Tells the wallpaper detail screens that registered with it when setting a wallpaper starts and
 * how it ended. WallpaperProgress reports both; all calls run on the main thread.
 */
public class WallpaperSettingManager {
    private static final WallpaperSettingManager instance = new WallpaperSettingManager();
    private final ArrayList<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onSettingWallpaper();

        void setWallpaperResult(boolean result);
    }

    public static WallpaperSettingManager getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyStart() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSettingWallpaper();
        }
    }

    public void notifyResult(boolean result) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.setWallpaperResult(result);
        }
    }
}
