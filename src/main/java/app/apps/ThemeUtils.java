/*
 * Static helpers that build and check on-disk paths for theme, DIY, decrypted-theme and wallpaper
 * files, query the theme library for running themes and fonts, and read a few system settings.
 * Theme file names follow the pattern name_id.xth or name_id.zth, with spaces turned into
 * underscores. Cache checks ask the ThemeObserver singleton, while path checks go to the file
 * system under the app's external files directory. Directory getters keep their paths in static
 * AppFlags fields and rebuild and create the directory whenever the stored path no longer exists.
 * Library queries are skipped when isOldThemeVersion reports an old theme library.
 */
package app.apps;

import android.content.Context;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;

import core.AppInitializer;
import app.theme.manager.ThemeObserver;
import app.util.DebugConfig;
import app.util.AppFlags;
import app.util.FileUtil;

import com.transsion.resource.theme.GlobalThemeServiceManager;
import com.transsion.resource.theme.TranThemeFilesProvider;
import com.transsion.resource.theme.TranThemeManager;
import com.transsion.resource.theme.TranThemePackageInfo;
import com.transsion.theme.pay.ThemePayConfig;

import java.io.File;
import java.util.List;

public abstract class ThemeUtils {
    private static final String TAG = "ThemeUtils";

    /**
     * Asks the in-memory ThemeObserver index, not the disk; for example "My Theme" with id 12 is
     * looked up as "My_Theme_12.xth".
     */
    public static boolean isXthCachedForId(String themeName, int id) {
        String fileName = themeName + "_" + id + ".xth";
        ThemeObserver theme = ThemeObserver.getInstance();
        return theme.hasXthFile(fileName.replace(" ", "_"));
    }

    /**
     * Builds the same file name as isXthCachedForId but checks for it on disk, in the account
     * directory that ThemePayConfig returns.
     */
    public static boolean isThemeFileExists(String themeName, int id) {
        String str = themeName + "_" + id + ".xth";
        return FileUtil.isPathExisting(ThemePayConfig.getOrCreateAccountDir() + File.separator + str.replace(" ", "_"));
    }

    /**
     * Rejects names unless the last underscore is past index 0 and is followed by exactly seven
     * characters before the last dot, as in "My_Theme_1234567.xth"; getThemeNameFromPath uses the
     * result to decide whether a trailing id part can be dropped.
     */
    private static boolean isThemeFileNameValid(String themePath) {
        int indexOfDot = themePath.lastIndexOf(".");
        int indexOfUnderscore = themePath.lastIndexOf("_");
        if (indexOfDot <= indexOfUnderscore || indexOfUnderscore <= 0 || indexOfDot - indexOfUnderscore - 1 != 7) {
            return false;
        }
        int firstDigitIndex = indexOfUnderscore + 1;
        if (!isDigitAt(themePath, firstDigitIndex) && !isDigitAt(themePath, indexOfUnderscore + 3) && !isDigitAt(themePath, indexOfUnderscore + 5)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the static VERSION_CODE field of TranThemeManager by reflection, so the call still
     * returns when that field is absent. Any failure, such as a missing field or a non-Integer
     * value, counts as old, as does a code below 1000. The query helpers below skip the theme
     * library when this returns true.
     */
    public static boolean isOldThemeVersion() {
        try {
            return ((Integer) TranThemeManager.class.getField("VERSION_CODE").get(null)).intValue() < 1000;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Looked up in the ThemeObserver index by the bare name id.jpg, for example 42.jpg.
     */
    public static boolean isWallpaperCached(int id) {
        String fileName = id + ".jpg";
        ThemeObserver theme = ThemeObserver.getInstance();
        return theme.hasJpgFile(fileName);
    }

    public static TranThemePackageInfo getCurrentGlobalTheme() {
        TranThemePackageInfo currentRunningThemeInfo = null;
        List<TranThemePackageInfo> pkgInfoList = GlobalThemeServiceManager.getInstance()
                .getCurrentRunningPackageInfoList(AppInitializer.getContext());
        if (pkgInfoList != null) {
            for (TranThemePackageInfo tranThemePackageInfo : pkgInfoList) {
                Log.d(TAG, "currentGlobalTheme: info = " + tranThemePackageInfo);
                int type = tranThemePackageInfo.type;
                // Takes the first entry in list order whose type is one of these four; later
                // matches are ignored.
                if (type == 0 || type == 9 || type == 4 || type == 3) {
                    currentRunningThemeInfo = tranThemePackageInfo;
                    break;
                }
            }
        }
        if (currentRunningThemeInfo == null) {
            Log.d(TAG, "currentGlobalTheme: no global thme is in using~ ");
        }
        // Null when the list is null or empty, or when no entry has a matching type, so callers
        // must handle null.
        return currentRunningThemeInfo;
    }

    /**
     * Returns null both when the library is old and when the query throws; the exception is logged
     * only when debug output is on.
     */
    public static TranThemePackageInfo getRunningThemeInfo(int type) {
        TranThemePackageInfo currentRunningThemeInfo = null;
        try {
            if (!isOldThemeVersion()) {
                currentRunningThemeInfo = TranThemeFilesProvider.getInstance().getCurrentRunningTheme(type);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "getCurrentRunningTheme error =" + e);
            }
        }
        return currentRunningThemeInfo;
    }

    /**
     * Places the file at path in the decrypt directory under the Base64 form of its original file
     * name. If that target already exists it is reused and the source is not touched. Otherwise
     * moveFileStrippingHeader is given the source, a path under the original name in the same
     * directory, and the target. getFileName yields a name only for a source that exists. Returns
     * an empty string when path is empty, the encoded name is empty, or the move reports failure.
     */
    public static  String getDecryptedThemePath(String path) {
        String moveTargetPath = "";
        if (!TextUtils.isEmpty(path)) {
            String srcFileName = getFileName(path);
            String destFileName = FileUtil.base64Encode(srcFileName);
            if (!TextUtils.isEmpty(destFileName)) {
                String decryptDir = getDecryptThemeDir(AppInitializer.getContext());
                String destPath = decryptDir + File.separator + destFileName;
                if (FileUtil.isPathExisting(destPath) || FileUtil.moveFileStrippingHeader(path, decryptDir + File.separator + srcFileName, destPath)) {
                    moveTargetPath = destPath;
                }
            }
        }
        return moveTargetPath;
    }

    /**
     * Returns an empty string when the file is missing, while getDiyThemePath and
     * findThemeFilePath return null in that case.
     */
    public static String findXthThemePath(String themeDir, String themeName, int id) {
        String themePath = themeDir + File.separator + (themeName + "_" + id + ".xth").replace(" ", "_");
        if (FileUtil.isPathExisting(themePath)) {
            return themePath;
        }
        return "";
    }

    /**
     * Looks in the DIY directory for the .zth form of the name, for example "My_Theme_12.zth".
     */
    public static String getDiyThemePath(String themeName, int id) {
        String fileName = themeName + "_" + id + ".zth";
        String themePath = getDiyDir(AppInitializer.getContext()) + File.separator + fileName.replace(" ", "_");
        if (FileUtil.isPathExisting(themePath)) {
            return themePath;
        }
        return null;
    }

    public static boolean isZthCachedForId(String themeName, int id) {
        String fileName = themeName + "_" + id + ".zth";
        ThemeObserver theme = ThemeObserver.getInstance();
        return theme.hasZthFile(fileName.replace(" ", "_"));
    }

    /**
     * This lookup and isXthCached pass the argument to ThemeObserver unchanged, with no id,
     * extension or underscore replacement added, so callers must supply the stored name.
     */
    public static boolean isZthCached(String themeName) {
        ThemeObserver theme = ThemeObserver.getInstance();
        return theme.hasZthFile(themeName);
    }

    public static boolean isXthCached(String resourceUuid) {
        ThemeObserver theme = ThemeObserver.getInstance();
        return theme.hasXthFile(resourceUuid);
    }

    /**
     * True only when both strings are non-empty, the file exists, and content contains the file's
     * last path segment; for example "/x/a.xth" matches any content that includes "a.xth".
     */
    public static boolean isFileNameContained(String fileName, String content) {
        if (!(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(content))) {
            File file = new File(fileName);
            if (file.exists()) {
                return content.contains(file.getName());
            }
        }
        return false;
    }

    /**
     * Recomputes and creates the directory whenever the stored AppFlags path does not exist on
     * disk, so a deleted directory is rebuilt on the next call; the other directory getters follow
     * the same pattern.
     */
    public static  String getThemeDir(Context context) {
        if (!FileUtil.isPathExisting(AppFlags.themeDir)) {
            AppFlags.themeDir = context.getExternalFilesDir(null) + File.separator + "Theme";
            FileUtil.createDirectory(AppFlags.themeDir);
        }
        return AppFlags.themeDir;
    }

    public static  String getDecryptThemeDir(Context context) {
        if (!FileUtil.isPathExisting(AppFlags.decryptThemeDir)) {
            AppFlags.decryptThemeDir = context.getExternalFilesDir(null) + File.separator + "decrypt_theme";
            FileUtil.createDirectory(AppFlags.decryptThemeDir);
        }
        return AppFlags.decryptThemeDir;
    }

    public static  String getDiyDir(Context context) {
        if (!FileUtil.isPathExisting(AppFlags.diyDir)) {
            AppFlags.diyDir = context.getExternalFilesDir(null) + File.separator + "DIY";
            FileUtil.createDirectory(AppFlags.diyDir);
        }
        return AppFlags.diyDir;
    }

    public static  String getEasyDiyDir(Context context) {
        if (!FileUtil.isPathExisting(AppFlags.easyDiyDir)) {
            AppFlags.easyDiyDir = context.getExternalFilesDir(null) + File.separator + ".EasyDIY";
            FileUtil.createDirectory(AppFlags.easyDiyDir);
        }
        return AppFlags.easyDiyDir;
    }
    

    /**
     * Nested inside the .EasyDIY directory, but cached and created separately from getEasyDiyDir.
     */
    public static  String getEditDir(Context context) {
        if (!FileUtil.isPathExisting(AppFlags.editDir)) {
            AppFlags.editDir = context.getExternalFilesDir(null) + File.separator + ".EasyDIY" + File.separator + "Edit";
            FileUtil.createDirectory(AppFlags.editDir);
        }
        return AppFlags.editDir;
    }

    /**
     * 获取主题名通过路径
     */
    public static String getThemeNameFromPath(String path) {
        // Empty paths and paths not ending in .xth or .zth come back unchanged.
        if (TextUtils.isEmpty(path))
            return path;
        if (!path.endsWith(".xth")) {
            if (!path.endsWith(".zth"))
                return path;
        }
        if (!isThemeFileNameValid(path)) {
            // Without a seven-character id part, only the extension is dropped and underscores
            // become spaces, so "My_Theme.zth" gives "My Theme".
            return path.substring(0, path.lastIndexOf(".")).replace("_", " ");
        }
        int length = path.length();
        String[] split = path.split("_");
        int partCount = split.length;
        // With an id part, the last underscore segment and its underscore are cut off. For
        // "My_Theme_1234567.xth" (length 20), the last segment "1234567.xth" has length 11, so the
        // first 8 characters, "My_Theme", are kept and returned as "My Theme".
        if (partCount >= 2)
            return path.substring(0, (length - split[partCount - 1].length()) - 1).replace("_", " ");
        return path.substring(0, path.lastIndexOf("."));
    }

    /**
     * 获取字体通过路径
     */
    public static String getFontPath(String fontKey) {
        String fontPath = "";
        try {
            // Stays an empty string when the library is old or the query throws.
            if (!isOldThemeVersion()) {
                fontPath = TranThemeFilesProvider.getInstance().getFontPath(fontKey);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "getFontPath error =" + e);
            }
        }
        return fontPath;
    }

    /**
     * 获取字体描述getFontDescriptionFile
     */
    public static File getFontDescriptionFile(String fontKey) {
        File file = null;
        try {
            // Stays null when the library is old or the query throws.
            if (!isOldThemeVersion()) {
                file = TranThemeFilesProvider.getInstance().getFontDescription(fontKey);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "getFontDescriptionFile error =" + e);
            }
        }
        return file;
    }

    /**
     * 获取壁纸文件地址
     */
    public static String getWallpaperFilePath(int id) {
        // For example, id 42 gives the wallpaper directory followed by 42.jpg.
        return getWallpaperDir() + File.separator + (id + ".jpg");
    }

    public static String getWallpaperDir() {
        return getWallpaperRootPath(AppInitializer.getContext());
    }

    public static String getWallpaperRootPath(Context context) {
        // With a null context, an error is logged and the stored path is returned without checking
        // that it exists.
        if (context != null) {
            if (!FileUtil.isPathExisting(AppFlags.wallpaperRootPath)) {
                AppFlags.wallpaperRootPath = context.getExternalFilesDir(null) + File.separator + ".Wallpaper";
                FileUtil.createDirectory(AppFlags.wallpaperRootPath);
            }
            return AppFlags.wallpaperRootPath;
        }
        Log.e(TAG, "getWallpaperRootPath: context is null, return = " + AppFlags.wallpaperRootPath);
        return AppFlags.wallpaperRootPath;
    }

    /**
     * Returns the last path segment only for a path that exists on disk; an empty or missing path
     * gives an empty string.
     */
    public static String getFileName(String path) {
        String fileName = "";
        if (TextUtils.isEmpty(path)) {
            return fileName;
        }
        File file = new File(path);
        if (!file.exists()) {
            return fileName;
        }
        String value = file.getName();
        if (value == null || value.isEmpty()) {
            return fileName;
        }
        return value;
    }

    /**
     * Tries name_id.xth first and then name.xth without the id, both in the theme directory with
     * spaces replaced by underscores; for "My Theme" and 12 these are My_Theme_12.xth and
     * My_Theme.xth.
     */
    public static String findThemeFilePath(String themeName, int id) {
        String themeDir = ThemeUtils.getThemeDir(AppInitializer.getContext());
        String themeFileName = (themeName + "_" + id + ".xth").replace(" ", "_");
        String filePath = themeDir + File.separator + themeFileName;
        if (FileUtil.isPathExisting(filePath)) {
            return filePath;
        }
        String themePath = ThemeUtils.getThemeDir(AppInitializer.getContext()) + File.separator + (themeName + ".xth").replace(" ", "_");
        if (FileUtil.isPathExisting(themePath)) {
            return themePath;
        }
        return null; // Neither the path with id nor without id exists
    }

    /**
     * Builds "rating subtitle price subtitle" when the rating is positive, and only "price
     * subtitle" otherwise. In the first case the rating part, minus its trailing space, takes
     * normalColor, and the price part takes discountColor with a strikethrough. For rating 1.5 and
     * subtitle "USD", the prefix "1.5 USD " is 8 characters long, so normalColor covers 0 to 7 and
     * the other spans start at 8. In the second case the whole text takes normalColor.
     */
    public  static SpannableString buildPriceSpannable(ThemeInfo item, int normalColor, int discountColor) {
        String discountText = "" + (item.getRating() > 0.0d ? item.getRating() + " " + item.getSubtitle() + " " : "");
        String html = discountText + item.getPrice() + " " + item.getSubtitle();
        SpannableString spannableString = new SpannableString(html);

        int colorBlue = normalColor;
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(colorBlue);

        int colorRed = discountColor;
        ForegroundColorSpan redSpan = new ForegroundColorSpan(colorRed);

        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

        if (discountText.length() > 0) {
            spannableString.setSpan(blueSpan, 0, discountText.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(redSpan, discountText.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(strikethroughSpan, discountText.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spannableString.setSpan(blueSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    public static boolean isLockWallpaperFromOtherApp(Context context) {
        try {
            // An unset value comes back as null, so equals throws and the catch yields false; the
            // result is true only when a package other than this app is recorded.
            String transsion_lock_wallpaper_callingpackge = Settings.System.getString(context.getContentResolver(), "transsion_lock_wallpaper_callingpackge");
            return !transsion_lock_wallpaper_callingpackge.equals(context.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when the secure setting is exactly 0; a missing setting or a read failure keeps
     * the default of 1 and gives false.
     */
    public static boolean isAodFromGlobalThemeDisabled(Context context) {
        int value = 1;
        try {
            value = Settings.Secure.getInt(context.getContentResolver(), "aod_resource_from_global_theme", 1);
        } catch (Exception e) {
        }
        if (value == 0) {
            return true;
        }
        return false;
    }


    private static boolean isDigitAt(String text, int index) {
        // The length check keeps charAt from throwing when the index lies past the end.
        return index < text.length() && Character.isDigit(text.charAt(index));
    }
}
