/*
 * Sets a wallpaper from a file path. When a system property enables it and the caller marks the
 * wallpaper as the default, it first tries a hidden method on WallpaperManager through reflection.
 * Otherwise, or if that call fails, it streams the file into WallpaperManager for the home screen,
 * the lock screen, or both, according to the flag bits. The reflected Method is cached in a static
 * field shared by all calls. Once the file is found, the optional callback runs after the attempt
 * whether it succeeded or not.
 */
package com.transsion.uiengine.theme.common.manager;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.text.TextUtils;

import com.transsion.uiengine.theme.common.SystemProperties;
import com.transsion.uiengine.theme.utils.ThemeLog;
import com.transsion.uiengine.theme.utils.UiEngineFileUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A Wallpaper Manager Class
 *
 */
public class LauWallpaperManager {

    private static final String TAG = "LauWallpaperManager";
    private static final String METHOD_NAME = "setOsDefaultWallpaper";

    /**
     * Read once when the class loads; only the exact value "1" turns the reflective path on.
     */
    private static final boolean OS_DEFAULT_WALLPAPER_LOCAL_SUPPORT
            = "1".equals(SystemProperties.get("ro.os.default_local_wallpaper_support"));
    /**
     * Looked up from the class of the first WallpaperManager passed in, then reused by every later
     * call.
     */
    private static Method setWallpaperMethod = null;
    /**
     * Any failure, such as a missing method or an exception thrown inside it, is logged and
     * returns false, so setWallpaper falls back to streaming.
     */
    private static boolean invokeMethod(WallpaperManager wallpaperManager, String methodName, int flag, String name) {
        boolean result = false;
        try {
            if (setWallpaperMethod == null) {
                setWallpaperMethod =
                        wallpaperManager.getClass().getDeclaredMethod(methodName, int.class, String.class);
            }
            // Needed because getDeclaredMethod can return a non-public method that would otherwise
            // reject invoke.
            setWallpaperMethod.setAccessible(true);
            setWallpaperMethod.invoke(wallpaperManager, flag, name);
            result = true;
        } catch (Exception e) {
            ThemeLog.e(TAG, "invokeMethod: e = " + e);
        }
        return result;
    }

    public static boolean isOsDefaultWallpaperLocalSupport() {
        return OS_DEFAULT_WALLPAPER_LOCAL_SUPPORT;
    }

    public static boolean setOsDefaultWallpaper(WallpaperManager wallpaperManager, int flag, String name) {
        return invokeMethod(wallpaperManager, METHOD_NAME, flag, name);
    }

    /**
     * Sets one screen only. It passes a null crop hint and allows backup, and closes the stream in
     * finally on both success and failure.
     */
    @SuppressLint("MissingPermission")
    private static boolean setStreamWallPaper(WallpaperManager wpm, String path, int flag) {
        InputStream inputStream = null;
        boolean result = false;
        try {
            inputStream = Files.newInputStream(Paths.get(path));
            wpm.setStream(inputStream, null, true, flag);
            ThemeLog.d("setStreamWallPaper" + " result =  " + result + ", flag = " + flag);
            result = true;
        } catch (Exception e) {
            ThemeLog.d("setStreamWallPaper" + "  error =  " + e);
        } finally {
            UiEngineFileUtil.close(inputStream);
        }
        return result;
    }

    /**
     * set wallpaper interface
     * @param context Context Object
     * @param path wallpaper file path
     * @param defaultFlag current theme use default wallpaper flag, if no wallpaper will be set default
     * @param flag lock or desk
     * @param callback set wallpaper callback
     * @return set wallpaper result
     */
    public static boolean setWallpaper(Context context, String path, boolean defaultFlag, int flag, setWallpaperCallback callback) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context.getApplicationContext());
        boolean result = false;
        // A null or empty path returns false before any file check, and the callback is not run.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File wallpaperFile = new File(path);
        // A missing path or a directory returns false, and the callback is skipped.
        if (wallpaperFile.exists() && wallpaperFile.isFile()) {
            String name = wallpaperFile.getName();
            if (OS_DEFAULT_WALLPAPER_LOCAL_SUPPORT && defaultFlag) {
                result = setOsDefaultWallpaper(wallpaperManager, flag, name);
            }
            ThemeLog.d("setOsDefaultWallpaper" + "  result =  " + result + ", flag = " + flag + ", name = " + name);
            // Streaming runs when the reflective path was not tried or returned false.
            if (!result) {
                // A flag with neither bit set, for example 0, streams nothing and returns false.
                // With lock only (2), the result is just the lock stream's result, because the
                // second operand evaluates to true.
                if ((flag & WallpaperManager.FLAG_SYSTEM) == WallpaperManager.FLAG_SYSTEM) {
                    // for main screen wallpaper
                    result = setStreamWallPaper(wallpaperManager, path, WallpaperManager.FLAG_SYSTEM);
                }
                // With both bits set (FLAG_SYSTEM 1 | FLAG_LOCK 2 = 3), the file is streamed
                // twice. The returned value is then true only if both screens succeed.
                if ((flag & WallpaperManager.FLAG_LOCK) == WallpaperManager.FLAG_LOCK) {
                    // for lock screen wallpaper
                    result = setStreamWallPaper(wallpaperManager, path, WallpaperManager.FLAG_LOCK)
                            && (result || (flag & WallpaperManager.FLAG_SYSTEM) != WallpaperManager.FLAG_SYSTEM);
                }
            }
            // Runs even when every attempt failed.
            if (callback != null) {
                callback.doAfterSetWallpaper();
            }
            ThemeLog.d("setWallpaper" + "  result =  " + result);
        }
        return result;
    }

    public interface setWallpaperCallback {
        void doAfterSetWallpaper();
    }
}
