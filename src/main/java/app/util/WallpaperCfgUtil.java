/*
 * Reads rootPath/wallpaper_cfg.xml through WallpaperConfigParser and turns the returned path
 * strings into File objects, keeping only files that exist. It returns null when the config yields
 * nothing, and an empty list when every listed file is missing.
 */
package app.util;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class WallpaperCfgUtil {
    public static List getWallpapersFromConfig(String rootPath) {
        List wallpaperList = WallpaperConfigParser.loadWallpaperConfig(rootPath, rootPath + File.separator + "wallpaper_cfg.xml");
        if (wallpaperList != null && !wallpaperList.isEmpty()) {
            List walls = new ArrayList();
            for (Object w : wallpaperList) {
                File file = new File((String) w);
                if (file.exists()) {
                    if (DebugConfig.debugEnabled) {
                        Log.d("WallpaperCfgUtil", "getWallpaperFromConfig add file->" + file);
                    }
                    walls.add(file);
                }
            }
            return walls;
        }
        return null;
    }

}
