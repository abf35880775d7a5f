/*
 * Pulls theme, DIY theme, easy DIY theme, video show and wallpaper files from the launcher's
 * system theme content provider into this app's external files directory. Each getDownload method
 * asks the provider for a list of Uris and passes the list to a parse method, which copies every
 * Uri through a save method. It then calls the matching provider delete method and returns the
 * copied files. A save method accepts only content Uris whose authority contains "fileprovider",
 * picks a target directory from the Uri path with a resolve method, and copies the stream with
 * copyFromFileProviderUri. Each resolved directory and copied file name is checked by isWithinDir
 * against its base directory, and a failed check yields null, so nothing is written.
 */
package app.resources;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.util.LauncherPackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;

public class ThemeDataMigrator {
    private static final String TAG = "ThemeDataMigrateManager";
    /**
     * The authority is built once, when the class loads, from the launcher package, so every
     * provider call in this class goes to the same provider.
     */
    private static final String providerUri = "content://" + LauncherPackage.getLauncherPackage() + ".SystemThemeContentProvider";
    private static volatile ThemeDataMigrator instance = null;
    /**
     * This zero-length array serves only as the monitor for creating the singleton.
     */
    private final static byte[] lock = new byte[0];

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static ThemeDataMigrator getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ThemeDataMigrator();
                }
            }
        }
        return instance;
    }

    // type: 1 = theme, 2 = DIY theme, 3 = easy DIY theme
    public static String resolveThemePath(Context context, int type, String uriPath) {
        String path = null;
        if (type == 1) {
            String srcThemePaths = "Theme";
            String subPath = "";
            // lastIndexOf matches the last occurrence of the marker, even one inside the file
            // name.
            int index = uriPath.lastIndexOf(srcThemePaths);
            int lastSeparator = uriPath.lastIndexOf(File.separator);
            if (index >= 0) {
                int start = index + srcThemePaths.length();
                int end = lastSeparator;
                try {
                    // For "/data/Theme/abc/x.thm", start is just after "Theme" and end is the last
                    // "/", so subPath is "/abc" and the target is <external files>/Theme/abc.
                    subPath = uriPath.substring(start, end);
                } catch (Exception e) {
                    Log.e(TAG, "getTargetVideoShowPath: e = " + e);
                }
            }
            Log.d(TAG, "getTargetThemePath: subPath = " + subPath);
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(context.getExternalFilesDir(null))
                    .append(File.separator)
                    .append(srcThemePaths)
                    .append(subPath);
            path = pathBuilder.toString();
            // The check compares canonical forms, so a subPath such as "/../.." that would climb
            // above the Theme directory makes the result null.
            String basePath = context.getExternalFilesDir(null) + File.separator + srcThemePaths;
            if (!isWithinDir(basePath, path)) {
                Log.e(TAG, "getTargetThemePath: path outside of " + basePath);
                path = null;
            }
        } else if (type == 2 || type == 3) {
            // Uses the same derivation as type 1 with a different marker; ".EasyDIY" keeps its
            // leading dot in both the match and the directory name.
            String srcThemePaths = (type == 2) ? "DIY" :  ".EasyDIY";
            String subPath = "";
            int index = uriPath.lastIndexOf(srcThemePaths);
            int lastSeparator = uriPath.lastIndexOf(File.separator);
            if (index >= 0) {
                int start =  index + srcThemePaths.length();
                int end = lastSeparator;
                try {
                    subPath = uriPath.substring(start, end);
                } catch (Exception e) {
                    Log.e(TAG, "getTargetVideoShowPath: e = " + e);
                }
            }
            Log.d(TAG, "getTargetThemePath: subPath = " + subPath);
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(context.getExternalFilesDir(null))
                    .append(File.separator)
                    .append(srcThemePaths)
                    .append(subPath);
            path = pathBuilder.toString();
            String basePath = context.getExternalFilesDir(null) + File.separator + srcThemePaths;
            if (!isWithinDir(basePath, path)) {
                Log.e(TAG, "getTargetThemePath: path outside of " + basePath);
                path = null;
            }
        }
        Log.d(TAG, "getTargetThemePath: path = " + path);
        return path;
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes ".." and "." segments, then accepts
     * the base itself or anything under it. Appending the separator before startsWith keeps a
     * sibling such as /ext/Theme2 from passing as inside /ext/Theme. An IOException while
     * canonicalising counts as outside.
     */
    private static boolean isWithinDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            Log.e(TAG, "isWithinDir: e = " + e);
            return false;
        }
    }

    /**
     * Mirrors resolveThemePath with the ".videoshow" marker: the folders between the last marker
     * and the last separator are appended to <external files>/.videoshow. For example,
     * "/p/.videoshow/a/b/v.mp4" gives <external files>/.videoshow/a/b.
     */
    public static String resolveVideoShowPath(Context context, String uriPath) {
        String pathBuilder = context.getExternalFilesDir(null) +
                File.separator +
                ".videoshow";

        String matchStr = ".videoshow";
        int index = uriPath.lastIndexOf(matchStr);
        int lastSeparator = uriPath.lastIndexOf(File.separator);
        String subPath = "";
        if (index >= 0) {
            int start =  index + matchStr.length();
            int end = lastSeparator;
            try {
                subPath = uriPath.substring(start, end);
            } catch (Exception e) {
                Log.e(TAG, "getTargetVideoShowPath: e = " + e);
            }
        }
        Log.d(TAG, "getTargetVideoShowPath: subPath = " + subPath);
        // baseDir is captured before subPath is appended, so the containment check compares
        // against the plain .videoshow directory.
        String baseDir = pathBuilder;
        pathBuilder += subPath;
        Log.d(TAG, "getTargetVideoShowPath: path = " + pathBuilder);
        if (!isWithinDir(baseDir, pathBuilder)) {
            Log.e(TAG, "getTargetVideoShowPath: path outside of " + baseDir);
            return null;
        }
        return pathBuilder;
    }

    /**
     * Follows the same rule with the ".Wallpaper" marker. A path without the marker leaves subPath
     * empty and yields the base .Wallpaper directory itself, which still passes isWithinDir
     * because equality is accepted.
     */
    public static String resolveWallpaperPath(Context context, String uriPath) {
        String pathBuilder = context.getExternalFilesDir(null)
                + File.separator
                + ".Wallpaper";

        String matchStr = ".Wallpaper";
        int index = uriPath.lastIndexOf(matchStr);
        int lastSeparator = uriPath.lastIndexOf(File.separator);
        String subPath = "";
        if (index >= 0) {
            int start =  index + matchStr.length();
            int end = lastSeparator;
            try {
                subPath = uriPath.substring(start, end);
            } catch (Exception e) {
                Log.e(TAG, "getTargetWallpaperPath: e = " + e);
            }
        }
        Log.d(TAG, "getTargetWallpaperPath: subPath = " + subPath);
        String baseDir = pathBuilder;
        pathBuilder += subPath;
        Log.d(TAG, "getTargetWallpaperPath: path = " + pathBuilder);
        if (!isWithinDir(baseDir, pathBuilder)) {
            Log.e(TAG, "getTargetWallpaperPath: path outside of " + baseDir);
            return null;
        }
        return pathBuilder;
    }

    /**
     * The test is a case-sensitive substring match on the authority, so any authority containing
     * "fileprovider" counts, while a null Uri or null authority does not.
     */
    private static boolean isFileProviderUri(Uri uri) {
        if (uri != null && uri.getAuthority() != null) {
            return uri.getAuthority().contains("fileprovider");
        } else {
            return false;
        }
    }

    /**
     * Copies each Uri and keeps only results that exist on disk, so a Uri that fails to copy is
     * dropped instead of ending the loop. Null or empty input, or a null context, returns null
     * rather than an empty list. Elements are cast to Uri without a check.
     */
    private ArrayList parseThemeUris(Context context, ArrayList uris, int themeType) {
        if (uris == null || uris.isEmpty() || context == null) {
            Log.e(TAG, "parseThemeUris: uris is null, themeType = " + themeType);
            return null;
        }
        ArrayList<File> fileList = new ArrayList<>();
        Iterator i = uris.iterator();
        while (i.hasNext()) {
            Uri uri = (Uri) i.next();
            String resultPath = saveThemeFileByUri(context, uri, themeType);
            Log.d(TAG, "parseThemeUris: uri = " + uri +
                    ", themeType = " + themeType +
                    ", resultPath = " + resultPath);
            if (!TextUtils.isEmpty(resultPath)) {
                File file = new File(resultPath);
                if (file.exists()) {
                    fileList.add(file);
                }
            }
        }
        Log.d(TAG, "parseThemeUris: saved files size = " + fileList.size());
        return fileList;
    }


    private ArrayList parseVideoShowUris(Context context, ArrayList uris) {
        if (uris == null || uris.isEmpty() || context == null) {
            Log.e(TAG, "parseVideoShowUris: uris is null");
            return null;
        }
        ArrayList<File> fileList = new ArrayList<>();
        Iterator i = uris.iterator();
        while (i.hasNext()) {
            Uri uri = (Uri) i.next();
            Log.d(TAG, "parseVideoShowUris: uri = " + uri);
            String targetPath = saveVideoShowFileByUri(context, uri);
            Log.d(TAG, "parseVideoShowUris: targetPath = " + targetPath);
            if (!TextUtils.isEmpty(targetPath)) {
                File file = new File(targetPath);
                if (file.exists()) {
                    fileList.add(file);
                }
            }
        }
        Log.d(TAG, "parseVideoShowUris: saved files size = " + fileList.size());
        return fileList;
    }

    /**
     * Unlike the theme and video show parsers, this one does not reject an empty list; it returns
     * an empty result rather than null.
     */
    private ArrayList parseWallpaperUris(Context context, ArrayList uris) {
        if (uris == null || context == null) {
            Log.e(TAG, "parseWallpaperUris: uris is null");
            return null;
        }
        ArrayList<File> fileList = new ArrayList<>();
        Iterator i = uris.iterator();
        while (i.hasNext()) {
            Uri uri = (Uri) i.next();
            String targetPath = saveWallpaperFileByUri(context, uri);
            Log.d(TAG, "parseWallpaperUris: uri = " + uri +
                    ", targetPath = " + targetPath);
            if (!TextUtils.isEmpty(targetPath)) {
                File file = new File(targetPath);
                if (file.exists()) {
                    fileList.add(file);
                }
            }
        }
        Log.d(TAG, "parseWallpaperUris: saved files size = " + fileList.size());
        return fileList;
    }

    /**
     * Copies the content behind uri into destPath under the last segment of the Uri path and
     * returns the new file's absolute path. It returns null when uri is null, either path is
     * empty, the name escapes destPath, or the copy throws. A null destPath from a resolve method
     * therefore ends here with null.
     */
    public static String copyFromFileProviderUri(Context context, Uri uri, String destPath) {
        if (uri == null) {
            Log.e(TAG, "getFileFromFileProviderUri: uri is null, return");
            return null;
        }
        String uriPath = uri.getPath();
        Log.d(TAG, "getFileFromFileProviderUri: uriPath = " + uriPath +
                ", targetPath = " + destPath);
        File destFile = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        if (!TextUtils.isEmpty(uriPath) && !TextUtils.isEmpty(destPath)) {
            try {
                File targetParentFile = new File(destPath);
                if (!targetParentFile.exists()) {
                    // mkdirs creates any missing parents, so a nested target such as
                    // .videoshow/a/b works on first use.
                    targetParentFile.mkdirs();
                }

                // Only the last path segment is kept as the file name. For example,
                // "/root/Theme/abc/x.thm" copied into <external files>/Theme/abc becomes
                // .../Theme/abc/x.thm.
                String filePath = destPath +
                        File.separator +
                        uriPath.substring(uriPath.lastIndexOf(File.separator) + 1);

                // A final segment such as ".." would canonicalise to the parent of destPath, so
                // this check rejects it before any stream is opened.
                if (!isWithinDir(destPath, filePath)) {
                    Log.e(TAG, "getFileFromFileProviderUri: filePath outside of " + destPath);
                    return null;
                }

                destFile = new File(filePath);
                inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    // newOutputStream with no options creates the file, or truncates an existing
                    // file of the same name.
                    outputStream = Files.newOutputStream(destFile.toPath());
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    // Copies in 1 KB chunks until read stops returning a positive count.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                } else {
                    // Here destFile stays set but no file is created, so the path is still
                    // returned and the parse methods drop it through their exists check.
                    Log.e(TAG, "getFileFromFileProviderUri: inputStream is null");
                }
            } catch (Exception e) {
                Log.e(TAG, "getFileFromFileProviderUri: e = " + e);
                // The file is deleted only when the output stream was opened, since before that
                // this call has created no file of this name.
                if (outputStream != null) {
                    destFile.delete();
                }
                destFile = null;
            } finally {
                // The finally block closes both streams on every path, each in its own try, so a
                // failed close of one still lets the other close.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception inputEx) {
                        Log.e(TAG, "getFileFromFileProviderUri: inputStream.close() e = " + inputEx);
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                        Log.e(TAG, "getFileFromFileProviderUri: outputStream.close() e = " + ex);
                    }
                }
            }
        }
        String themePath = null;
        // destFile is cleared when opening or copying throws, and a partly written file is
        // removed. Callers keep only files that exist.
        if (destFile != null) {
            themePath = destFile.getAbsolutePath();
        }
        Log.d(TAG, "getFileFromFileProviderUri: themePath = " + themePath);
        return themePath;
    }

    /**
     * Resolves the target directory for the theme type from the Uri path and copies the content
     * there; non-content or non-fileprovider Uris are logged and give null.
     */
    private static String saveThemeFileByUri(Context context, Uri themeUri, int themeType) {
        if (context == null || themeUri == null) {
            return null;
        }
        String resultPath = null;
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(themeUri.getScheme()) &&
                isFileProviderUri(themeUri)) {
            String uriPath = themeUri.getPath();
            String targetDirPath = resolveThemePath(context, themeType, uriPath);
            resultPath = copyFromFileProviderUri(context, themeUri, targetDirPath);
        } else {
            Log.e(TAG, "saveThemeFileByUri, invalid fileProvider uri = " + themeUri);
        }
        return resultPath;
    }

    /**
     * Applies the same gatekeeping as the theme save, but resolves the directory with
     * resolveVideoShowPath.
     */
    private String saveVideoShowFileByUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String resultPath = null;
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme()) &&
                isFileProviderUri(uri)) {
            String uriPath = uri.getPath();
            String targetDirPath = resolveVideoShowPath(context, uriPath);
            Log.d(TAG, "saveVideoShowFileByUri: targetPath = " + targetDirPath);
            resultPath = copyFromFileProviderUri(context, uri, targetDirPath);
        } else {
            Log.e(TAG, "saveVideoShowFileByUri, invalid fileProvideruri = " + uri);
        }
        return resultPath;
    }

    /**
     * Applies the same gatekeeping as the theme save, but resolves the directory with
     * resolveWallpaperPath.
     */
    private static String saveWallpaperFileByUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String resultPath = null;
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme()) &&
                isFileProviderUri(uri)) {
            String uriPath = uri.getPath();
            String targetDirPath = resolveWallpaperPath(context, uriPath);
            resultPath = copyFromFileProviderUri(context, uri, targetDirPath);
        } else {
            Log.e(TAG, "saveWallpaperFileByUri, invalid fileProvideruri = " + uri);
        }
        return resultPath;
    }

    /**
     * Asks the provider for downloaded DIY theme Uris, copies them into the DIY directory (type
     * 2), then asks the provider to delete its DIY themes and returns the copied files. The delete
     * call comes only after copying, so the provider's data is still available while it is read.
     * An empty package name falls back to a fixed default, which is sent as both the using and the
     * calling package. A null result bundle or any exception returns null.
     */
    public ArrayList getDownloadDiyTheme(Context context, String oldApkPkgName) {
        if (TextUtils.isEmpty(oldApkPkgName)) {
            oldApkPkgName = "com.transsion.theme";
        }
        Bundle queryAllBundle = new Bundle();
        queryAllBundle.putString("using_package_name", oldApkPkgName);
        queryAllBundle.putString("call_package_name", oldApkPkgName);
        Uri uri = Uri.parse(providerUri);
        try {
            Bundle bundle = context.getContentResolver().call(uri,
                    "method_get_download_diy_theme",
                    null,
                    queryAllBundle);
            if (bundle != null) {
                // The list is null when the key is absent; parseThemeUris then returns null, and
                // that null is returned after the delete call.
                ArrayList uris = bundle.getParcelableArrayList("theme_uris", Uri.class);
                ArrayList<File> cachedFileList = parseThemeUris(context, uris, 2);
                context.getContentResolver().call(uri,
                        "method_delete_diy_theme",
                        null,
                        queryAllBundle);
                return cachedFileList;
            }
            Log.e(TAG, "METHOD_GET_DOWNLOAD_DIY_THEME: is null ");
        } catch (Exception e) {
            Log.e(TAG, "getDownloadDiyTheme: e = " + e);
        }
        return null;
    }

    /**
     * Runs the same get, copy and delete sequence for wallpapers: the list is read under
     * "wallpaper_uris" and the files are copied into .Wallpaper.
     */
    public ArrayList getDownloadWallpaper(Context context, String oldApkPkgName) {
        if (TextUtils.isEmpty(oldApkPkgName)) {
            oldApkPkgName = "com.transsion.theme";
        }
        Bundle queryAllBundle = new Bundle();
        queryAllBundle.putString("using_package_name", oldApkPkgName);
        queryAllBundle.putString("call_package_name", oldApkPkgName);
        Uri uri = Uri.parse(providerUri);
        try {
            Bundle bundle = context.getContentResolver().call(uri,
                    "method_get_download_wallpaper",
                    null,
                    queryAllBundle);
            if (bundle != null) {
                ArrayList uris = bundle.getParcelableArrayList("wallpaper_uris", Uri.class);
                ArrayList<File> cachedFileList = parseWallpaperUris(context, uris);
                context.getContentResolver().call(uri,
                        "method_delete_download_wallpaper",
                        null,
                        queryAllBundle);
                return cachedFileList;
            }
            Log.e(TAG, "METHOD_NAME_GET_DOWNLOAD_WALLPAPER: is null ");
        } catch (Exception e) {
            Log.e(TAG, "getDownloadWallpaper: e = " + e);
        }
        return null;
    }

    /**
     * Runs the same get, copy and delete sequence for easy DIY themes (type 3), which are stored
     * under .EasyDIY.
     */
    public ArrayList getDownloadEasyDiyTheme(Context context, String oldApkPkgName) {
        if (TextUtils.isEmpty(oldApkPkgName)) {
            oldApkPkgName = "com.transsion.theme";
        }
        Bundle bundle = new Bundle();
        bundle.putString("using_package_name", oldApkPkgName);
        bundle.putString("call_package_name", oldApkPkgName);
        Uri uri = Uri.parse(providerUri);
        Bundle result = null;
        try {
            result = context.getContentResolver().call(uri,
                    "method_get_easy_diy_theme",
                    null,
                    bundle);
            if (result != null) {
                ArrayList uris = result.getParcelableArrayList("theme_uris", Uri.class);
                ArrayList<File> cachedFileList = parseThemeUris(context, uris, 3);
                context.getContentResolver().call(uri,
                        "method_delete_easy_diy_theme",
                        null,
                        bundle);
                return cachedFileList;
            }
            Log.e(TAG, "METHOD_GET_EASY_DIY_THEME: is null ");
        } catch (Exception e) {
            Log.e(TAG, "getDownloadDiyTheme: e = " + e);
        }
        return null;
    }


    /**
     * Runs the same get, copy and delete sequence for regular themes (type 1), which are stored
     * under Theme.
     */
    public ArrayList getDownloadTheme(Context context, String oldApkPkgName) {
        if (TextUtils.isEmpty(oldApkPkgName)) {
            oldApkPkgName = "com.transsion.theme";
        }
        Bundle bundle = new Bundle();
        bundle.putString("using_package_name", oldApkPkgName);
        bundle.putString("call_package_name", oldApkPkgName);
        Uri uri = Uri.parse(providerUri);
        try {
            Bundle callResult = context.getContentResolver().call(uri,
                    "method_get_download_theme",
                    null,
                    bundle);

            if (callResult != null) {
                ArrayList<Uri> uris = callResult.getParcelableArrayList("theme_uris", Uri.class);
                ArrayList<File> cachedFileList = parseThemeUris(context, uris, 1);
                context.getContentResolver().call(uri,
                        "method_delete_theme",
                        null,
                        bundle);
                return cachedFileList;
            }
            Log.e(TAG, "METHOD_GET_DOWNLOAD_THEME: is null ");
        } catch (Exception e) {
            Log.e(TAG, "getDownloadTheme: e = " + e);
        }
        return null;
    }

    /**
     * Runs the same get, copy and delete sequence for video show themes, which are read under
     * "theme_uris" and stored under .videoshow.
     */
    public ArrayList getDownloadVideoShowTheme(Context context, String oldApkPkgName) {
        if (TextUtils.isEmpty(oldApkPkgName)) {
            oldApkPkgName = "com.transsion.theme";
        }
        Bundle queryAllBundle = new Bundle();
        queryAllBundle.putString("using_package_name", oldApkPkgName);
        queryAllBundle.putString("call_package_name", oldApkPkgName);
        Uri uri = Uri.parse(providerUri);
        try {
            Bundle bundle = context.getContentResolver().call(uri,
                    "method_get_video_show_theme",
                    null,
                    queryAllBundle);
            if (bundle != null) {
                ArrayList uris = bundle.getParcelableArrayList("theme_uris",Uri.class);
                ArrayList<File> cachedFileList = parseVideoShowUris(context, uris);
                context.getContentResolver().call(uri,
                        "method_delete_video_show_theme",
                        null,
                        queryAllBundle);
                return cachedFileList;
            }
            Log.e(TAG, "METHOD_GET_VIDEO_SHOW_THEME: is null ");
        } catch (Exception e) {
            Log.e(TAG, "getDownloadWallpaper: e = " + e);
        }
        return null;
    }

}
