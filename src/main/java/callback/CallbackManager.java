package callback;

import java.util.ArrayList;

/**
 * Tells the wallpaper pager screens that registered with it when setting a wallpaper starts and
 * how it ended. WallpaperProgress reports both; all calls run on the main thread.
 */
public class CallbackManager {
    private static final CallbackManager instance = new CallbackManager();
    private final ArrayList<Callback> callbacks = new ArrayList<>();

    public interface Callback {
        void onSetWallpaperStart();

        void onSetWallpaperResult(boolean success);
    }

    public static CallbackManager getInstance() {
        return instance;
    }

    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void notifyStart() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onSetWallpaperStart();
        }
    }

    public void notifyResult(boolean success) {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onSetWallpaperResult(success);
        }
    }
}
