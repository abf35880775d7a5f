/*
 * Process-wide flags and paths kept as static fields of an abstract holder that is never
 * instantiated. The final booleans and state codes are fixed when the class loads. Some of them
 * come from the running API level or the OS version string. The two agreement URL templates also
 * pick their host from HttpUrlUtils.useTestServer at that moment. The non-final fields are shared
 * mutable state that other classes write and read directly. They start as null or false unless
 * given a default here, and nothing in this class orders or guards those writes.
 */
package app.util;

import android.os.Build;

public abstract class AppFlags {
    /**
     * Compile-time constants: javac inlines them into the classes that read them, so a changed
     * value takes effect only after those classes are rebuilt.
     */
    public static final boolean enableFeatureL = true;
    public static final boolean enableFeatureM = true;
    public static final boolean enableFeatureN = true;
    public static final boolean enableFeatureO = true;
    public static final boolean enableFeatureP = true;
    public static final boolean enableFeatureQ = true;
    public static final boolean enableFeatureR = Build.VERSION.CODENAME.equals("UpsideDownCake") || true;
    /**
     * Evaluated once at class load, so it keeps that result even if getOsVersion would answer
     * differently later in the process.
     */
    public static final boolean enableFeatureS = "hios14.5.0".equals(ThemeUtilities.getOsVersion());
    public static final boolean enableFeatureT = true;
    public static final boolean enableFeatureU = false;
    public static final boolean enableFeatureV = false;

    public static String easyDiyDir;
    public static String editDir;
    /**
     * Boxed Integers: comparing with an int unboxes them, while == against another Integer object
     * compares references.
     */
    public static final Integer STATE_IDLE    = 0;
    public static final Integer STATE_ACTIVE  = 1;
    public static final Integer STATE_DONE    = 2;
    /**
     * Each template carries one %s for a language code, meant for String.format; the host is
     * chosen once, when the class loads.
     */
    public static final String agreementUrlType1 = HttpUrlUtils.useTestServer ?
            "https://test-launcher.example/launcher-agrement/entry.html?type=1&language=%s" : "https://launcher.example/launcher-agrement/entry.html?type=1&language=%s";
    public static final String agreementUrlType2 = HttpUrlUtils.useTestServer ?
            "https://test-launcher.example/launcher-agrement/entry.html?type=2&language=%s" : "https://launcher.example/launcher-agrement/entry.html?type=2&language=%s";

    public static String wallpaperRootPath;
    public static String themeDir;
    public static String decryptThemeDir;
    public static String deviceVersion;
    /**
     * From here on the fields are plain mutable statics with no synchronization, visible to every
     * thread that touches them.
     */
    public static boolean configFlagsInitialized;
    public static boolean lockscreenSwitchSupported;
    public static boolean zkWallpaperSupported;
    public static boolean videoShowSupported;
    public static boolean isPreview;
    public static boolean splashStarted = false;

    public static String operatorId;
    public static String nvColor;
    public static String productThemeRootPath;
    public static String defaultSystemThemePath;
    public static String imsi;
    public static String countryCode;

    /**
     * Compared against the API level of the device the app runs on, once per process.
     */
    public static final boolean isAtLeastR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    public static final boolean isAtLeastT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    /**
     * WindowMetrics arrived in Android 11, the READ_MEDIA_* permissions in Android 13.
     */
    public static final boolean supportsWindowMetrics = isAtLeastR;
    public static final boolean useMediaPermissions = isAtLeastT;
    /**
     * Where DIY themes are kept; ThemeUtils.getDiyDir sets it on first use.
     */
    public static String diyDir;
    /**
     * Only permissionCheckEnabled starts true; every other switch in this group starts false.
     */
    public static boolean permissionCheckEnabled = true;
    public static boolean skipPermissionCheck = false;
    public static boolean skipStoragePermissions = false;
    public static boolean hideDownloadToast = false;
    public static boolean skipImmersiveSplash = false;
    public static boolean skipJumpOnRestart = false;
    public static boolean foldingScreenEnabled = false;
}
