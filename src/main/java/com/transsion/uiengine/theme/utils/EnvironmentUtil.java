/*
 * Resolves theme-related paths, package details and device checks for the theme engine. The three
 * backup-path getters cache their result in static fields of UiEngineConstants and rebuild them
 * under the device-protected storage context whenever the cached directory is missing on disk.
 * getPackageInfoWithPath is the shared reader behind the two apk getters, and getPackageManager is
 * also used by IconUtil. The remaining helpers open app permission settings, report the phone
 * model and check free external storage.
 */
package com.transsion.uiengine.theme.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.transsion.uiengine.theme.common.UiEngineConstants;

import java.io.File;

public class EnvironmentUtil {

    private static final String TAG = "EnvironmentUtil";

    /**
     * get package name from apk path
     */
    public static String getAppPkgNameFromApk(Context context, String apkPath) {
        PackageInfo packageInfo = getPackageInfoWithPath(context, apkPath);
        if (packageInfo != null){
            return packageInfo.packageName;
        }else {
            return "com.xostheme.ziptheme";
        }
    }

    /**
     * get app version code from apk path
     */
    public static int getAppVersionCodeFromApk(Context context, String apkPath) {
        PackageInfo packageInfo = getPackageInfoWithPath(context, apkPath);
        if (packageInfo != null) {
            return packageInfo.versionCode;
        } else {
            return 0;
        }
    }

    /**
     * The cached path is rebuilt only when it does not exist on disk and a context is given, as
     * <filesDir>/DIY. With a null context and no directory, the stale cached value is returned as
     * is, which may be null.
     */
    public static String getBackUpDiyThemePath(Context context) {
        if (!UiEngineFileUtil.isFileExist(UiEngineConstants.sBackUpDiyPath) && context != null){
            UiEngineConstants.sBackUpDiyPath = getStorageContext(context.getApplicationContext()).
                    getFilesDir().getPath() + File.separator + "DIY";
            UiEngineFileUtil.buildPath(UiEngineConstants.sBackUpDiyPath);
        }
        ThemeLog.d(TAG, "getBackUpDiyThemePath: sBackUpDiyPath = " + UiEngineConstants.sBackUpDiyPath);
        return UiEngineConstants.sBackUpDiyPath;
    }

    /**
     * Device-protected storage can be read before the user unlocks the device, so the theme
     * backups are reachable early in boot.
     */
    public static Context getStorageContext(Context context) {
        return context.createDeviceProtectedStorageContext();
    }

    /**
     * Follows the same cache-and-rebuild rule as the DIY path, under a dot-prefixed ".EasyDIY"
     * folder.
     */
    public static String getBackUpEasyDiyThemePath(Context context) {
        if (!UiEngineFileUtil.isFileExist(UiEngineConstants.sBackUpEasyDiyPath) && context != null){
            UiEngineConstants.sBackUpEasyDiyPath = getStorageContext(context.getApplicationContext()).
                    getFilesDir().getPath() + File.separator + ".EasyDIY";
            UiEngineFileUtil.buildPath(UiEngineConstants.sBackUpEasyDiyPath);
        }
        ThemeLog.d(TAG, "getBackUpEasyDiyThemePath: sBackUpEasyDiyPath = " + UiEngineConstants.sBackUpEasyDiyPath);
        return UiEngineConstants.sBackUpEasyDiyPath;
    }

    /**
     * Follows the same cache-and-rebuild rule as the other backup paths, using a "Theme" folder.
     */
    public static String getBackUpThemePath(Context context) {
        if (!UiEngineFileUtil.isFileExist(UiEngineConstants.sBackUpThemeLoadPath) && context != null){
            UiEngineConstants.sBackUpThemeLoadPath = getStorageContext(context.getApplicationContext()).getFilesDir().getPath() + File.separator + "Theme";
            UiEngineFileUtil.buildPath(UiEngineConstants.sBackUpThemeLoadPath);
        }
        ThemeLog.d(TAG, "getBackUpThemePath: sBackUpThemeLoadPath = " + UiEngineConstants.sBackUpThemeLoadPath);
        return UiEngineConstants.sBackUpThemeLoadPath;
    }

    /**
     * Gives null for an empty path, a null context, a missing file or any exception, and also when
     * the package manager cannot parse the archive. The archive's activities and services are
     * requested along with the basic fields.
     */
    public static PackageInfo getPackageInfoWithPath(Context context, String themePath) {
        if (TextUtils.isEmpty(themePath)) return null;
        if (context != null && UiEngineFileUtil.isFileExist(themePath)) {
            try {
                PackageManager pm = getPackageManager(context);
                PackageInfo packageInfo = pm.getPackageArchiveInfo(themePath, PackageManager.GET_ACTIVITIES |
                        PackageManager.GET_SERVICES);
                return packageInfo;
            } catch (Exception e) {
                ThemeLog.e("getPackageInfoWithPath: e = " + e);
                return null;
            }
        }
        return null;
    }

    public static PackageManager getPackageManager(Context context) {
        return context.getApplicationContext().getPackageManager();
    }

    /**
     * Tries the custom permission-details action first. If starting it throws, for example because
     * no activity handles it, the standard app-details screen is opened for this package through a
     * "package:" URI. Only the first attempt is guarded.
     */
    public static void goAppDetailSettings(Context context) {

        try {
            Intent localIntent = new Intent("com.android.setting.ACTION_GET_PERMISSION_DETAILS");
            localIntent.putExtra("packagename", context.getPackageName());
            context.startActivity(localIntent);
        } catch (Exception localActivityNotFoundException) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }

    }


    public static String getPhoneModel(){
        return Build.MODEL;
    }

    /**
     * Free space is worked out in megabytes: block size in KB times available blocks, divided by
     * 1024. For example, 4096-byte blocks and 51200 free blocks give 4 × 51200 = 204800 KB, which
     * is 200 MB, so the result is true. Below 100 MB the result is false. Any failure counts as
     * enough space, so callers are not blocked.
     */
    public static boolean isStorageHasEnoughSpace() {
        try {
            String diskPath = UiEngineFileUtil.getFileStoragePath();
            StatFs stat = new StatFs(diskPath);
            float size = (long) (stat.getBlockSize() / 1024 * stat.getAvailableBlocks()) * 1.0F / 1024.0F;
            ThemeLog.d(TAG, "isStorageHasEnoughSpace: size =" + size);
            return !(size < 100);
        } catch (Exception e) {
            ThemeLog.e(TAG, "isStorageHasEnoughSpace: e = " + e);
            return true;
        }
    }
}
