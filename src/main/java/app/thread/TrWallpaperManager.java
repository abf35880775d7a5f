/*
 * Applies an image file as system and/or lock-screen wallpaper, and opens a wallpaper picker.
 * setWallpaper first tries a hidden WallpaperManager method through reflection, but only when a
 * system property enables it and the caller asks for it. Otherwise it decodes the file, scales it
 * to the real display size and calls setBitmap once per target. hasLiveWallpaper asks a content
 * provider, and openWallpaperSettings tries three activities in turn.
 */
package app.thread;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.util.AppFlags;
import app.util.BitmapUtils;
import app.util.FoldingScreenUtils;
import app.util.IntentUtils;

import java.io.File;
import java.lang.reflect.Method;

import app.recycler2.SystemPropertiesUtils;

public abstract class TrWallpaperManager {
    /**
     * Holds the method from the first lookup and reuses it on later calls whatever methodName they
     * pass; the only caller here passes setOsDefaultWallpaper.
     */
    private static Method setOsDefaultMethod;
    /**
     * Read once at class load; the reflective path is used only when the property equals "1".
     */
    private static final boolean supportsOsDefaultWallpaper = "1".equals(SystemPropertiesUtils.getProperty("ro.os.default_local_wallpaper_support"));

    public interface WallpaperCallback {
        void doAfterSetWallpaper();
    }

    /**
     * Returns true only when invoke completes without throwing. Any failure, including a missing
     * method or an exception raised inside the invoked method, is swallowed and reported as false.
     */
    private static boolean invokeWallpaperMethod(WallpaperManager wallpaperManager, String methodName, int flag, String wallpaperFile) {
        boolean invoked = false;
        try {
            if (setOsDefaultMethod == null) {
                Class clazz = wallpaperManager.getClass();
                Class[] parameterTypes = new Class[2];
                parameterTypes[0] = Integer.TYPE;
                parameterTypes[1] = String.class;
                setOsDefaultMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
            }
            setOsDefaultMethod.setAccessible(true);
            Method method = setOsDefaultMethod;
            Object[] args = new Object[2];
            args[0] = Integer.valueOf(flag);
            args[1] = wallpaperFile;
            method.invoke(wallpaperManager, args);
            invoked = true;
        } catch (Exception e) {
        }
        return invoked;

    }

    /**
     * Returns false for a null context, a null bundle, or an IllegalArgumentException from the
     * provider call; other exceptions are not caught and reach the caller.
     */
    public static boolean hasLiveWallpaper(Context context) {
        boolean has = false;
        if (context == null) {
            return false;
        }
        try {

            Bundle bundle = context.getContentResolver().call(Uri.parse("content://com.transsion.livewallpaper.page.WallpaperProvider"), "hasLiveWallpaper", "", null);
            if (bundle != null) {
                has = bundle.getBoolean("hasLiveWallpaper");
                Log.d("TrWallpaperManager", "hasLiveWallpaper: " + has);
            }
        } catch (IllegalArgumentException e) {
            Log.e("TrWallpaperManager", "exception: " + e.getMessage());
        }
        return has;
    }

    public static boolean setOsDefaultWallpaper(WallpaperManager wallpaperManager, int flag, String wallpaperName) {
        return invokeWallpaperMethod(wallpaperManager, "setOsDefaultWallpaper", flag, wallpaperName);
    }

    /**
     * Scales the decoded image to the display's real pixel size and sets it, with backup allowed,
     * for the single target in flag. Returns true only if every step completes without an
     * exception.
     */
    private static boolean setStreamWallpaper(WallpaperManager wallpaperManager, Context context, String path, int flag) {
        boolean result = false;

        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            DisplayMetrics display = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(display);
            Bitmap scaledBitmap = BitmapUtils.scaleToMetrics(bitmap,display);
            wallpaperManager.suggestDesiredDimensions(display.widthPixels, display.heightPixels);
            wallpaperManager.setBitmap(scaledBitmap, null, true, flag);
            Log.d("TrWallpaperManager", "setStreamWallPaper result =  " + result + ", flag = " + flag);
            result = true;
        } catch (Exception e) {
            Log.d("TrWallpaperManager", "setStreamWallPaper  error =  " + e);
        }
        return result;
    }

    /**
     * Returns false without calling the callback when the path is empty or does not name an
     * existing regular file. Otherwise the callback runs whatever the outcome.
     */
    public static boolean setWallpaper(Context context, String wallpaperPath, boolean badge, int flag, WallpaperCallback callback) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context.getApplicationContext());
        boolean result = false;
        if (TextUtils.isEmpty(wallpaperPath)) {
            return false;
        }

        File file = new File(wallpaperPath);
        if (file.exists() && file.isFile()) {
            String wallpaperName = file.getName();
            if (supportsOsDefaultWallpaper && badge) {
                result = setOsDefaultWallpaper(wallpaperManager, flag, wallpaperName);
            }
            Log.d("TrWallpaperManager", "setOsDefaultWallpaper  result =  " + result + ", flag = " + flag + ", name = " + wallpaperName);
            // Flag bit 1 targets the system wallpaper and bit 2 the lock screen. With flag 3 both
            // are set in that order, and the returned result is that of the lock-screen call
            // alone, since it overwrites the first.
            if (!result) {
                if ((flag & 1) == 1) {
                    result = setStreamWallpaper(wallpaperManager,context, wallpaperPath, WallpaperManager.FLAG_SYSTEM);
                }
                if ((flag & 2) == 2) {
                    result = setStreamWallpaper(wallpaperManager,context, wallpaperPath, WallpaperManager.FLAG_LOCK);
                }
            }
            if (callback != null) {
                callback.doAfterSetWallpaper();
            }
            Log.d("TrWallpaperManager", "setWallpaper  result =  " + result);
        }
        return result;
    }

    /**
     * Tries the custom wallpaper settings action if it resolves, then the live wallpaper picker
     * component, then the live wallpaper chooser action. Each later step runs only when the
     * earlier one failed to start, and a failure of the last is ignored.
     */
    public static void openWallpaperSettings(Context context) {
        boolean settingsOpened;
        boolean opened = true;
        try {
            if (IntentUtils.isIntentResolvable(context, "com.transsion.wallpaper.WallpaperSetting")) {
                Intent intent = new Intent("com.transsion.wallpaper.WallpaperSetting");
                intent.addFlags(268468224);
                Bundle options = new Bundle();
                // The extra option is added only when the feature flag is on and the device is a
                // folding screen.
                if (AppFlags.enableFeatureM && FoldingScreenUtils.isFoldingScreen(context)) {
                    options.putInt("tran:activity.orientation.overlay", 0xFFFFFFFF);
                }
                context.startActivity(intent, options);
                settingsOpened = true;
            } else {
                settingsOpened = false;
            }
        } catch (Exception e) {
            settingsOpened = false;
        }
        // opened stays true when the picker starts, so the chooser is skipped; it becomes false
        // only when startActivity for the picker throws.
        if (!settingsOpened) {
            try {
                Intent livePickerIntent = new Intent();
                livePickerIntent.addFlags(268468224);
                livePickerIntent.setComponent(new ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperActivity"));
                context.startActivity(livePickerIntent);
            } catch (Exception e2) {
                opened = false;
            }
        } else {
            opened = settingsOpened;
        }
        if (!opened) {
            try {
                Intent chooserIntent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                chooserIntent.addFlags(268468224);
                context.startActivity(chooserIntent);
            } catch (Exception e3) {
            }
        }
    }

}
