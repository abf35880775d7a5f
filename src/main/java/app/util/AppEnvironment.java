/*
 * Static helpers for a theme app: they check the device and ROM through system properties and the
 * OS version string, query packages and archives through the package manager, and report network,
 * storage and screen-density state. They also open settings screens, build error dialogs and keep
 * debug switches in the "theme_config" shared preferences. State is shared through
 * HttpUrlUtils.useTestServer, the AppFlags fields and that preferences file: setters write with
 * apply() and getters read the stored value back. Several methods use ThemeManager.getContext()
 * instead of a passed context. The methods at the end are aliases that delegate to earlier checks.
 */
package app.util;

import adid.DeviceInfoHelper;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.recycler2.SystemPropertiesUtils;
import app.recycler2.ThemeDialog;
import app.resources.StringRes;
import app.resources.ThemeManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class AppEnvironment {

    /**
     * Process-wide switches that default to false and hold whatever value a caller last assigned.
     */
    public static boolean  athenaDebugMode;
    public static boolean  jumpLauncherLocalThemes;


    /**
     * True only when the video-show property reads "1" (a missing property counts as "0"), the
     * smart caller package is installed and enabled, and the current user is an admin.
     * isSmartCallerAbsent is negated, so its "absent" result disqualifies the device.
     */
    public static boolean isVideoShowSupported() {
        boolean result = false;
        boolean isProperties = "1".equals(SystemPropertiesUtils.getPropertyOrDefault("ro.os.videoshow.support", "0"));
        boolean isRemoveSmartCaller = !AppEnvironment.isSmartCallerAbsent(ThemeManager.getContext());
        boolean isAdminUser = ThemeUtilities.isAdminUser(ThemeManager.getContext());
        if (DebugConfig.debugEnabled) {
            Log.d("EnvironmentUtil", "isSupportVideoShow isProperties=" + isProperties + " isRemoveSmartCaller=" + isRemoveSmartCaller + " isAdminUser=" + isAdminUser);
        }
        if (isProperties && isRemoveSmartCaller && isAdminUser) {
            result = true;
        }

        return result;
    }

    /**
     * Makes the same three checks as isVideoShowSupported but against the caller's context, and
     * logs the result every time rather than only in debug builds.
     */
    public static boolean isVideoShowAvailable(Context context){
        boolean isProperties = "1".equals(SystemPropertiesUtils.getPropertyOrDefault("ro.os.videoshow.support", "0"));
        boolean isRemoveSmartCaller = !AppEnvironment.isSmartCallerAbsent(context);
        boolean isAdminUser = ThemeUtilities.isAdminUser(context);
        Log.d("EnvironmentUtil", "isSupportVideoShow isProperties=" + isProperties + " isRemoveSmartCaller=" + isRemoveSmartCaller + " isAdminUser=" + isAdminUser);
        return isProperties && isRemoveSmartCaller && isAdminUser;
    }

    /**
     * True when the package is not installed, or installed but in a disabled state; callers negate
     * it.
     */
    private static boolean isSmartCallerAbsent(Context context) {

        return !AppEnvironment.isPackageInstalled(context, "com.sh.smart.caller") || !AppEnvironment.isPackageEnabled(context, "com.sh.smart.caller");
    }

    public static boolean isRtlLayout()
    {
        // Follows the process default locale, so an Arabic or Hebrew default gives true.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * An empty or null OS version counts as a match, so isXosRom, isHiOs and isItelOs all return
     * true when the version is unknown. Only all-upper or all-lower case substrings match, so
     * "Xos" gives false.
     */
    public static boolean isXosRom() {
        String sysOsVersion = ThemeUtilities.getOsVersion();
        return TextUtils.isEmpty(sysOsVersion) ||  sysOsVersion.contains("XOS") || sysOsVersion.contains("xos");
    }

    public static boolean isHiOs() {
        String sysOsVersion = ThemeUtilities.getOsVersion();
        return TextUtils.isEmpty(sysOsVersion) || sysOsVersion.contains("HIOS") || sysOsVersion.contains("hios");
    }

    public static boolean isItelOs() {
        String sysOsVersion = ThemeUtilities.getOsVersion();
        return TextUtils.isEmpty(sysOsVersion) || sysOsVersion.contains("ITEL") || sysOsVersion.contains("itel");
    }

    /**
     * The OK text sits on the negative button, and its listener finishes the activity passed in.
     */
    public static void showErrorDialogAndFinish(final Activity activity) {

        new ThemeDialog.Builder(activity)
                .setTitle(StringRes.errorDialogTitle)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setMessageRes(StringRes.errorDialogMessage).create();
    }

    /**
     * Same title and message, but the OK button has no listener, so the activity keeps running.
     */
    public static void showErrorDialog(final Activity activity) {

        new ThemeDialog.Builder(activity)
                .setTitle(StringRes.errorDialogTitle)
                .setNegativeButton(android.R.string.ok, null)
                .setMessageRes(StringRes.errorDialogMessage).create();
    }

    /**
     * Updates the in-memory flag immediately, while the stored value is written asynchronously by
     * apply(). isDebugTestEnv reads the stored value, not HttpUrlUtils.useTestServer.
     */
    public static void setDebugTestEnv(boolean test) {
        HttpUrlUtils.useTestServer = test;
        ThemeManager.getContext().getSharedPreferences("theme_config",
                Context.MODE_PRIVATE).edit().putBoolean("debug_test_env", test).apply();
    }

    /**
     * The flag is written with apply(), and isDebugPanelMode reads it back from the same file and
     * key.
     */
    public static void setDebugPanelMode(boolean test) {
        ThemeManager.getContext().getSharedPreferences("theme_config",
                Context.MODE_PRIVATE).edit().putBoolean("debug_panel_mode", test).apply();

    }

    /**
     * Maps display density to a two-level code: density 3.0 gives 1, 2.75 gives 0. A null context
     * also gives 0.
     */
    public static int getDensityLevel(Context context) {

        int result = 0;
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            if (DebugConfig.debugEnabled) {
                Log.d("EnvironmentUtil", "scale =" + scale);
            }
            if (scale >= 3) {
                result = 1;
            } else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * True only when some activity resolves the bare action as a default match; any exception from
     * the lookup gives false.
     */
    public static boolean canResolveAction(Context mContext, String action) {
        boolean flag = false;
        try {
            Intent intent = new Intent(action);
            ResolveInfo rinfo = ThemeUtilities.getAppPackageManager(mContext).resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (rinfo != null) {
                flag = true;
            }
        } catch (Exception e) {

        }
        return flag;
    }

    /**
     * Relies on getPackageInfo returning null for an empty name, a null context or any lookup
     * failure.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null ? true : false;
    }

    /**
     * When the archive is missing or cannot be parsed, the fixed fallback package name is returned
     * instead of null.
     */
    public static String getArchivePackageName(Context context, String path) {
        PackageInfo appInfo = getArchivePackageInfo(context, path);
        return appInfo != null ? appInfo.packageName : "com.xostheme.ziptheme";
    }

    /**
     * Default and enabled states both count as enabled; the three disabled states give false, and
     * any exception, such as an unknown package, also gives false.
     */
    private static boolean isPackageEnabled(Context context, String packageName) {
        boolean flag = false;
        try {
            int state = ThemeUtilities.getAppPackageManager(context).getApplicationEnabledSetting(packageName);
            flag = state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                    state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                    state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (Exception ex) {
        }
        return flag;
    }

    /**
     * Ceiling division for positive x: 7 and 2 give 3, 6 and 2 give 3. Any y of 0 or less returns
     * 0. For negative x the remainder is never positive, so -7 and 2 give -3.
     */
    public static int divideRoundUp(int x, int y) {
        int result = 0;
        if (y > 0) {
            result = x / y;
            if (x % y > 0) {
                result++;
            }
        }
        return result;
    }

    /**
     * Reads the stored value, defaulting to false when the key was never written.
     */
    public static boolean isDebugTestEnv() {
        return ThemeManager.getContext().getSharedPreferences("theme_config",
                Context.MODE_PRIVATE).getBoolean("debug_test_env", false);
    }

    /**
     * Caches the subscriber id in AppFlags.imsi. An empty result is cached too, but it
     * fails the empty check, so the lookup runs again on the next call. A SecurityException gives
     * ""; other exceptions propagate.
     */
    public static String getImsi() {
        if (!TextUtils.isEmpty(AppFlags.imsi)) {
            if (DebugConfig.debugEnabled) {
                Log.d("EnvironmentUtil", "getIMSI >> =" + AppFlags.imsi);
            }
            return AppFlags.imsi;
        }
        try {
            String name = DeviceInfoHelper.getSubscriberId();
            AppFlags.imsi = name;
            if (!TextUtils.isEmpty(name)) {
                if (DebugConfig.debugEnabled) {
                    Log.d("EnvironmentUtil", "getIMSI >>>> =" + name);
                }
                return name;
            }
        } catch (SecurityException e) {
            Log.e("EnvironmentUtil", "getIMSI: e = " + e);
        }

        return "";
    }

    /**
     * Queries the service through the application context. A null context, a null service or any
     * exception gives null, which callers treat as "not connected".
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        NetworkInfo info = null;
        try {
            Context appContext = context.getApplicationContext();
            ConnectivityManager cm = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.d("EnvironmentUtil", "getNetworkInfo error=" + e);
            }
        }
        return info;
    }

    /**
     * Returns null for a null context or a path that does not exist. The flag value is passed to
     * getPackageArchiveInfo unchanged, and any exception is turned into null.
     */
    public static PackageInfo getArchivePackageInfo(Context context, String path) {

        PackageInfo sPkgInfo = null;
        if (context == null || !FileUtil.isPathExisting(path)) {
            return null;
        }
        try {
            sPkgInfo = ThemeUtilities.getAppPackageManager(context).getPackageArchiveInfo(path, 0x5);
        } catch (Exception e) {
            sPkgInfo = null;
            if (DebugConfig.debugEnabled) {
                Log.d("EnvironmentUtil", "getPackageInfoWithPath: e = " + e);
            }
        }
        return sPkgInfo;
    }

    /**
     * Any exception, including the not-found case, becomes null, so callers never need a try
     * block.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) return null;
        try {
            return ThemeUtilities.getAppPackageManager(context).getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Reads the platform's own dimension by name. If the name does not resolve, the id is 0 and
     * getDimensionPixelSize throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight() {
        Resources localResources = Resources.getSystem();
        int id = localResources.getIdentifier("status_bar_height", "dimen", "android");
        return localResources.getDimensionPixelSize(id);
    }



    /**
     * The path argument is used as a package name. The result is "" when the package is not
     * installed, and it may be null if the package declares no versionName.
     */
    public static String getPackageVersionName(Context context, String path) {

        String version = "";
        PackageInfo infor = getPackageInfo(context, path);
        if (infor != null) {
            version = infor.versionName;
        }
        return version;
    }

    /**
     * If starting the first intent throws, it retries with a package: data URI. An exception from
     * the second attempt propagates to the caller.
     */
    public static void openAllFilesAccessSettings(Context packageContext) {
        // First try to open preferences screen for our package
        try {
            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
            intent.putExtra("packagename", packageContext.getPackageName());
            packageContext.startActivity(intent);
        } catch (Exception ex) {
            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
            intent.setData(Uri.fromParts("package", packageContext.getPackageName(), null));
            packageContext.startActivity(intent);
        }
    }

    /**
     * Falls back to the standard app-details screen, addressed by a package: URI, when the first
     * intent cannot be started.
     */
    public static void openAppPermissionSettings(Context packageContext) {
        // First try to open preferences screen for our package
        try {
            Intent intent = new Intent("com.android.setting.ACTION_GET_PERMISSION_DETAILS");
            intent.putExtra("packagename", packageContext.getPackageName());
            packageContext.startActivity(intent);
        } catch (Exception ex) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageContext.getPackageName(), null));
            packageContext.startActivity(intent);
        }
    }

    /**
     * Runs its body once: AppFlags.configFlagsInitialized is set before anything else, so a failure in a
     * later step does not cause a rerun.
     */
    public static void initConfigFlags() {
        if (!AppFlags.configFlagsInitialized) {
            AppFlags.configFlagsInitialized = true;
            String os_switch_lockscreen_support = SystemPropertiesUtils.getProperty("ro.os_switch_lockscreen_support");
            AppFlags.lockscreenSwitchSupported = os_switch_lockscreen_support.equals("1");
            ThemeUtilities.initCountryCode();
            AppFlags.videoShowSupported = "1".equals(SystemPropertiesUtils.getPropertyOrDefault("ro.os.videoshow.support", "0"))
                    && !AppEnvironment.isSmartCallerAbsent(ThemeManager.getContext())
                    && ThemeUtilities.isAdminUser(ThemeManager.getContext());
            AppFlags.zkWallpaperSupported = "1".equals(SystemPropertiesUtils.getPropertyOrDefault("ro.os_zk_wallpaper_support", "0"));
        }
    }

    /**
     * Returns false with no network or a network that is not connected; otherwise true only for
     * the mobile type, so Wi-Fi gives false.
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo networkInfo = AppEnvironment.getActiveNetworkInfo(context);
        return (networkInfo == null || !networkInfo.isConnected()) ? false : networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Returns a boxed Boolean read from preferences, false when the key is absent.
     */
    public static Boolean isDebugPanelMode() {
        return ThemeManager.getContext().getSharedPreferences("theme_config",
                Context.MODE_PRIVATE).getBoolean("debug_panel_mode", false);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = AppEnvironment.getActiveNetworkInfo(context);
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Returns true when the given year-month-day is at most three whole days before now. Future
     * dates give a negative interval and also return true. A null or empty string, fewer than
     * three parts, or a non-numeric part returns false.
     */
    public static boolean isNewResource(String time) {

        //时间格式为：2019-12-2
        if (DebugConfig.debugEnabled) {
            Log.d("EnvironmentUtil", "time =" + time);
        }
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        Calendar curCalendar = Calendar.getInstance();
        Date curDate = new Date();
        curCalendar.setTime(curDate);
        long curTimeInMillis = curCalendar.getTimeInMillis();

        // Parts beyond the third are ignored.
        String[] arr = time.split("\\-");
        if (arr == null || arr.length < 3) {
            return false;
        }
        String yearStr = arr[0];
        String monthStr = arr[1];
        String dayStr = arr[2];
        try {
            // Calendar months are zero-based, hence the minus one. The calendar keeps the current
            // time of day, so the difference is a multiple of whole days. Calendar is lenient by
            // default, so out-of-range values roll over instead of throwing.
            curCalendar.set(Integer.parseInt(yearStr), Integer.parseInt(monthStr) - 1, Integer.parseInt(dayStr));
            long timeInMillisFR = curCalendar.getTimeInMillis();
            long intervalMilli = curTimeInMillis - timeInMillisFR;
            // Integer division truncates: 3 days and 23 hours gives 3, which still counts as new.
            long intervalDays = intervalMilli / (24 * 60 * 60 * 1000);
            if (DebugConfig.debugEnabled) {
                Log.d("EnvironmentUtil", "intervalDays =" + intervalDays);
            }
            if (intervalDays <= 3) {
                return true;
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("EnvironmentUtil", "isNewResource error =" + e);
            }
        }
        return false;
    }

    /**
     * Defaults to true, so if the storage path cannot be read the check passes.
     */
    public static boolean hasEnoughStorage() {
        boolean flag = true;
        try {
            String dir = FileUtil.getExternalStoragePath();
            StatFs sf = new StatFs(dir);
            int blockSize = sf.getBlockSize();
            int blockCount = sf.getAvailableBlocks();
            // Block size is cut to whole kilobytes before multiplying: 4096-byte blocks give 4 KB
            // each, and 25600 free blocks give 102400 KB.
            long availableSize = blockCount * (blockSize / 1024);
            float size = availableSize * 1f / 1024;
            if (DebugConfig.debugEnabled) {
                Log.d("EnvironmentUtil", "size =" + size);
            }
            // Continuing the example, 102400 KB divided by 1024 is 100 MB, which meets the 100 MB
            // threshold and returns true.
            flag = size >= 100;
        } catch (Exception e) {

        }
        return flag;

    }

    /**
     * The names the theme screens use for the checks above: enough storage makes the environment
     * ready; a mobile-data connection asks before downloading; screen type 1 (FHD) is density
     * level 1.
     */
    public static boolean isEnvironmentReady() {
        return hasEnoughStorage();
    }

    public static boolean canDownload() {
        return hasEnoughStorage();
    }

    /**
     * Both dialog aliases use the plain error dialog, whose OK button leaves the activity open.
     */
    public static void showEnvironmentDialog(Activity activity) {
        showErrorDialog(activity);
    }

    public static void showEnvironmentTip(Activity activity) {
        showErrorDialog(activity);
    }

    /**
     * isMobileData and shouldConfirmDownload always return the same value as isMobileConnected.
     */
    public static boolean isMobileData(Context context) {
        return isMobileConnected(context);
    }

    public static boolean shouldConfirmDownload(Context context) {
        return isMobileConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isRtl() {
        return isRtlLayout();
    }

    public static int getScreenType(Context context) {
        return getDensityLevel(context);
    }

}
