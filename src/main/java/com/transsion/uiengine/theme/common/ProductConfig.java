/*
 * Picks brand-specific package names, file paths, resource ids and feature flags from the OS
 * version system property. getOsVersion reads and caches the version string, and the three brand
 * predicates test it by substring. Each plain selector asks the predicates in a fixed order and
 * returns the first matching brand's constant. The three resource helpers instead start from the
 * first brand's resource and replace it when a later predicate matches, so their precedence
 * differs from the plain selectors.
 */
package com.transsion.uiengine.theme.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.transsion.uiengine.R;
import com.transsion.uiengine.theme.utils.ThemeLog;

public class ProductConfig {

    private static final String TAG = "ProductConfig";

    private static final String LAUNCHER_PACKAGE_HIOS = "com.transsion.hilauncher";
    private static final String LAUNCHER_PACKAGE_UPGRADE_HIOS = "com.transsion.hilauncher.upgrade";
    private static final String LAUNCHER_PACKAGE_XOS = "com.transsion.XOSLauncher";
    private static final String LAUNCHER_PACKAGE_UPGRADE_XOS = "com.transsion.XOSLauncher.upgrade";

    private static final String LAUNCHER_PACKAGE_ITEL = "com.transsion.itel.launcher";

    /**
     * Property key read by getLauncherPkgName; only the exact value OFFLINE_LAUNCHER_SUPPORT
     * selects an upgrade launcher package.
     */
    public static final String KEY_OFFLINE_LAUNCHER_SUPPORT = "ro.offline_launcher_support";
    public static final String OFFLINE_LAUNCHER_SUPPORT = "1";

    private static final boolean SUPPORT_CALENDAR_WEEK_HIOS = true;
    private static final boolean SUPPORT_CALENDAR_WEEK_XOS = false;
    private static final boolean SUPPORT_CALENDAR_WEEK_ITEL = false;

    /**
     * Built when the class initializes, from the private launcher package constants. It always
     * uses the non-upgrade package, whatever the offline-launcher property says.
     */
    public static final String THEME_CONTENT_URI_HIOS = "content://" + LAUNCHER_PACKAGE_HIOS
            + ".ThemesUsingProvider/theme";
    public static final String THEME_CONTENT_URI_XOS = "content://" + LAUNCHER_PACKAGE_XOS
            + ".ThemesUsingProvider/theme";

    public static final String THEME_CONTENT_URI_ITEL = "content://" + LAUNCHER_PACKAGE_ITEL
            + ".ThemesUsingProvider/theme";

    private static final String SYS_RES_PACKAGE_NAME_HIOS = "com.hilauncherconfig";
    private static final String SYS_RES_PACKAGE_NAME_XOS = "com.infinix";

    private static final String SYS_RES_PACKAGE_NAME_ITEL = "com.itel";

    private static final String SYSTEM_THEME_CONFIG_PATH_HIOS = "tecno_system_theme_cfg.xml";
    private static final String SYSTEM_THEME_CONFIG_PATH_XOS = "system_theme_cfg.xml";
    public static final String SYSTEM_THEME_CONFIG_PATH_ITEL = "itel_system_theme_cfg.xml";

    private static final String DEFAULT_PROJECT_THEME_PATH_HIOS = "PartyTheme/PartyTheme.apk";
    private static final String DEFAULT_PROJECT_THEME_PATH_XOS = "Xtheme/Xtheme.apk";
    public static final String DEFAULT_PROJECT_THEME_PATH_ITEL = "ItelTheme/ItelTheme.apk";

    private static final String DEFAULT_THEME_ASSERT_PATH_HIOS = "PartyTheme.apk";
    private static final String DEFAULT_THEME_ASSERT_PATH_XOS = "theme/Xtheme.apk";
    public static final String DEFAULT_THEME_ASSERT_PATH_ITEL = "theme/Xtheme.apk";

    private static final String DEFAULT_THEME_NAME_HIOS = "com.theme.partytheme";
    private static final String DEFAULT_THEME_NAME_XOS = "com.theme.xtheme";
    public static final String DEFAULT_THEME_NAME_ITEL = "com.theme.itel.theme";

    private static final String DEFAULT_THEME_FILE_NAME_HIOS = "PartyTheme.apk";
    private static final String DEFAULT_THEME_FILE_NAME_XOS = "Xtheme.apk";
    public static final String DEFAULT_THEME_FILE_NAME_ITEL = "ItelTheme.apk";

    private static final String DYNAMIC_WP_ANIM_HIOS = "hios_dynamic_icons_wallpaper";
    private static final String DYNAMIC_WP_ANIM_XOS = "xos_dynamic_icons_wallpaper";
    public static final String DYNAMIC_WP_ANIM_ITEL = "itel_dynamic_icons_wallpaper";

    /**
     * Cached version string. Only a non-empty value sticks, so while both properties are empty
     * each call reads them again.
     */
    private static String mOsVersion;

    /**
     * An empty version counts as every brand, so with no version property this predicate and the
     * two below all return true. Matching uses only the exact upper-case or lower-case spelling,
     * so brand text in mixed case matches neither.
     */
    public static boolean isHiOS() {
        String version = getOsVersion();
        return TextUtils.isEmpty(version)
                || version.contains(UiEngineConstants.HIOS_BRAND) || version.contains(UiEngineConstants.HIOS_BRAND_LOW_CASE);
    }

    public static boolean isXOS() {
        String version = getOsVersion();
        return TextUtils.isEmpty(version)
                || version.contains(UiEngineConstants.XOS_BRAND) || version.contains(UiEngineConstants.XOS_BRAND_LOW_CASE);
    }

    public static boolean isItel() {
        String version = getOsVersion();
        return TextUtils.isEmpty(version)
                || version.contains(UiEngineConstants.ITEL_BRAND) || version.contains(UiEngineConstants.ITEL_BRAND_LOW_CASE);
    }

    /**
     * An empty version satisfies isHiOS first. So the else branch here, and in the selectors
     * below, runs only for a non-empty version that names none of the brands, and it then falls
     * back to the first brand's value.
     */
    public static boolean isSupportCalendarWeek() {
        if (isHiOS()) {
            return SUPPORT_CALENDAR_WEEK_HIOS;
        } else if (isXOS()) {
            return SUPPORT_CALENDAR_WEEK_XOS;
        } else if (isItel()) {
            return SUPPORT_CALENDAR_WEEK_ITEL;
        } else {
            ThemeLog.e(TAG, "isSupportCalendarWeek: unknown version = " + getOsVersion());
            return SUPPORT_CALENDAR_WEEK_HIOS;
        }
    }

    public static String getLauncherPkgName() {
        if (isHiOS()) {
            // The upgrade package is chosen only when the offline-launcher property equals "1"
            // exactly. For example, "1" yields the upgrade name, while "0" or an empty value
            // yields the normal one.
            if (OFFLINE_LAUNCHER_SUPPORT.equals(SystemProperties.get(KEY_OFFLINE_LAUNCHER_SUPPORT))) {
                return LAUNCHER_PACKAGE_UPGRADE_HIOS;
            }
            return LAUNCHER_PACKAGE_HIOS;
        } else if (isXOS()) {
            if (OFFLINE_LAUNCHER_SUPPORT.equals(SystemProperties.get(KEY_OFFLINE_LAUNCHER_SUPPORT))) {
                return LAUNCHER_PACKAGE_UPGRADE_XOS;
            }
            return LAUNCHER_PACKAGE_XOS;
        } else if (isItel()) {
            // This brand has no upgrade variant, so the offline property is not read on this
            // branch.
            return LAUNCHER_PACKAGE_ITEL;
        } else {
            // Unlike the other selectors, an unknown brand gives an empty string rather than the
            // first brand's value. UiEngineConstants builds its provider authority from this
            // result.
            return "";
        }
    }

    public static String getSysResPackageName() {
        if (isHiOS()) {
            return SYS_RES_PACKAGE_NAME_HIOS;
        } else if (isXOS()) {
            return SYS_RES_PACKAGE_NAME_XOS;
        } else if (isItel()) {
            return SYS_RES_PACKAGE_NAME_ITEL;
        } else {
            ThemeLog.e(TAG, "getSysResPackageName: unknown version = " + getOsVersion());
            return SYS_RES_PACKAGE_NAME_HIOS;
        }
    }

    public static String getSystemThemeConfigPath() {
        if (isHiOS()) {
            return SYSTEM_THEME_CONFIG_PATH_HIOS;
        } else if (isXOS()) {
            return SYSTEM_THEME_CONFIG_PATH_XOS;
        } else if (isItel()) {
            return SYSTEM_THEME_CONFIG_PATH_ITEL;
        } else {
            ThemeLog.e(TAG, "getSystemThemeConfigPath: unknown version = " + getOsVersion());
            return SYSTEM_THEME_CONFIG_PATH_HIOS;
        }
    }

    public static String getDefaultThemePath() {
        if (isHiOS()) {
            return DEFAULT_PROJECT_THEME_PATH_HIOS;
        } else if (isXOS()) {
            return DEFAULT_PROJECT_THEME_PATH_XOS;
        } else if (isItel()) {
            return DEFAULT_PROJECT_THEME_PATH_ITEL;
        } else {
            ThemeLog.e(TAG, "getDefaultThemePath: unknown version = " + getOsVersion());
            return DEFAULT_PROJECT_THEME_PATH_HIOS;
        }
    }

    public static String getDefaultThemeAssertPath() {
        if (isHiOS()) {
            return DEFAULT_THEME_ASSERT_PATH_HIOS;
        } else if (isXOS()) {
            return DEFAULT_THEME_ASSERT_PATH_XOS;
        } else if (isItel()) {
            return DEFAULT_THEME_ASSERT_PATH_ITEL;
        } else {
            ThemeLog.e(TAG, "getDefaultThemeAssertPath: unknown version = " + getOsVersion());
            return DEFAULT_THEME_ASSERT_PATH_HIOS;
        }
    }

    public static String getDefaultThemeName() {
        if (isHiOS()) {
            return DEFAULT_THEME_NAME_HIOS;
        } else if (isXOS()) {
            return DEFAULT_THEME_NAME_XOS;
        } else if (isItel()) {
            return DEFAULT_THEME_NAME_ITEL;
        } else {
            ThemeLog.e(TAG, "getDefaultThemeName: unknown version = " + getOsVersion());
            return DEFAULT_THEME_NAME_HIOS;
        }
    }

    public static String getDefaultThemeFileName() {
        if (isHiOS()) {
            return DEFAULT_THEME_FILE_NAME_HIOS;
        } else if (isXOS()) {
            return DEFAULT_THEME_FILE_NAME_XOS;
        } else if (isItel()) {
            return DEFAULT_THEME_FILE_NAME_ITEL;
        } else {
            ThemeLog.e(TAG, "getDefaultThemeFileName: unknown version = " + getOsVersion());
            return DEFAULT_THEME_FILE_NAME_HIOS;
        }
    }

    public static String getDynamicWpAnim() {
        if (isHiOS()) {
            return DYNAMIC_WP_ANIM_HIOS;
        } else if (isXOS()) {
            return DYNAMIC_WP_ANIM_XOS;
        } else if (isItel()) {
            return DYNAMIC_WP_ANIM_ITEL;
        } else {
            ThemeLog.e(TAG, "getDynamicWpAnim: unknown version = " + getOsVersion());
            return DYNAMIC_WP_ANIM_HIOS;
        }
    }

    /**
     * The 6X key is read first and the 7X key only if it is empty, so when both are set the 6X
     * value wins.
     */
    private static String getOsVersion() {
        if (TextUtils.isEmpty(mOsVersion)) {
            mOsVersion = SystemProperties.get(UiEngineConstants.OS_VERSION_6X_KEY);
        }
        if (TextUtils.isEmpty(mOsVersion)) {
            mOsVersion = SystemProperties.get(UiEngineConstants.OS_VERSION_7X_KEY);
        }
        return mOsVersion;
    }

    public static String getProductThemePath(Context context, String pathPrefix, String defaultPath) {
        if (context == null) {
            ThemeLog.d(TAG, "getProductThemePath: context is null");
            return null;
        }
        // The first brand's string is always formatted first and then replaced. With an empty
        // version, where isXOS is also true, this returns the second brand's path, not the first
        // brand's as the plain selectors do.
        int resId = R.string.product_theme_path_hios;
        // The three format arguments are passed in order, with defaultPath twice; the string
        // resource decides which placeholders consume them.
        String result = context.getResources().getString(resId, pathPrefix, defaultPath, defaultPath);
        if (isXOS()) {
            resId = R.string.product_theme_path_xos;
            result = context.getResources().getString(resId, pathPrefix, defaultPath, defaultPath);
        } else if (isItel()) {
            resId = R.string.product_theme_path_itel;
            result = context.getResources().getString(resId, pathPrefix, defaultPath, defaultPath);
        }
        return result;
    }

    public static String getProductThemeConfigPath(Context context, String pathPrefix, String defaultPath) {
        if (context == null) {
            ThemeLog.d(TAG, "getProductThemeConfigPath: context is null");
            return null;
        }
        // Follows the same replace-if-matched order as getProductThemePath, with two format
        // arguments.
        int resId = R.string.product_theme_config_path_hios;
        String result = context.getResources().getString(resId, pathPrefix, defaultPath);
        if (isXOS()) {
            resId = R.string.product_theme_config_path_xos;
            result = context.getResources().getString(resId, pathPrefix, defaultPath);
        } else if (isItel()) {
            resId = R.string.product_theme_config_path_itel;
            result = context.getResources().getString(resId, pathPrefix, defaultPath);
        }
        return result;
    }

    public static TypedArray getProductTypeArray(Context context) {
        if (context == null) {
            ThemeLog.d(TAG, "getProductTypeArray: context is null");
            return null;
        }
        int resId = R.array.default_theme_info_hios;
        // Each TypedArray obtained here must be recycled. The first one is recycled before a
        // replacement is obtained, and the returned array belongs to the caller, who must recycle
        // it after reading.
        TypedArray defaultThemeInfo = context.getResources().obtainTypedArray(resId);
        // The same empty-version precedence as in getProductThemePath applies here.
        if (isXOS()) {
            defaultThemeInfo.recycle();
            resId = R.array.default_theme_info_xos;
            defaultThemeInfo = context.getResources().obtainTypedArray(resId);
        } else if (isItel()) {
            defaultThemeInfo.recycle();
            resId = R.array.default_theme_info_itel;
            defaultThemeInfo = context.getResources().obtainTypedArray(resId);
        }
        return defaultThemeInfo;
    }

}
