/*
 * Static helpers for a theme app on Android. They find the on-device theme directories and config
 * files, start the app's screens with intents, and read device traits: navigation bar, waterfall
 * screen edges, LCD panel type and setup state. They also tint windows to match those traits and
 * load preview bitmaps from theme packages. Several results are cached in static fields here or in
 * AppFlags, each under the conditions noted where it is computed. Path lookup chains through
 * getProductThemeRootPath, and initCountryCode must fill AppFlags.countryCode before any
 * country-specific path can be built.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;

import com.transsion.theme.MainActivity;
import com.transsion.theme.common.config.PathBean;
import com.transsion.theme.theme.model.ThemeBean;

import app.recycler2.SystemPropertiesUtils;
import app.recycler2.ToastUtils;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.StringRes;
import app.resources.ThemeInfoRunnable;
import app.resources.ThemeManager;
import app.resources.ThemeServiceManager;
import app.download.DownloadItem;
import text.ConfigSync;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Holds only static members, so it is declared abstract and never instantiated.
 */
public abstract class ThemeUtilities {
    /**
     * Cached answer of hasNavigationBar. It is null until the first call and then fixed for the
     * life of the process.
     */
    private static Boolean navBarVisible = null;
    /**
     * Read once when the class loads. In hasNavigationBar, "1" forces no navigation bar, "0"
     * forces one, and any other value leaves the framework config in charge.
     */
    private static String hwMainKeys = SystemPropertiesUtils.getProperty("qemu.hw.mainkeys");
    /**
     * -1 means the property has not been read yet; isLcdScreen then stores 1 or 0 and never reads
     * it again.
     */
    private static int lcdType = -1;
    /**
     * Uses the same -1/1/0 scheme as lcdType; it is filled by isWaterfallScreen from the first
     * context it sees.
     */
    private static int waterfallState = -1;

    /**
     * Uses reflection to clear the InputMethodManager's hidden view fields that still point at a
     * view of destContext, so that context can be released. Fields are checked in array order, and
     * the first one holding a view from another context ends the whole method, leaving later
     * fields untouched. Fields that are missing, null or not views are skipped, and reflection
     * errors are swallowed one field at a time.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService("input_method");
        if (imm == null) {
            return;
        }
        String[] arr = {"mCurRootView", "mServedView", "mNextServedView"};
        for (String param : arr) {
            try {
                Field declaredField = imm.getClass().getDeclaredField(param);
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                Object obj = declaredField.get(imm);
                if (obj instanceof View) {
                    View view = (View) obj;
                    // This is an identity comparison: only a view built from this exact context
                    // object is cleared.
                    if (view.getContext() == destContext) {
                        declaredField.set(imm, null);
                    } else {
                        if (DebugConfig.debugEnabled) {
                            Log.d("InputMethodManagerLeak", "fixInputMethodManagerLeak break, context is not suitable, get_context=" + view.getContext() + " dest_context=" + destContext);
                            return;
                        }
                        return;
                    }
                } else {
                    continue;
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Rounds to the nearest pixel for positive values. With density 2.75 and 10dp, 27.5 + 0.5 =
     * 28.0, which becomes 28. Negative products are truncated toward zero instead: -27.5 + 0.5
     * gives -27.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    /**
     * Adds the amount to both the existing start and end padding, so a second call doubles it.
     * Relative padding follows the layout direction in RTL locales.
     */
    public static void addHorizontalPadding(View view, int padding) {
        if (view == null || padding <= 0) {
            return;
        }
        view.setPaddingRelative(view.getPaddingStart() + padding, view.getPaddingTop(),
                view.getPaddingEnd() + padding, view.getPaddingBottom());
    }

    /**
     * True only for a non-empty string made of ASCII letters, digits and spaces: "ab 12" matches,
     * while "ab-12" and "" do not. str must not be null.
     */
    public static boolean isAlphanumeric(String str) {
        return str.matches("^[a-z0-9A-Z ]+$");
    }

    /**
     * Returns "" when no product theme root is found; otherwise returns the formatted tip with the
     * root path inserted.
     */
    public static String getSystemThemeTip() {
        Context context = ThemeManager.getContext();
        String tip = "";
        String productThemeRootPath = getProductThemeRootPath();
        if (!TextUtils.isEmpty(productThemeRootPath)) {
            tip = context.getString(StringRes.systemThemeTip, productThemeRootPath);
        }
        return tip;
    }

    /**
     * Uses the same pattern as getSystemThemeTip, but with the product tip string resource.
     */
    public static String getProductThemeTip() {
        Context context = ThemeManager.getContext();
        String tip = "";
        String productThemeRootPath = getProductThemeRootPath();
        if (!TextUtils.isEmpty(productThemeRootPath)) {
            tip = context.getString(StringRes.productThemeTip, productThemeRootPath);
        }
        return tip;
    }

    /**
     * Acts only on waterfall screens and only when the context is an Activity. It installs a
     * decor-view insets listener that rewrites the combined system bar and cutout insets before
     * the view applies them. Calling it again replaces the earlier listener.
     */
    public static void applyCutoutInsets(Context context) {
        if (!isWaterfallScreen(context)) {
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    WindowInsets build;
                    // These are the merged insets of system bars and display cutout, which the
                    // branches below trim.
                    Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                    Display display = context.getDisplay();
                    boolean isGesture = isGestureNavigation(context);
                    // Keep only the top inset plus the side inset facing the navigation bar for the current rotation
                    if (display != null) {
                        // Rotation 1 is Surface.ROTATION_90 and 3 is ROTATION_270. Example for
                        // rotation 1 with incoming insets (40, 60, 120, 0): button navigation
                        // gives (0, 60, 120, 0), and gesture navigation gives (0, 60, 0, 0). Any
                        // other rotation keeps top and bottom and zeroes both sides.
                        if (display.getRotation() == 1) {
                            build = new WindowInsets.Builder(insets)
                                    .setInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout(), Insets.of(0, systemBars.top, isGesture ? 0 : systemBars.right, 0))
                                    .build();
                        } else if (display.getRotation() == 3) {
                            build = new WindowInsets.Builder(insets)
                                    .setInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout(), Insets.of(isGesture ? 0 : systemBars.left, systemBars.top, 0, 0))
                                    .build();
                        } else {
                            build = new WindowInsets.Builder(insets)
                                    .setInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout(), Insets.of(0, systemBars.top, 0, systemBars.bottom))
                                    .build();
                        }
                    } else {
                        // Without a display the insets pass through unchanged.
                        build = insets;
                    }
                    // Hands the rewritten insets to the view's default handling, which decides
                    // what counts as consumed.
                    return view.onApplyWindowInsets(build);
                }
            });
        }
    }

    /**
     * Pads both horizontal edges by the left waterfall edge size. It does nothing on flat screens
     * or when the size is 0, and repeated calls stack the padding.
     */
    public static void applyWaterfallPadding(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (isWaterfallScreen(context)) {
            int waterfallEdgeSize = getWaterfallEdgeSize(context);
            if (waterfallEdgeSize > 0) {
                view.setPaddingRelative(view.getPaddingStart() + waterfallEdgeSize, view.getPaddingTop(),
                        view.getPaddingEnd() + waterfallEdgeSize, view.getPaddingBottom());
            }
        }
    }

    /**
     * True only when both strings are non-empty and str contains the root as a substring. For
     * example, root product/theme and str /product/theme/a.apk give true.
     */
    public static boolean isSystemThemePath(String str) {
        String productThemeRootPath = getProductThemeRootPath();
        Log.d("Utilities", "isSystemTheme: path = " + str + ", productPath = " + productThemeRootPath);
        return (TextUtils.isEmpty(str) || TextUtils.isEmpty(productThemeRootPath) || !str.contains(productThemeRootPath)) ? false : true;
    }

    /**
     * ConfigSync.getRandomColor supplies a color resource id, which is resolved against the
     * ThemeManager application context.
     */
    public static Drawable getRandomColorDrawable() {
        return new ColorDrawable(ThemeManager.getContext().getResources().getColor(ConfigSync.getRandomColor()));
    }

    public static int getRandomThemeColor() {
        return ThemeManager.getContext().getResources().getColor(ConfigSync.getRandomColor());
    }

    /**
     * Delegates to fixInputMethodLeak, which returns false in every case.
     */
    public static boolean shouldFixInputMethodLeak(Context context) {
        return fixInputMethodLeak(context);
    }

    /**
     * When isFilter is false, every file counts as not special. Otherwise the name is compared
     * without its last extension: 01.jpg or wallpaper_01.png give false, and cover.jpg gives true.
     * A name without a dot makes substring throw; that is caught, so the result stays true.
     */
    public static boolean isNotSpecialWallpaper(boolean isFilter, File file) {
        boolean notSpecial = true;
        if (!isFilter) {
            return true;
        }
        try {
            String name = file.getName();
            String substring = name.substring(0, name.lastIndexOf("."));
            if (DebugConfig.debugEnabled) {
                Log.d("Utilities", "isSpecialWallpaper name  >>  " + substring);
            }
            notSpecial = !"01".equals(substring) && !"wallpaper_01".equals(substring);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("Utilities", "isSpecialWallpaper error" + e);
            }
        }
        return notSpecial;
    }

    /**
     * Picks the theme config path in priority order. The country folder is type 2, a folder named
     * by the color system property is type 1, and the system config file under the root is type 0.
     * Each missed candidate is marked on the bean. A null context returns a fresh bean with
     * nothing set.
     */
    public static PathBean getDefaultThemeConfigPath(Context context) {
        PathBean pathBean = new PathBean();
        if (context != null) {
            initCountryCode();
            String productThemeRootPath = getProductThemeRootPath();
            if (!TextUtils.isEmpty(AppFlags.countryCode)) {
                // The country path is built only when the root exists. Otherwise format is "", and
                // the existence check below fails.
                String format = FileUtil.isPathExisting(productThemeRootPath) ? context.getString(StringRes.themeConfigPathFormat, productThemeRootPath, AppFlags.countryCode) : "";
                if (DebugConfig.debugEnabled) {
                    Log.d("getDefaultThemeConfigPath", "COUNTRY_CODE countryPath : " + format);
                }
                if (FileUtil.isPathExisting(format)) {
                    pathBean.setType(2);
                    pathBean.setPath(format);
                    return pathBean;
                }
                pathBean.setCountryPathExist(false);
            }
            String nvColorThemePath = getNvColorThemePath(productThemeRootPath, context);
            if (DebugConfig.debugEnabled) {
                Log.d("getDefaultThemeConfigPath", "nvColorPath : " + nvColorThemePath);
            }
            if (FileUtil.isPathExisting(nvColorThemePath)) {
                pathBean.setType(1);
                pathBean.setPath(nvColorThemePath);
                return pathBean;
            }
            pathBean.setNvColorPathExist(false);
            pathBean.setType(0);
            // This path is itself "" when the root is missing.
            pathBean.setPath(getSystemThemeConfigPath(productThemeRootPath));
        }
        return pathBean;
    }

    /**
     * Falls back to a second version property when the first is empty.
     */
    public static String getOsVersion() {
        String osVersion = SystemPropertiesUtils.getProperty("ro.os_product.version");
        return TextUtils.isEmpty(osVersion) ? SystemPropertiesUtils.getProperty("ro.tranos.version") : osVersion;
    }

    public static PackageManager getAppPackageManager(Context context) {
        return context.getApplicationContext().getPackageManager();
    }

    /**
     * Fills AppFlags.countryCode, first from a system property and then from the global setting
     * current_set. The assignment inside the condition stores the property value even when it is
     * empty. The settings lookup runs only when ThemeManager has a context. Once the code is
     * non-empty, later calls skip both lookups.
     */
    public static void initCountryCode() {
        if (TextUtils.isEmpty(AppFlags.countryCode) && TextUtils.isEmpty((AppFlags.countryCode = SystemPropertiesUtils.getProperty("persist.sys.oobe_country"))) && ThemeManager.getContext() != null) {
            try {
                AppFlags.countryCode = Settings.Global.getString(ThemeManager.getContext().getContentResolver(), "current_set");
            } catch (Throwable th) {
                if (DebugConfig.debugEnabled) {
                    Log.d("Utilities", "get current_set error =" + th);
                }
            }
        }
        if (DebugConfig.debugEnabled) {
            Log.d("Utilities", "COUNTRY_CODE =" + AppFlags.countryCode);
        }
    }

    /**
     * Returns "" when the property is unset. Otherwise it formats a path with the property value
     * as the folder name, using the same format string as the country path.
     */
    public static String getNvColorThemePath(String productThemePath, Context context) {
        StringBuilder sb = new StringBuilder();
        String property = SystemPropertiesUtils.getProperty("sys.transsion.nvcolor");
        if (DebugConfig.debugEnabled) {
            Log.d("getNvColorThemePath", "nvColor : " + property);
        }
        if (property == null || property.length() == 0) {
            return "";
        }
        sb.append(context.getString(StringRes.themeConfigPathFormat, productThemePath, property));
        return sb.toString();
    }

    /**
     * Reads the property once. Only the exact value "1" counts as LCD; anything else, including an
     * unset value, is cached as 0.
     */
    public static boolean isLcdScreen() {
        if (lcdType == -1) {
            String property = SystemPropertiesUtils.getProperty("ro.transsion.lcd.type");
            if (TextUtils.equals("1", property)) {
                lcdType = 1;
            } else {
                lcdType = 0;
            }
        }
        return lcdType == 1;
    }

    /**
     * Returns "" when the given root does not exist; otherwise returns the system theme config
     * file inside it.
     */
    public static String getSystemThemeConfigPath(String productThemePath) {
        if (FileUtil.isPathExisting(productThemePath)) {
            return productThemePath + File.separator + "tecno_system_theme_cfg.xml";
        }
        return "";
    }

    /**
     * Resolves the root itself and returns "" when it is missing.
     */
    public static String getCustomThemeConfigPath() {
        String productThemeRootPath = getProductThemeRootPath();
        if (FileUtil.isPathExisting(productThemeRootPath)) {
            return productThemeRootPath + File.separator + "custom_theme_cfg.xml";
        }
        return "";
    }

    public static String getProductThemeRootPath() {
        // The resolved root is cached in AppFlags.productThemeRootPath. It is cached only when one of the
        // candidates exists; otherwise it stays null and every call probes again.
        if (AppFlags.productThemeRootPath == null) {
            String path = null;
            String property = SystemPropertiesUtils.getProperty("ro.product.theme_tran_partition");
            Log.d("Utilities", "getProductThemeRootPath, root_path =" + property);
            // If the partition path from the property exists, its trimmed value followed by /theme
            // becomes the first candidate.
            if (FileUtil.isPathExisting(property)) {
                path = property.trim() + File.separator + "theme";
            }
            if (FileUtil.isPathExisting(path)) {
                AppFlags.productThemeRootPath = path;
                Log.d("Utilities", "getProductThemeRootPath, path =" + path);
            } else if (FileUtil.isPathExisting("product/theme")) {
                AppFlags.productThemeRootPath = "product/theme";
                Log.d("Utilities", "getProductThemeRootPath, CUSTOM_PRODUCT_THEME_PATH =product/theme");
            } else if (FileUtil.isPathExisting("system/theme")) {
                AppFlags.productThemeRootPath = "system/theme";
                Log.d("Utilities", "getProductThemeRootPath, CUSTOM_SYSTEM_THEME_PATH =system/theme");
            }
        }
        if (DebugConfig.debugEnabled) {
            Log.d("Utilities", "PRODUCT_THEME_ROOT_PATH =" + AppFlags.productThemeRootPath);
        }
        return AppFlags.productThemeRootPath;
    }

    /**
     * Returns the country-specific default theme path when that file exists, and otherwise the
     * common PartyTheme apk path. For example, with country code AB the format receives the root
     * and AB twice; if that file is missing, the common path is kept. A null context returns ""
     * without caching.
     */
    public static String getDefaultThemePath(Context context) {
        String str = "";
        if (context == null) {
            return str;
        }
        Log.d("Utilities", "getDefaultThemePath DEFAULT_SYSTEM_THEME_PATH =" + AppFlags.defaultSystemThemePath);
        // AppFlags.defaultSystemThemePath caches the result. An empty result fails this check, so it is
        // recomputed on each call.
        if (!TextUtils.isEmpty(AppFlags.defaultSystemThemePath)) {
            return AppFlags.defaultSystemThemePath;
        }
        initCountryCode();
        String path = str;
        String commonSysThemePath = getCommonSysThemePath();
        Log.d("Utilities", "getDefaultThemePath getCommonSysThemePath = " + commonSysThemePath);
        if (!TextUtils.isEmpty(AppFlags.countryCode)) {
            String productThemeRootPath = getProductThemeRootPath();
            Log.d("Utilities", "getDefaultThemePath getProductThemeRootPath = " + productThemeRootPath);
            if (FileUtil.isPathExisting(productThemeRootPath)) {
                path = context.getString(StringRes.defaultThemePathFormat, productThemeRootPath, AppFlags.countryCode, AppFlags.countryCode);
                Log.d("Utilities", "getDefaultThemePath temp_path = " + path);
            }
            // path stays "" when the root is missing, so this check fails and the common path
            // remains.
            if (FileUtil.isPathExisting(path)) {
                commonSysThemePath = path;
            }
            Log.d("Utilities", "getDefaultThemePath path = " + commonSysThemePath);
        }
        AppFlags.defaultSystemThemePath = commonSysThemePath;
        if (DebugConfig.debugEnabled) {
            Log.d("Utilities", "getDefaultThemePath path =" + commonSysThemePath);
        }
        return commonSysThemePath;
    }

    /**
     * Passes the detail tag and the URL list as extras. SINGLE_TOP reuses an instance that is
     * already on top of the stack instead of stacking a duplicate.
     */
    public static void startThemeDetailActivity(Context context, Class<?> cls, int detailTag, ArrayList<String> arrayList) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("themeDetailTag", detailTag);
        intent.putStringArrayListExtra("themeDetailUrl", arrayList);
        // Without NEW_TASK the context must be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Ignores a null context. Otherwise it launches the same way as startThemeDetailActivity, with
     * the resource id and paid flag as extras.
     */
    public static void startResourceDetailActivity(Context context, Class<?> cls, int i, boolean z) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        intent.putExtra("resourceId", i);
        intent.putExtra("isPaid", z);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * True when more than one hour (3600000 ms) has passed since the timestamp. For example, time
     * 10000000 and timestamp "6000000" give a gap of 4000000, so the result is true. A null
     * timestamp gives false, and a non-numeric one throws NumberFormatException.
     */
    public static boolean isTrialDlTimedOut(long time, String timestamp) {
        boolean result = false;
        if (timestamp != null) {
            long l = time - Long.parseLong(timestamp);
            if (DebugConfig.debugEnabled) {
                Log.d("Utilities", "isTrialDlTimeOut gap=" + l);
            }
            if (l > 3600000) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A trial lasts one day from its start time; both times are the server's, in milliseconds.
     */
    public static boolean isTrialExpired(long time, String startTime) {
        // A non-numeric start time throws NumberFormatException, as in isTrialDlTimedOut.
        return startTime != null && time - Long.parseLong(startTime) > 86400000L;
    }

    /**
     * Loads the built-in themes and marks only the one whose id matches the applied theme as in
     * use. It sets each non-null entry's type to 0. A null or empty list yields a new empty list,
     * never null.
     */
    public static ArrayList initAndGetProductTheme(Context context) {
        ArrayList<ThemeBean> systemTheme = ThemeInfoRunnable.getSystemTheme(context.getApplicationContext());
        if (systemTheme == null || systemTheme.isEmpty()) {
            Log.e("Utilities", "initAndGetProductTheme, getSystemTheme is empty");
            return new ArrayList();
        }
        ThemeBean usingThemeInfo = ThemeServiceManager.getInstance().getUsingThemeInfo(context);
        Log.d("Utilities", "initAndGetProductTheme, currentUsingTheme = " + usingThemeInfo);
        Iterator<ThemeBean> it = systemTheme.iterator();
        while (it.hasNext()) {
            ThemeBean next = it.next();
            if (next != null) {
                next.setUsing(usingThemeInfo != null && next.getThemeId() == usingThemeInfo.getThemeId());
                next.setType(0);
            }
        }
        return systemTheme;
    }

    /**
     * Uppercases only the first character, using the default locale: "theme" gives "Theme" and "t"
     * gives "T". Null and "" come back unchanged.
     */
    public static String capitalize(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        if (input.length() > 1) {
            return input.substring(0, 1).toUpperCase() + input.substring(1);
        }
        return input.toUpperCase();
    }

    /**
     * NEW_TASK allows this to start from a non-Activity context, such as the application context.
     */
    public static void startActivityByClassName(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static boolean isFoldableDevice(Context context) {
        return false;
    }

    /**
     * Carries no NEW_TASK flag, so context must be an Activity. The target reads the sortLabel
     * extra.
     */
    public static void startActivityWithSortLabel(Context context, String packageName, String className, String sortLabel) {
        Intent intent = new Intent();
        intent.putExtra("sortLabel", sortLabel);
        intent.setClassName(packageName, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Launches the same way as startActivityWithSortLabel, with the sort type under sortType and
     * the id under the key tyId.
     */
    public static void startActivityWithSortType(Context context, String packageName, String className, String sortType, int typeId) {
        Intent intent = new Intent();
        intent.putExtra("sortType", sortType);
        intent.putExtra("tyId", typeId);
        intent.setClassName(packageName, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * "user" is Context.USER_SERVICE. A missing UserManager counts as admin; otherwise the result
     * is true only for the system user.
     */
    public static boolean isAdminUser(Context context) {
        UserManager userManager;
        Log.d("Utilities", "isAdminUser context=" + context);
        Object systemService = context.getSystemService("user");
        Log.d("Utilities", "isAdminUser object=" + systemService);
        if (systemService != null) {
            userManager = (UserManager) systemService;
            Log.d("Utilities", "isAdminUser isSystemUser=" + userManager.isSystemUser());
        } else {
            userManager = null;
        }
        if (userManager == null || userManager.isSystemUser()) {
            return true;
        }
        return false;
    }

    /**
     * Opens MainActivity, optionally with current_tab_name set to wallpaper. A null activity does
     * nothing, and launch failures are swallowed and logged only when debugging is on.
     */
    public static void startThemeMainActivity(Activity activity, boolean openWallpaperTab) {
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, MainActivity.class);
                if (openWallpaperTab) {
                    intent.putExtra("current_tab_name", "wallpaper");
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e("Utilities", "startThemeMainActivity error" + e);
                }
            }
        }
    }

    /**
     * Builds the crop intent: read access to src, the aspect ratio, and the result written to dsc
     * as JPEG instead of returned as data. Granting the permission for dsc is left to FileUtil
     * before the output extra is set. If no activity handles the action, the exception is caught
     * and a toast is shown; otherwise the result comes back under requestCode.
     */
    public static void startCropActivity(Activity activity, Uri src, Uri dsc, int aspectX, int aspectY, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(src, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("scale", true);
            FileUtil.grantCropUriPermission(activity, dsc, intent);
            intent.putExtra("output", dsc);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.e("Utilities", "startCropActivity: e = " + e);
            ToastUtils.showToastDuration(StringRes.cropActivityError);
        }
    }

    /**
     * Tries Zip4jUtil first. If that yields null, it scans the archive in order with a
     * ZipInputStream and decodes the matching entry through a separate ZipFile. Returns null when
     * the archive cannot be opened or parsed, and all three streams are closed on every path.
     */
    public static Bitmap getThemeImageFromZip(String themePath, String imageName) {
        Bitmap loadIconLogged = Zip4jUtil.loadIconLogged(themePath, imageName);
        if (loadIconLogged != null) {
            return loadIconLogged;
        }
        ZipFile zipFile = FileUtil.openZipFile(themePath);
        if (zipFile == null) {
            return null;
        }
        BufferedInputStream bufferedInputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(themePath));
            zipInputStream = new ZipInputStream(bufferedInputStream);
            // Stop at the first matching image or once the manifest is reached
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                } else if (!nextEntry.isDirectory()) {
                    // Matching needs a separator before the name, so imageName preview.png matches
                    // assets/preview.png and also a/preview.png.old, but not a top-level
                    // preview.png.
                    if (nextEntry.getName().contains(File.separator + imageName)) {
                        InputStream inputStream = null;
                        try {
                            inputStream = zipFile.getInputStream(nextEntry);
                            if (inputStream != null) {
                                loadIconLogged = BitmapFactory.decodeStream(inputStream);
                            }
                        } catch (Exception e1) {
                            if (DebugConfig.debugEnabled) {
                                Log.e("Utilities", "getThemeImageFromZip e1=" + e1);
                            }
                            // A failed read of one match keeps scanning for later matches; the
                            // finally block still closes the entry stream first.
                            continue;
                        } finally {
                            FileUtil.closeQuietly(inputStream);
                        }
                        // Any matching entry stops the scan, even if decoding returned null.
                        break;
                    }
                    // Entries stored after AndroidManifest.xml are never examined.
                    if (nextEntry.getName().contains("AndroidManifest.xml")) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("Utilities", "zip-parse-Exception--");
            }
            // The finally block still closes the streams before this null is returned.
            return null;
        } finally {
            FileUtil.closeQuietly(zipInputStream);
            FileUtil.closeQuietly(bufferedInputStream);
            FileUtil.closeQuietly(zipFile);
        }
        return loadIconLogged;
    }

    /**
     * Returns false in every case. The foldable-screen check runs only when
     * AppFlags.foldingScreenEnabled is set.
     */
    public static boolean fixInputMethodLeak(Context context) {
        if (AppFlags.foldingScreenEnabled) {
            FoldingScreenUtils.isFoldableScreenSupported();
        }
        return false;
    }

    /**
     * Judges the direction from the default locale, not from any view's configuration.
     */
    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * In navigation_mode, 0 is three-button navigation and 2 is gesture navigation. This method
     * compares the raw string, so the setting must exist.
     */
    public static boolean isThreeButtonNavigation(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "navigation_mode").equals("0");
    }

    /**
     * A missing setting defaults to 0, so it reads as not gesture.
     */
    public static boolean isGestureNavigation(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }

    /**
     * True when hasNavigationBar holds and the framework navigation bar height is at least the
     * app's tallNavBarHeight dimension. updateNavBarVisibility hides its view in exactly that
     * case.
     */
    public static boolean isNavBarHidden(Context context) {
        Resources resources = context.getResources();
        return hasNavigationBar(context) && getNavigationBarHeight(resources) >= resources.getDimensionPixelSize(DimenRes.tallNavBarHeight);
    }

    public static boolean isNavBarTall(Context context) {
        Resources resources = context.getResources();
        return getNavigationBarHeight(resources) >= resources.getDimensionPixelSize(DimenRes.tallNavBarHeight);
    }

    /**
     * If the framework dimen is not found, the id is 0 and getDimensionPixelSize throws
     * Resources.NotFoundException.
     */
    public static int getNavigationBarHeight(Resources resources) {
        return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    /**
     * Decided once per process. The framework config_showNavigationBar value is used, overridden
     * by hwMainKeys ("1" means no bar, "0" means a bar). If the config is missing, a device
     * without a permanent menu key is taken to have a bar.
     */
    public static Boolean hasNavigationBar(Context context) {
        if (navBarVisible != null) {
            return navBarVisible;
        }
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (identifier != 0) {
            boolean visible = resources.getBoolean(identifier);
            if (TextUtils.equals("1", hwMainKeys)) {
                visible = false;
            } else if (TextUtils.equals("0", hwMainKeys)) {
                visible = true;
            }
            navBarVisible = visible;
        } else {
            navBarVisible = !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        return navBarVisible;
    }

    /**
     * Sets GONE when isNavBarHidden holds and VISIBLE otherwise.
     */
    public static void updateNavBarVisibility(View view, Context context) {
        view.setVisibility(isNavBarHidden(context) ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the framework left waterfall edge dimen on each call. Returns 0 on flat screens or
     * when the dimen is absent; applyWaterfallPadding uses this one value for both sides.
     */
    public static int getWaterfallEdgeSize(Context context) {
        int dimensionPixelSize;
        if (!isWaterfallScreen(context)) {
            return 0;
        }
        int identifier = context.getResources().getIdentifier("waterfall_display_left_edge_size", "dimen", "android");
        if (identifier > 0) {
            dimensionPixelSize = context.getResources().getDimensionPixelSize(identifier);
        } else {
            dimensionPixelSize = 0;
        }
        return dimensionPixelSize;
    }

    /**
     * Set by isWaterfallScreen only when the edge size is positive; otherwise it stays 0.
     */
    public static int waterfallEdgeSize = 0;

    /**
     * Probes the left waterfall edge dimen once and caches the answer in waterfallState, so the
     * first context passed decides for the process. An exception returns false without caching,
     * and the next call probes again.
     */
    public static boolean isWaterfallScreen(Context context) {
        try {
            if (waterfallState == -1) {
                int identifier = context.getResources().getIdentifier("waterfall_display_left_edge_size", "dimen", "android");
                int dimensionPixelSize = identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
                if (dimensionPixelSize > 0) {
                    waterfallState = 1;
                    waterfallEdgeSize = dimensionPixelSize;
                } else {
                    waterfallState = 0;
                }
            }
            if (waterfallState == 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e("Utilities", "isWaterfallScreen Exception: " + e);
            return false;
        }
    }

    /**
     * False for a null, finishing or destroyed activity; true otherwise.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * Forwards to applyStatusAndNavBarColor.
     */
    public static void applyStatusAndNavBarColorDefault(Activity activity) {
        applyStatusAndNavBarColor(activity);
    }

    /**
     * Forwards to applyNavigationBarColor.
     */
    public static void applyNavigationBarColorDefault(Activity activity) {
        applyNavigationBarColor(activity);
    }

    public static void applyStatusAndNavBarColor(Activity activity) {
        applyWindowColors(activity, true, true);
    }

    public static void applyNavigationBarColor(Activity activity) {
        applyWindowColors(activity, false, true);
    }

    /**
     * On LCD screens, sets the window background to lcdBackground and the navigation bar to the
     * separate lcdNavigationBar color. On other screens it does nothing.
     */
    public static void applyNavigationBarThemeColor(Activity activity) {
        if (isLcdScreen() && activity != null) {
            int color = activity.getResources().getColor(ColorRes.lcdNavigationBar);
            Window window = activity.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(ColorRes.lcdBackground);
                window.setNavigationBarColor(color);
            }
        }
    }

    /**
     * Acts only on LCD screens: it sets the window background and the chosen bars to the
     * lcdBackground color. On other screens the theme's bar colors stay as they are.
     */
    public static void applyWindowColors(Activity activity, boolean colorStatusBar, boolean colorNavigationBar) {
        if (isLcdScreen() && activity != null) {
            int color = activity.getResources().getColor(ColorRes.lcdBackground);
            Window window = activity.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(ColorRes.lcdBackground);
                if (colorStatusBar) {
                    window.setStatusBarColor(color);
                }
                if (colorNavigationBar) {
                    window.setNavigationBarColor(color);
                }
            }
        }
    }

    /**
     * lcdColor and defaultColor are colour values, not resource ids. lcdColor is used on LCD screens.
     */
    public static void setViewBackgroundByLcd(View view, int lcdColor, int defaultColor) {
        if (view != null) {
            if (isLcdScreen()) {
                view.setBackgroundColor(lcdColor);
            } else {
                view.setBackgroundColor(defaultColor);
            }
        }
    }

    /**
     * Treats time as epoch milliseconds and formats it as yyyy-MM-dd in the default time zone; for
     * example, "0" gives 1970-01-01 in UTC. Non-numeric input returns "". Locale.ENGLISH keeps the
     * digits ASCII.
     */
    public static String formatPublishTime(String time) {
        String fTime = "";
        if (TextUtils.isEmpty(time)) {
            return fTime;
        }
        try {
            Date updateDate = new Date(Long.parseLong(time));
            Locale locale = Locale.ENGLISH;
            fTime = new SimpleDateFormat("yyyy-MM-dd", locale).format(updateDate);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.d("Utilities", "getPublishTime error=" + e);
            }
        }
        return fTime;
    }

    /**
     * Returns the root followed by /PartyTheme/PartyTheme.apk. When the root is missing, it logs
     * an error and returns "".
     */
    public static String getCommonSysThemePath() {
        StringBuilder sb;
        String productThemeRootPath = getProductThemeRootPath();
        String str = "";
        if (FileUtil.isPathExisting(productThemeRootPath)) {
            sb = new StringBuilder();
            sb.append(productThemeRootPath);
            sb.append(File.separator);
            sb.append("PartyTheme/");
            sb.append("PartyTheme.apk");
        } else {
            Log.e("Utilities", "getCommonSysThemePath, " + productThemeRootPath + " is not exist");
            return str;
        }
        return sb.toString();
    }

    /**
     * addAssetPath is a hidden AssetManager method, so it can only be reached through reflection.
     */
    public static void addAssetPathToManager(String assetPath, Object assetManager) {
        try {
            // assetManager must be an AssetManager. Reflection failures are ignored, so the path may
            // silently stay unadded.
            AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, assetPath);
        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException unused) {
        }
    }

    // Recreates the table with the extra columns, copying the old rows and filling the new columns with blanks
    public static boolean addTableColumns(SQLiteDatabase database, String[] newColumns, String tableName) {
        // Returns false for a null database, null or empty newColumns, or an empty table name.
        if (database == null || newColumns == null || newColumns.length < 1 || TextUtils.isEmpty(tableName)) {
            return false;
        }
        // The select of all rows is used only to read the current column names.
        Cursor cursor = database.rawQuery("select * from " + tableName, null);
        if (cursor == null) {
            return false;
        }
        try {
            String[] columnNames = cursor.getColumnNames();
            String tempTableName = "_temp_" + tableName;
            // The old table is renamed first so the new table can take its name; the rows are
            // copied back from the temporary copy.
            database.execSQL("alter table " + tableName + " rename to " + tempTableName);
            if (columnNames.length < 1) {
                return false;
            }
            // The first old column is always redeclared as integer primary key autoincrement, and
            // the other columns get no type. For example, table t(id, a) plus new columns b, c
            // gives create table if not exists t(id integer primary key autoincrement,a,b,c).
            StringBuffer createSql = new StringBuffer();
            createSql.append("create table if not exists " + tableName + "(");
            for (int i = 0; i < columnNames.length; i++) {
                createSql.append(columnNames[i]);
                if (i == 0) {
                    createSql.append(" integer primary key autoincrement,");
                } else {
                    createSql.append(",");
                }
            }
            for (int i = 0; i < newColumns.length; i++) {
                createSql.append(newColumns[i]);
                if (i == newColumns.length - 1) {
                    createSql.append(")");
                } else {
                    createSql.append(",");
                }
            }
            database.execSQL(createSql.toString());
            StringBuilder insertSql = new StringBuilder();
            insertSql.append("insert into ");
            insertSql.append(tableName);
            // Continuing that example, this builds insert into t select *,' ',' ' from _temp_t, so
            // the column counts line up with the old columns plus one filler per new column.
            insertSql.append(" select *,");
            for (int i = 0; i < newColumns.length; i++) {
                if (i == newColumns.length - 1) {
                    // Each new column is filled with a one-space string, not NULL.
                    insertSql.append("' ' from ");
                    insertSql.append(tempTableName);
                } else {
                    insertSql.append("' ',");
                }
            }
            database.execSQL(insertSql.toString());
            database.execSQL("drop table " + tempTableName);
            return true;
        } catch (Exception e) {
            // Any SQL error returns false; the cursor is closed in finally on every path.
            return false;
        } finally {
            FileUtil.closeQuietly(cursor);
        }
    }

    /**
     * True only when device_provisioned and user_setup_complete both read 0. Missing settings
     * default to 1, so an unknown state counts as set up, and errors give false.
     */
    public static boolean isOobe(Context context) {
        if (context == null) {
            return false;
        }
        try {
            int deviceProvisioned = Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 1);
            int userSetupComplete = Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 1);
            if (DebugConfig.debugEnabled) {
                Log.d("WallpaperApply", "falg01 = \n" + deviceProvisioned + " ...falg02 =" + userSetupComplete);
            }
            if (deviceProvisioned == 0 && userSetupComplete == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("WallpaperApply", "isOobe error" + e);
            }
            return false;
        }
    }

    /**
     * Builds a standalone Resources over the theme package with a fresh AssetManager, so drawables
     * in pkgName can be found by name. Any failure, including a missing drawable, returns null.
     */
    public static Bitmap loadThemeBitmap(Context context, String themePath, String pkgName, String resName) {
        int identifier;
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            addAssetPathToManager(themePath, assetManager);
            Resources resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
            // For a system theme path, a country-suffixed drawable is tried first. With resName
            // "preview" and countryCode "AB", it looks for "preview_ab", then falls back to
            // "preview".
            if (isSystemThemePath(themePath) && !TextUtils.isEmpty(AppFlags.countryCode)) {
                identifier = resources.getIdentifier(resName + "_" + AppFlags.countryCode.toLowerCase(), "drawable", pkgName);
            } else {
                identifier = 0;
            }
            // Falls back to the plain name when there is no country variant or the path is not a
            // system theme.
            if (identifier == 0) {
                identifier = resources.getIdentifier(resName, "drawable", pkgName);
            }
            if (identifier == 0) {
                return null;
            }
            Bitmap decodeResource = BitmapFactory.decodeResource(resources, identifier);
            if (decodeResource != null) {
                return decodeResource;
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Works only during setup. It reads the navigation bar inset from the maximum window metrics,
     * ignoring visibility, and returns its height as the absolute bottom minus top; for example,
     * insets (0, 0, 0, 48) give 48. Returns -1 outside setup or when metrics, insets or the call
     * fail.
     */
    public static int getNavBarHeightWhenOobe(Context context) {
        try {
            if (isOobe(context)) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                WindowMetrics maximumWindowMetrics = windowManager.getMaximumWindowMetrics();
                if (maximumWindowMetrics != null) {
                    WindowInsets windowInsets = maximumWindowMetrics.getWindowInsets();
                    if (windowInsets != null) {
                        Insets insetsIgnoringVisibility = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
                        Log.d("getNavBarHeightWhenOOBE", " get Height:insets:" + insetsIgnoringVisibility);
                        return Math.abs(insetsIgnoringVisibility.bottom - insetsIgnoringVisibility.top);
                    }
                    Log.d("getNavBarHeightWhenOOBE", " get Height fail cause of  windowInsets is null ");
                } else {
                    Log.d("getNavBarHeightWhenOOBE", " get Height fail cause of  windowMetrics is null ");
                }
            }
        } catch (Throwable th) {
            Log.d("getNavBarHeightWhenOOBE", " get Height fail cause of error: " + th);
        }
        return -1;
    }

    /**
     * A key that is not a String gives "". Paid and trial-paid keys carry the name after the first
     * $, so paid_theme$Ocean gives Ocean, while such a key without $ gives "". Any other String
     * key is returned whole.
     */
    public static String getThemeNameFromKey(DownloadItem downloadItem) {
        Serializable key = downloadItem.getKey();
        String name = "";
        if (!(key instanceof String)) {
            return name;
        }
        name = (String) key;
        if (name.startsWith("trial_paid_theme") || name.startsWith("paid_theme")) {
            int indexOf = name.indexOf("$");
            if (indexOf > 0) {
                name = name.substring(indexOf + 1, name.length());
            } else {
                name = "";
            }
        }
        return name;
    }
}
