package example;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import app.util.AppFlags;

/**
 * The app keeps its folders in statics (AppFlags' theme, DIY and wallpaper folders, FileProvider's
 * roots), which a process keeps for its life; under Robolectric they outlive the earlier test's
 * files folder. {@link #reset()} clears them before a test puts files there.
 */
public final class Folders {
    private Folders() {
    }

    public static void reset() throws Exception {
        AppFlags.themeDir = AppFlags.wallpaperRootPath = AppFlags.diyDir = null;
        AppFlags.easyDiyDir = AppFlags.editDir = null;
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }
}
