/*
 * Reads wallpaper names and images out of a theme and applies them as lock and home wallpapers.
 * applyThemeWallpaperWithOsMethod resolves each entry of the theme_wallpaper_names array to a
 * string in the theme package. It then sets the second name as lock wallpaper and the first as
 * home wallpaper through LauWallpaperManager. Normal themes are read as package resources through
 * UiEngineUtilities; any other type is read from a zip through UiEngineFileUtil.
 */
package com.transsion.uiengine.theme.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.transsion.uiengine.R;
import com.transsion.uiengine.theme.common.manager.LauWallpaperManager;

import java.io.InputStream;
import java.util.ArrayList;

public class WallpaperUtils {
    private static final String TAG = "WallpaperUtils";

    public static boolean applyThemeWallpaperWithOsMethod(Context context, String path, String pkgName) {
        boolean result = false;
        if (!LauWallpaperManager.isOsDefaultWallpaperLocalSupport()) {
            ThemeLog.d(TAG, "applyThemeWallpaperWithOsMethod: isOsDefaultWallpaperLocalSupport = false, return");
            return result;
        }
        String[] wpNameArr = context.getResources().getStringArray(R.array.theme_wallpaper_names);
        ArrayList<String> wpName = getWallpaperName(context, wpNameArr, path, pkgName);
        // At least two names are needed, because index 0 is the home wallpaper and index 1 the
        // lock wallpaper.
        if (wpName == null || wpName.isEmpty() || wpName.size() == 1) {
            ThemeLog.e(TAG, "applyThemeWallpaperWithOsMethod: wpName is error");
            return result;
        }

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // Flag 2 is the lock screen. If it fails, the method returns false before the home screen
        // is touched.
        boolean lockScreen = LauWallpaperManager.setOsDefaultWallpaper(wallpaperManager, 2, wpName.get(1));
        if (!lockScreen) {
            ThemeLog.e(TAG, "applyThemeWallpaperWithOsMethod: set FLAG_LOCK result is failed");
            return result;
        }

        // Flag 1 is the home screen; its result becomes the overall result.
        boolean desktop = LauWallpaperManager.setOsDefaultWallpaper(wallpaperManager, 1, wpName.get(0));
        ThemeLog.d(TAG, "applyThemeWallpaperWithOsMethod: set FLAG_SYSTEM result = " + desktop);
        return desktop;
    }

    public static Bitmap getWallpaperBitmap(Context context, String wpName, String resPath, String pkgName, int type) {
        if (type == UriUtils.TYPE_NORMAL_THEME) {
            return UiEngineUtilities.getImageBitmap(context, wpName, resPath, pkgName);
        }
        // Every type other than TYPE_NORMAL_THEME treats resPath as a zip and wpName as an entry
        // in it.
        return UiEngineFileUtil.getThemeImageFromZip(resPath, wpName);
    }

    public static InputStream getWallpaperInputStream(Context context, String wpName, String resPath, String pkgName, int type) {
        if (type == UriUtils.TYPE_NORMAL_THEME) {
            return UiEngineUtilities.getImageInputStream(context, wpName, resPath, pkgName);
        }
        return UiEngineFileUtil.getInputStreamFromZip(resPath, wpName);
    }

    public static ArrayList<String> getWallpaperName(Context context, String[] wallpaperNameConfig, String path, String pkgName) {
        ArrayList<String> wpName = new ArrayList<>();

        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            UiEngineUtilities.addAssetPath(path, assetManager);
            Resources resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());

            for (String s : wallpaperNameConfig) {
                int id = resources.getIdentifier(s, "string", pkgName);
                if (id == 0) {
                    // One name missing from the theme package fails the whole lookup with null. An
                    // exception instead returns the names gathered so far.
                    return null;
                } else {
                    wpName.add(resources.getString(id));
                }
            }
        } catch (Exception e) {
            return wpName;
        }
        return wpName;
    }

    public static boolean isWallpaperNeedResize(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        WindowManager vm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = vm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getRealSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        int bpHeight =  bitmap.getHeight();
        int bpWidth = bitmap.getWidth();
        ThemeLog.d(TAG, "isWallpaperNeedResize imageWidth =" + bpWidth + "###imageHeight = " + bpHeight);
        // Aspect ratios are compared by cross-multiplying, which avoids division. For example, a
        // 1080x2400 screen and a 540x1200 bitmap both give 1296000, so no resize is needed.
        if ((screenWidth * bpHeight) == (screenHeight * bpWidth)) {
            ThemeLog.d(TAG, "isWallpaperNeedResize false");
            return false;
        }
        ThemeLog.d(TAG, "isWallpaperNeedResize true");
        return true;
    }
}
