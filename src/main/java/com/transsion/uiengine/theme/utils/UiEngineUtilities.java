/*
 * Loads drawables from theme packages on the device, reads an app whitelist, and works out where
 * the built-in theme lives. Each image lookup builds a throwaway Resources over the theme file
 * through the reflective addAssetPath. It then tries a country-suffixed drawable name when the
 * file sits under the product theme root, and falls back to the plain name. The root path, default
 * theme path, country code and whitelist path are cached in static fields or UiEngineConstants
 * once found, so later calls reuse them. initUserCountryCode must run before the country suffix
 * can apply, and initWhiteListApp before isWhiteListApp can return true.
 */
package com.transsion.uiengine.theme.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.text.TextUtils;

import com.transsion.uiengine.theme.SystemThemeManager;
import com.transsion.uiengine.theme.common.ProductConfig;
import com.transsion.uiengine.theme.common.SystemProperties;
import com.transsion.uiengine.theme.common.UiEngineConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

public class UiEngineUtilities {
    private static final String TAG = "UiEngineUtilities";
    /**
     * Marker meaning "no target size": passing it for either dimension makes getThemeImage return
     * the decoded bitmap uncropped.
     */
    public static final int INVALID_WIDTH = -1;
    public static final int INVALID_HEIGHT = -1;

    /**
     * Reflective handle to AssetManager.addAssetPath, looked up on first use and reused by every
     * later call.
     */
    private static Method mAddAssetMethod = null;

    private static final String CONFIG_FILE_NAME = "operator_app_icon_whitelist.txt";
    /**
     * Trimmed package names from the whitelist file, filled once by initWhiteListApp; duplicates
     * are kept.
     */
    private static final ArrayList<String> sWhiteListApp = new ArrayList<String>();

    /**
     * Set after the first initWhiteListApp run, even when no file was found or the read failed, so
     * the file is never read twice.
     */
    private static boolean mInitWhiteList = false;

    /**
     * Stays null until a whitelist file is found, so a failed lookup is retried on the next call.
     */
    private static String sIconWhiteListPath = null;

    public static Bitmap getThemeImage(Context context, String resPath, String pkgName, String imgName){
        return getThemeImage(context, resPath, pkgName, imgName, INVALID_WIDTH, INVALID_HEIGHT);
    }

    public static Bitmap getThemeImage(Context context, String resPath, String pkgName, String imgName, int wWidth, int wHeight) {
        AssetManager assetManager = null;
        try {
            Resources resources;
            // A fresh AssetManager holds only the theme file added below, not the app's own
            // resources. It is closed in the finally block once the bitmap has been decoded.
            assetManager = AssetManager.class.newInstance();
            addAssetPath(resPath, assetManager);
            // Reusing the caller's display metrics and configuration makes density and other
            // qualifiers resolve as they would for the app.
            resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
            return getThemeImage(resources, resPath, pkgName, imgName, wWidth, wHeight);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getThemeImage: e = " + e);
        } finally {
            if (assetManager != null) {
                assetManager.close();
            }
        }
        return null;
    }

    public static Bitmap getThemeImage(Resources resources, String resPath, String pkgName, String imgName) {
        return getThemeImage(resources, resPath, pkgName, imgName, INVALID_WIDTH, INVALID_HEIGHT);
    }

    public static Bitmap getThemeImage(Resources resources, String resPath, String pkgName, String imgName, int wWidth, int wHeight) {
        try{
            int id = 0;
            // With COUNTRY_CODE "NG" and imgName "wallpaper", this first looks for drawable
            // "wallpaper_ng" in pkgName. Zero from either lookup means the name is absent.
            if (isSystemTheme(resPath) && !TextUtils.isEmpty(UiEngineConstants.COUNTRY_CODE)) {
                id = resources.getIdentifier(imgName + "_"
                        + UiEngineConstants.COUNTRY_CODE.toLowerCase(), "drawable", pkgName);
            }
            if (id == 0) {
                id = resources.getIdentifier(imgName, "drawable", pkgName);
            }
            if (id == 0) {
                ThemeLog.e(TAG, "getThemeImage: id not find imgName = " + imgName + ", pkgName = " + pkgName);
                return null;
            }
            Bitmap orgBitmap = BitmapFactory.decodeResource(resources, id);
            boolean invalidParams = (wWidth == INVALID_WIDTH || wHeight == INVALID_HEIGHT);
            // No crop is needed when either dimension is the INVALID marker or the bitmap already
            // matches. For example, a 1080x2400 bitmap requested at 1080x2400 is returned as is,
            // while a 1440x2560 one requested at 1080x2400 goes to cropWallpaper.
            boolean notCrop = ((orgBitmap.getWidth() == wWidth) && (orgBitmap.getHeight() == wHeight)) || invalidParams;
            ThemeLog.d(TAG, "getThemeImage: invalidParams = " + invalidParams + ", notCrop = " + notCrop);
            if (notCrop || invalidParams) {
                return orgBitmap;
            }
            Bitmap bitmap =XBitmapUtils.cropWallpaper(orgBitmap, wWidth, wHeight);
            if (null == bitmap) {
                return null;
            }
            // The original is recycled only after a non-null crop result exists, so the caller
            // gets just the cropped copy.
            XBitmapUtils.recycleBitmap(orgBitmap);
            return bitmap;
        } catch (Exception e){
            ThemeLog.e(TAG, "getThemeImage: e = " + e);
        }
        return null;
    }

    @SuppressLint("DiscouragedPrivateApi")
    public static void addAssetPath(String resPath, Object assetObj) {
        try {
            // Failures, including a missing method, are logged and swallowed. Resources built
            // afterwards then lack the theme, and every getIdentifier returns 0.
            if (null == mAddAssetMethod) {
                mAddAssetMethod = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            }
            mAddAssetMethod.invoke(assetObj, resPath);
        } catch (Exception e) {
            ThemeLog.e(TAG, "addAssetPath: e = " + e);
        }
    }

    public static String getCommonSysThemePath() {
        String path = "";
        String productThemeRootPath = getProductThemeRootPath();
        // Returns "" when no theme root exists; otherwise the root joined with ProductConfig's
        // default theme sub-path.
        if (UiEngineFileUtil.isFileExist(productThemeRootPath)) {
            path = productThemeRootPath + File.separator + ProductConfig.getDefaultThemePath();
        }
        return path;
    }

    public static String getDefaultThemePath(Context context) {
        if (context == null) {
            return "";
        }
        // A non-empty cached path is returned at once. An empty result is also stored below but
        // fails this check, so it is recomputed on the next call.
        if (!TextUtils.isEmpty(UiEngineConstants.DEFAULT_SYSTEM_THEME_PATH)) {
            return UiEngineConstants.DEFAULT_SYSTEM_THEME_PATH;
        }

        // The country code must be loaded first because it selects the product-specific path
        // below.
        initUserCountryCode();
        String path = getCommonSysThemePath();

        if(!TextUtils.isEmpty(UiEngineConstants.COUNTRY_CODE)) {
            String productThemeRootPath = getProductThemeRootPath();
            String productPath = "";
            if (UiEngineFileUtil.isFileExist(productThemeRootPath)) {
                productPath = ProductConfig.getProductThemePath(context, productThemeRootPath, UiEngineConstants.COUNTRY_CODE);
            }
            // The country-specific path replaces the common one only if it exists on disk.
            if (UiEngineFileUtil.isFileExist(productPath)) {
                path = productPath;
            }
        }

        UiEngineConstants.DEFAULT_SYSTEM_THEME_PATH = path;

        ThemeLog.d(TAG, "getDefaultThemePath: path =" + path);

        return path;
    }

    public static String getIconWhiteListPath() {
        if (sIconWhiteListPath != null) {
            return sIconWhiteListPath;
        }
        // product/theme takes priority. If that directory exists but lacks the file, system/theme
        // is not tried and "" is returned.
        if (UiEngineFileUtil.isFileExist("product/theme")) {
            String iconWhiteListPath = "product/theme" + File.separator + CONFIG_FILE_NAME;
            if (UiEngineFileUtil.isFileExist(iconWhiteListPath)) {
                sIconWhiteListPath = iconWhiteListPath;
                return iconWhiteListPath;
            }
        } else if (UiEngineFileUtil.isFileExist("system/theme")) {
            String iconWhiteListPath = "system/theme" + File.separator + CONFIG_FILE_NAME;
            if (UiEngineFileUtil.isFileExist(iconWhiteListPath)) {
                sIconWhiteListPath = iconWhiteListPath;
                return iconWhiteListPath;
            }
        }
        return "";
    }

    public static Bitmap getImageBitmap(Context context, String imgName, String resPath, String pkgName) {
        AssetManager assetManager = null;
        try {
            assetManager = AssetManager.class.newInstance();
            addAssetPath(resPath, assetManager);
            Resources resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
            int id = 0;
            // Same country-suffix-then-plain lookup as getThemeImage, but the image is returned
            // without any cropping.
            if (isSystemTheme(resPath) && !TextUtils.isEmpty(UiEngineConstants.COUNTRY_CODE)) {
                id = resources.getIdentifier(imgName + "_"
                        + UiEngineConstants.COUNTRY_CODE.toLowerCase(), "drawable", pkgName);
            }
            if (id == 0) {
                id = resources.getIdentifier(imgName, "drawable", pkgName);
            }
            if (id == 0) {
                return null;
            }
            return XBitmapUtils.getOriginalImage(resources, id);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getImageBitmap: e = " + e);
        } finally {
            if (assetManager != null) {
                assetManager.close();
            }
        }
        return null;
    }

    public static InputStream getImageInputStream(Context context, String imgName, String resPath, String pkgName) {
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            addAssetPath(resPath, assetManager);
            Resources resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
            int id = 0;
            if (isSystemTheme(resPath) && !TextUtils.isEmpty(UiEngineConstants.COUNTRY_CODE)) {
                id = resources.getIdentifier(imgName + "_"
                        + UiEngineConstants.COUNTRY_CODE.toLowerCase(), "drawable", pkgName);
            }
            if (id == 0) {
                id = resources.getIdentifier(imgName, "drawable", pkgName);
            }
            if (id == 0) {
                return null;
            }
            // The caller owns the returned stream and must close it.
            return resources.openRawResource(id);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getImageInputStream: e = " + e);
        }
        return null;
    }

    public static String getProductThemeRootPath() {
        if (UiEngineConstants.PRODUCT_THEME_ROOT_PATH == null) {
            String filePath = null;
            // Order of roots: the "theme" folder under the partition named by this property, then
            // product/theme, then system/theme. For example, a property value "/my_product" gives
            // "/my_product/theme".
            String themePartition = SystemProperties.get("ro.product.theme_tran_partition");
            if (UiEngineFileUtil.isFileExist(themePartition)) {
                filePath = themePartition.trim() + File.separator + "theme";
            }
            // When none of the roots exist, nothing is cached and null is returned, so the next
            // call searches again.
            if (!UiEngineFileUtil.isFileExist(filePath)) {
                if (UiEngineFileUtil.isFileExist("product/theme")) {
                    filePath = "product/theme";
                    UiEngineConstants.PRODUCT_THEME_ROOT_PATH = filePath;
                } else if (UiEngineFileUtil.isFileExist("system/theme")) {
                    filePath = "system/theme";
                    UiEngineConstants.PRODUCT_THEME_ROOT_PATH = filePath;
                }
            } else {
                UiEngineConstants.PRODUCT_THEME_ROOT_PATH = filePath;
            }
        }

        ThemeLog.d(TAG, "getProductThemeRootPath: PRODUCT_THEME_ROOT_PATH =" + UiEngineConstants.PRODUCT_THEME_ROOT_PATH);
        return UiEngineConstants.PRODUCT_THEME_ROOT_PATH;
    }

    public static void initUserCountryCode() {
        // Only filled while empty: first from the OOBE country property, then from the
        // Settings.Global "current_set" value. Once set, it is never re-read.
        if (TextUtils.isEmpty(UiEngineConstants.COUNTRY_CODE)) {
            UiEngineConstants.COUNTRY_CODE = SystemProperties.get("persist.sys.oobe_country");
            if (TextUtils.isEmpty(UiEngineConstants.COUNTRY_CODE)
                    && SystemThemeManager.getInstance().getsContext() != null) {
                try {
                    UiEngineConstants.COUNTRY_CODE = Settings.Global.getString(SystemThemeManager.getInstance().getsContext().getContentResolver(), "current_set");
                } catch (Throwable e) {
                    ThemeLog.d(TAG, "initUserCountryCode: get current_set error =" + e);
                }
            }
        }
        ThemeLog.d(TAG, "COUNTRY_CODE =" + UiEngineConstants.COUNTRY_CODE);
    }

    public static void initWhiteListApp() {
        if (mInitWhiteList) {
            return;
        }
        sWhiteListApp.clear();
        String filePath = getIconWhiteListPath();
        ThemeLog.d(TAG, "initWhiteListApp: white list filePath  = " + filePath);
        if (!TextUtils.isEmpty(filePath)) {
            File url = new File(filePath);
            if (url.isFile() && url.exists()) {
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;
                try {
                    inputStreamReader = new InputStreamReader(
                            Files.newInputStream(url.toPath()));
                    bufferedReader = new BufferedReader(inputStreamReader);
                    String lineStr = null;
                    while ((lineStr = bufferedReader.readLine()) != null) {
                        ThemeLog.d(TAG, "initWhiteListApp: white list lineTxt  = " + lineStr);
                        // A line of only spaces passes this check and is stored as "" after
                        // trimming.
                        if (!TextUtils.isEmpty(lineStr)) {
                            sWhiteListApp.add(lineStr.trim());
                        }
                    }
                } catch (Exception e) {
                    ThemeLog.d(TAG, "initWhiteListApp: white list read error = " + e);
                } finally {
                    // Both readers are closed even if opening or reading failed partway.
                    UiEngineFileUtil.close(inputStreamReader);
                    UiEngineFileUtil.close(bufferedReader);
                }
            }
        }
        mInitWhiteList = true;
    }

    public static boolean isSystemTheme(String resPath) {
        String productPath = getProductThemeRootPath();
        ThemeLog.d(TAG, "isSystemTheme: path = " + resPath + ", productPath = " + productPath);
        // This is a substring test, not a prefix test. For example, "/product/theme/default.apk"
        // matches root "product/theme"; an empty or null root always gives false.
        return !TextUtils.isEmpty(resPath) && !TextUtils.isEmpty(productPath) && resPath.contains(productPath);
    }

    public static boolean isWhiteListApp(ComponentName cn) {
        boolean whiteListApp = false;
        // Only the package name is compared. The class part of cn is ignored, and an empty list
        // means every app is rejected.
        if (!sWhiteListApp.isEmpty() && cn != null) {
            String packageName = cn.getPackageName();
            if (!TextUtils.isEmpty(packageName) && sWhiteListApp.contains(packageName)) {
                whiteListApp = true;
            }
        }
        return whiteListApp;
    }

}
