/*
 * Holds the bundle keys, provider method names and URIs shared by the theme code, plus static
 * fields for brand markers and runtime paths. Most entries are compile-time constants.
 * LAUNCHER_APK_URI instead calls ProductConfig while this class initializes, so its authority is
 * fixed from the system properties as read at that moment, for the rest of the process.
 */
package com.transsion.uiengine.theme.common;

public class UiEngineConstants {

    public static final String LOG_TAG = "OsTheme-";

    public static final String CALL_PACKAGE_NAME = "call_package_name";
    public static final String USING_PACKAGE_NAME = "using_package_name";

    public static final String LOGO_FILE_NAME = "theme_log.webp";

    /**
     * SystemThemeManager tests theme URIs for this substring to classify them as easy-DIY themes.
     */
    public static final String EASY_DIY_FILE_FOLDER_NAME = ".EasyDIY";
    public static final String DIY_THEME_PATH = "DIY";//Local bring custom theme path
    public static final String CUSTOM_PRODUCT_THEME_PATH = "product/theme"; //fixed path
    public static final String CUSTOM_SYSTEM_THEME_PATH = "system/theme";  //fixed path
    /**
     * ProductConfig reads this key first and falls back to OS_VERSION_7X_KEY only when it is
     * empty.
     */
    public static final String OS_VERSION_6X_KEY = "ro.os_product.version";
    public static final String OS_VERSION_7X_KEY = "ro.tranos.version";

    public static final String THEME_FILE_FOLDER = "Theme";//fixed folder name
    public static final String THEME_APK_PACKAGE_NAME = "com.transsion.theme";
    public static final String THEME_APK_URI = "content://com.transsion.theme.ThemeContentProvider";
    public static final String LAUNCHER_APK_URI = "content://" + ProductConfig.getLauncherPkgName()
            + ".SystemThemeContentProvider";
    public static final String PARAMS_THEME_URIS = "theme_uris";
    public static final String METHOD_NAME_GET_CURRENT_USING_THEME = "method_get_using_theme";
    /**
     * Keys read from the bundle returned by the provider's METHOD_NAME_GET_CURRENT_USING_THEME
     * call.
     */
    public static final String PARAMS_THEME_ID = "theme_id";
    public static final String PARAMS_THEME_PATH = "theme_path";
    public static final String PARAMS_THEME_TYPE = "theme_type";
    public static final String PARAMS_THEME_CUSTOM_DIY = "theme_custom_diy";
    public static final String PARAMS_THEME_PACKAGE_NAME = "theme_package_name";
    public static final String PARAMS_THEME_URI = "theme_uri";
    public static final String METHOD_GET_DOWNLOAD_THEME = "method_get_download_theme";
    public static final String METHOD_GET_DOWNLOAD_DIY_THEME = "method_get_download_diy_theme";
    public static final String METHOD_GET_EASY_DIY_THEME = "method_get_easy_diy_theme";

    /**
     * All are fixed to true, so any branch guarded by them is resolved at compile time.
     */
    public static final boolean ATLEAST_T = true;
    public static final boolean ATLEAST_S = true;
    public static final boolean ATLEAST_R = true;
    public static final boolean ATLEAST_Q = true;
    public static final boolean ATLEAST_P = true;
    public static final boolean ATLEAST_O = true;

    /**
     * The default system theme that is called when the system theme cannot be obtained
     */
    public static String DEFAULT_SYSTEM_THEME_PATH;
    /**
     * These fields have no initializer, so they read null until assigned.
     */
    public static String COUNTRY_CODE;

    public static String PRODUCT_THEME_ROOT_PATH;

    /**
     * Backup directory path
     */
    public static String sBackUpDiyPath;
    public static String sBackUpEasyDiyPath;
    public static String sBackUpThemeLoadPath;

    /**
     * Not final, so these are not compile-time constants. ProductConfig reads their current values
     * on each brand check, and reassigning them changes brand detection.
     */
    public static String HIOS_BRAND_LOW_CASE = "hios";
    public static String HIOS_BRAND = "HIOS";

    public static String XOS_BRAND_LOW_CASE = "xos";
    public static String XOS_BRAND = "XOS";

    public static String ITEL_BRAND_LOW_CASE = "itel";
    public static String ITEL_BRAND = "ITEL";

}
