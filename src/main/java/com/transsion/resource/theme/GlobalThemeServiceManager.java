/*
 * Singleton front end for the theme service. Its install, uninstall, enable, disable and query
 * methods each check that the device reports TranThemeManager.FEATURE_NAME, then build a fresh
 * TranThemeManager from the given Context. Queries call it directly; the other operations go
 * through ThreadUtils.runOnMainOrCurrent with a Handler on the running thread's Looper. Int status
 * codes from ResultCallback are logged and, where the caller passed an InstallThemeCallback,
 * forwarded to it. The class also keeps a list of SetThemeCallback listeners that the notify
 * methods fan out to, and applies a theme's home and lock wallpapers through WallpaperSetter.
 */
package com.transsion.resource.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.content.ParticularFeatureManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.wallpaper.ui.WallpaperSetter;

import app.thread.ThreadUtils;

public class GlobalThemeServiceManager {
    private static final String TAG = "ThemeManagerService";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile GlobalThemeServiceManager mInstance;

    /**
     * Listeners in registration order; both notify methods call them in this order.
     */
    private ArrayList<SetThemeCallback> mCallback = new ArrayList<>();

    /**
     * Zero-length array used only as the monitor for the lazy creation in getInstance.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * Turns off the theme with this id and only logs the resulting status. A null context or an
     * absent feature returns without action, and exceptions that reach the try are logged, not
     * thrown.
     */
    public void disable(Context context, String themeName) {
        if (context == null) {
            return;
        }
        try {
            if (ParticularFeatureManager.get(context).hasFeature(TranThemeManager.FEATURE_NAME)) {
                Log.d(TAG, "disable themeId : " + themeName);
                TranThemeManager themeManager = new TranThemeManager(context);
                ThreadUtils.runOnMainOrCurrent(new Runnable() {
                    @Override
                    public void run() {
                        // A Handler needs a Looper on its thread; preparing one when the running
                        // thread has none keeps Looper.myLooper() non-null for the Handler built
                        // below.
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        themeManager.disable(themeName, (r) -> {
                            Log.d(TAG, "enable callback :" + r);
                        }, new Handler(Looper.myLooper()));
                    }
                });

            }
        } catch (Exception e) {
            Log.e(TAG, "disable error : " + e);
        }
    }

    /**
     * Uses the targeted enable overload, passing version as targetType and packageName as
     * targetVal. There is no try here, so an exception from the feature check or from building
     * TranThemeManager reaches the caller.
     */
    public void enable(Context context, String themeName, int version, String packageName){
        if (context == null){
            return;
        }
        if(ParticularFeatureManager.get(context).hasFeature(TranThemeManager.FEATURE_NAME)){
            Log.d(TAG, "enable themeId : " + themeName + "appPackage : " + packageName + " version : " + version);
            TranThemeManager themeManager = new TranThemeManager(context);
            ThreadUtils.runOnMainOrCurrent(new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    themeManager.enable(themeName, version, packageName, new TranThemeManager.ResultCallback() {
                        @Override
                        public void onResult(int r) {
                            Log.d(TAG, "enable callback : " + r);
                        }
                    }, new Handler(Looper.myLooper()));
                }
            });
        }
    }

    /**
     * Counterpart of the four-argument enable, using the targeted disable overload; it likewise
     * has no try, and the status is only logged.
     */
    public void disable(Context context, String themeName, int version, String packageName) {
        if (context == null) {
            return;
        }
        if (ParticularFeatureManager.get(context).hasFeature(TranThemeManager.FEATURE_NAME)) {
            Log.d(TAG, "disable themeId : " + themeName + "appPackage : " + packageName + " version : " + version);
            TranThemeManager themeManager = new TranThemeManager(context);
            ThreadUtils.runOnMainOrCurrent(new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    themeManager.disable(themeName, version, packageName, (r) -> {
                        Log.d(TAG, "disable callback :" + r);
                    }, new Handler(Looper.myLooper()));
                }
            });
        }
    }

    /**
     * Forwards the service status to installThemeCallback when one is given. If the feature is
     * absent the callback is never called; if setup throws, the callback receives STATUS_FAIL
     * instead.
     */
    public void enable(Context context, String themeName, InstallThemeCallback installThemeCallback) {
        if (context == null) {
            return;
        }
        try {
            if (ParticularFeatureManager.get(context).hasFeature(TranThemeManager.FEATURE_NAME)) {
                Log.d(TAG, "enable themeId : " + themeName);
                TranThemeManager themeManager = new TranThemeManager(context);
                ThreadUtils.runOnMainOrCurrent(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        themeManager.enable(themeName, (r)-> {
                            Log.d(TAG, "enable callback :" + r);
                            if(installThemeCallback!=null) {
                                installThemeCallback.onInstallThemeCallback(r);
                            }
                        }, new Handler(Looper.myLooper()));
                    }
                });

            }
        } catch (Exception e) {
            if (installThemeCallback != null) {
                installThemeCallback.onInstallThemeCallback(TranThemeManager.STATUS_FAIL);
            }
            Log.e(TAG, "enable error : " + e);
        }
    }


    /**
     * The unsynchronized first check avoids taking LOCK once the instance exists; the second check
     * inside the lock stops two racing threads from both constructing one.
     */
    public static GlobalThemeServiceManager getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new GlobalThemeServiceManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Either path may be null when targetType selects only the other screen; applyGlobalTheme is
     * called last, once the setter holds paths, target type and theme id.
     */
    private void setWallpaper(String wallpaperHomePath, String wallpaperLockPath, Activity activity, int targetType,
        String themeId) {
        WallpaperSetter wallpaperSetter = new WallpaperSetter(activity);
        wallpaperSetter.setPaths(wallpaperHomePath, wallpaperLockPath);
        wallpaperSetter.setTargetType(targetType);
        wallpaperSetter.setThemeId(themeId);
        wallpaperSetter.applyGlobalTheme();
    }

    public void addThemeApplyCallback(SetThemeCallback callback) {
        // Rejects null and any callback already present by equals, so registering twice still
        // gives one notification per event.
        if (callback != null && !mCallback.contains(callback)) {
            mCallback.add(callback);
        }
    }

    /**
     * set wallpaper
     */
    public void applyWallpaper(Context mContext, String themeId, boolean fromThirdPartTheme,
        InstallThemeCallback installThemeCallback) {
        // WallpaperSetter is built from an Activity, so a null or non-Activity context returns
        // silently.
        if (!(mContext instanceof Activity)) {
            return;
        }

        File wallpaperHomeFile = TranThemeFilesProvider.getInstance().getWallpaper(TranThemeFilesProvider.WALLPAPER_HOME, themeId);
        String wallpaperHomePath = null;
        // A path is kept only for a file that exists, so a missing file counts as no wallpaper for
        // that screen.
        if (wallpaperHomeFile != null && wallpaperHomeFile.exists()) {
            wallpaperHomePath = wallpaperHomeFile.getPath();
        }
        File wallpaperLockFile = TranThemeFilesProvider.getInstance().getWallpaper(TranThemeFilesProvider.WALLPAPER_LOCK, themeId);
        String wallpaperLockPath = null;
        if (wallpaperLockFile != null && wallpaperLockFile.exists()) {
            wallpaperLockPath = wallpaperLockFile.getPath();
        }
        Log.d(TAG, "wallpaperHomeFile : " + wallpaperHomeFile + " wallpaperLockFile : " + wallpaperLockFile);
        Log.d(TAG, "wallpaperLockPath : " + wallpaperLockPath + " wallpaperHomePath : " + wallpaperHomePath
                + " sysWp : " + fromThirdPartTheme + " themeId : " + themeId);
        // target type: 2 = home and lock, 0 = home only, 1 = lock only
        if (!TextUtils.isEmpty(wallpaperHomePath) && !TextUtils.isEmpty(wallpaperLockPath)) {
            // Example: with both files present, type 2 carries both paths; with only the home
            // file, type 0 and a null lock path; with only the lock file, type 1 and a null home
            // path. With neither file, no branch matches and nothing is applied.
            setWallpaper(wallpaperHomePath, wallpaperLockPath, (Activity) mContext, 2,
                themeId);
        } else if (!TextUtils.isEmpty(wallpaperHomePath) && TextUtils.isEmpty(wallpaperLockPath)) {
            setWallpaper(wallpaperHomePath, null, (Activity) mContext, 0, themeId);
        } else if (TextUtils.isEmpty(wallpaperHomePath) && !TextUtils.isEmpty(wallpaperLockPath)) {
            setWallpaper(null, wallpaperLockPath, (Activity) mContext, 1, themeId);
        }
    }

    /**
     * Returns null for a null context, an absent feature or a thrown exception alike.
     */
    public List<TranThemePackageInfo> getCurrentRunningPackageInfoList(Context context){
        if (context == null){
            return null;
        }
        try {
            if (ParticularFeatureManager.get(context).hasFeature(TranThemeManager.FEATURE_NAME)) {
                List<TranThemePackageInfo> list = new TranThemeManager(context).getCurrentRunningPackageInfoList();
                Log.d(TAG, "getCurrentRunningPackageInfoList : " + list);
                return list;
            }
        } catch (Exception e) {
            Log.e(TAG, "getCurrentRunningPackageInfoList error : " + e);
        }
        return null;
    }

    /**
     * Same null cases as getCurrentRunningPackageInfoList, for installed packages.
     */
    public List<TranThemePackageInfo> getInstalledPackageInfoList(Context context){
        if (context == null){
            return null;
        }
        try {
            if (ParticularFeatureManager.get(context).hasFeature(TranThemeManager.FEATURE_NAME)) {
                List<TranThemePackageInfo> list = new TranThemeManager(context).getInstalledPackageInfoList();
                Log.d(TAG, "getInstalledPackageInfoList : " + list);
                return list;
            }
        } catch (Exception e) {
            Log.e(TAG, "getThemeFile error : " + e);
        }
        return null;
    }


    /**
     * Looks up one theme by id, with the same three null cases as the list queries.
     */
    public TranThemePackageInfo getPackageInfo(Context context, String themeName){
        if (context == null){
            return null;
        }
        try {
            if (ParticularFeatureManager.get(context).hasFeature(TranThemeManager.FEATURE_NAME)) {
                Log.d(TAG, "getPackageInfo themeId : " + themeName);
                TranThemePackageInfo packageInfo = new TranThemeManager(context).getPackageInfo(themeName);
                Log.d(TAG, "getPackageInfo : " + packageInfo);
                return packageInfo;
            }
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo error : " + e);
        }
        return null;
    }

    /**
     * Resolves filePath inside the given theme, again returning null for a null context, an absent
     * feature or an exception.
     */
    public File getThemeFile(Context context, String themeName, String filePath){
        if (context == null){
            return null;
        }
        try {
            if (ParticularFeatureManager.get(context).hasFeature(TranThemeManager.FEATURE_NAME)) {
                Log.d(TAG, "getThemeFile themeId : " + themeName + " path : " + filePath);
                File file = new TranThemeManager(context).getThemeFile(themeName, filePath);
                Log.d(TAG, "getThemeFile : " + file);
                return file;
            }
        } catch (Exception e) {
            Log.e(TAG, "getThemeFile error : " + e);
        }
        return null;
    }

    /**
     * Returns without calling the callback for a null context or a null or nonexistent file.
     * Otherwise the callback gets the service status, or STATUS_FAIL when the feature is absent or
     * setup throws. The callback is invoked without a null check, so callers must pass one.
     */
    public void install(Context context, File installFile, InstallThemeCallback installThemeCallback) {
        if (context == null || installFile == null || !installFile.exists()) {
            return;
        }

        try {
            if (ParticularFeatureManager.get(context).hasFeature(TranThemeManager.FEATURE_NAME)) {
                Log.d(TAG, "install enter : " + installFile);
                TranThemeManager themeManager = new TranThemeManager(context);
                ThreadUtils.runOnMainOrCurrent(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        // deleteOrigin is false, and the callback below deletes the file once any
                        // status arrives, so it is removed after a failure as well as a success.
                        themeManager.install(installFile, false, (r) -> {
                            installThemeCallback.onInstallThemeCallback(r);
                            Log.d(TAG, "install callback : " + r);
                            if (installFile.exists()) {
                                installFile.delete();
                            }
                        }, new Handler(Looper.myLooper()));
                    }
                });
            } else {
                installThemeCallback.onInstallThemeCallback(TranThemeManager.STATUS_FAIL);
            }
        } catch (Exception e) {
            installThemeCallback.onInstallThemeCallback(TranThemeManager.STATUS_FAIL);
            Log.e(TAG, "install error : " + e);
        }
    }

    /**
     * Passes wait to each listener in order. A listener must not add or remove listeners during
     * the call, since changing the ArrayList inside the for-each makes its iterator throw
     * ConcurrentModificationException.
     */
    public void notifySetThemeResult(boolean wait){
        for (SetThemeCallback callback : mCallback) {
            if(callback != null) {
                callback.onSetThemeResult(wait);
            }
        }
    }

    /**
     * Same fan-out and the same rule against changing the list, for the waiting event.
     */
    public void notifySetThemeWaiting(){
        for (SetThemeCallback callback : mCallback) {
            if(callback != null) {
                callback.onSetThemeWaiting();
            }
        }
    }

    /**
     * Removes the first equal element; an unregistered or null callback leaves the list unchanged.
     */
    public void removeThemeApplyCallback(SetThemeCallback callback) {
        mCallback.remove(callback);
    }

    /**
     * Forwards the status when a callback is given. An absent feature means the callback is never
     * called, and an exception is only logged, leaving the callback without a result.
     */
    public void uninstall(Context context, String themeName, InstallThemeCallback installThemeCallback) {
        if(context == null){
            return;
        }
        try {
            if (ParticularFeatureManager.get(context).hasFeature(TranThemeManager.FEATURE_NAME)) {
                Log.d(TAG, "uninstall themeId : " + themeName);
                TranThemeManager themeManager = new TranThemeManager(context);
                ThreadUtils.runOnMainOrCurrent(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        themeManager.uninstall(themeName, (r) -> {
                            Log.d(TAG, "uninstall callback :" + r);
                            if(installThemeCallback!=null) {
                                installThemeCallback.onInstallThemeCallback(r);
                            }
                        }, new Handler(Looper.myLooper()));
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "uninstall error : " + e);
        }
    }

    /**
     * The status values match TranThemeManager's STATUS_ constants, including STATUS_FAIL
     * substituted here on local failures.
     */
    public interface InstallThemeCallback {
        void onInstallThemeCallback(int status);
    }

    /**
     * Both methods have empty defaults, so an implementation overrides only the events it needs.
     */
    public interface SetThemeCallback {
        default void onSetThemeResult(boolean waiting){};
        default void onSetThemeWaiting(){};
    }


}
