/*
 * Drawable ids copied from R.drawable into non-final static fields at class initialization, under
 * camelCase names for snake_case files. debugPanel holds R.drawable.debug_panel, and
 * useVideoWallpaper holds R.drawable.use_video_wallpaper.
 */
package resources;

import com.transsion.theme.R;

/**
 * Drawable ids, taken from R so they follow the build.
 */
public abstract class DrawableRes {
    public static int about = R.drawable.about;
    public static int aod = R.drawable.aod;
    public static int collect = R.drawable.collect;
    public static int debugPanel = R.drawable.debug_panel;
    public static int diy = R.drawable.diy;
    public static int imports = R.drawable.imports;
    public static int lockScreen = R.drawable.lock_screen;
    public static int magazine = R.drawable.magazine;
    public static int officialWallpaper = R.drawable.official_wallpaper;
    public static int settings = R.drawable.settings;
    public static int timeChange = R.drawable.time_change;
    public static int useVideoWallpaper = R.drawable.use_video_wallpaper;
}
