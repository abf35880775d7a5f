/*
 * Wraps calls from this app to a content provider hosted by the launcher package, which apply
 * themes and report the theme in use. The apply methods check the path and turn the file into a
 * FileProvider content URI. They then grant the launcher read access and pass the URI and flags in
 * a Bundle to a named provider method. The three list methods each scan one local folder and
 * return content URIs for matching files. A single shared instance is created lazily and has no
 * instance fields, so its methods need no call order.
 */
package app.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.apps.ThemeUtils;
import app.util.FileUtil;
import app.util.LauncherPackage;

import com.transsion.theme.theme.model.ThemeBean;

import java.io.File;
import java.util.ArrayList;

public class ThemeServiceManager {

    private final static String TAG = "ThemeServiceManager";

    /**
     * Built once at class load from the launcher package name; every provider call in this class
     * goes to this authority.
     */
    private static final String providerUri = "content://" + LauncherPackage.getLauncherPackage() + ".SystemThemeContentProvider";
    private static final byte[] LOCK = new byte[0];
    /**
     * volatile pairs with the double-checked lock in getInstance, so another thread never sees a
     * partly built instance.
     */
    private static volatile ThemeServiceManager instance;

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both passed the outer check from creating two instances.
     */
    public static ThemeServiceManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ThemeServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Same as applyDiyThemeIconReplace with isIconReplace set to false.
     */
    public void applyDiyTheme(Context context, String path, boolean isShowDialogMenu) {
        applyDiyThemeIconReplace(context, path, isShowDialogMenu, false);

    }

    /**
     * Returns after logging when the context is null or the path is empty or missing. Provider
     * errors are logged, not thrown, so the caller gets no signal of failure.
     */
    public void applyDiyThemeIconReplace(Context context, String path, boolean isShowDialogMenu, boolean isIconReplace) {
        if (context == null) {
            Log.e(TAG, "applyDiyTheme: context is null");
            return;
        }
        if (TextUtils.isEmpty(path) || !FileUtil.isPathExisting(path)) {
            Log.e(TAG, "applyDiyTheme: error themePath = " + path);
            return;
        }

        Bundle bundle = new Bundle();
        String callPackage = "com.transsion.theme";
        // getUriForFile runs outside the try below, so a file outside the FileProvider's
        // configured roots raises its exception to the caller.
        Uri uri = FileProvider.getUriForFile(context, "com.transsion.theme.shareprovider.fileprovider",
                new File(path));
        final String targetPackageName = LauncherPackage.getLauncherPackage();
        // When the launcher package name is empty, no read grant is made, but the request is still
        // sent.
        if (!TextUtils.isEmpty(targetPackageName)) {
            context.grantUriPermission(LauncherPackage.getLauncherPackage(),
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Log.e(TAG, "applyDiyTheme: error targetPackageName = " + targetPackageName);
        }
        // The DIY request carries only the content URI, not the raw path, plus the dialog and
        // icon-replace flags.
        bundle.putString("call_package_name", callPackage);
        bundle.putBoolean("auto_show_dialog", isShowDialogMenu);
        bundle.putBoolean("theme_icon_replace", isIconReplace);
        bundle.putParcelable("theme_uri", uri);

        Uri mUri = Uri.parse(providerUri);
        try {
            context.getContentResolver().
                    call(mUri, "method_apply_diy_theme", null, bundle);

        } catch (Exception e) {
            Log.e(TAG, "applyDiyTheme: e = " + e);
        }
    }


    /**
     * Unlike the DIY call, the bundle also carries the theme id, the raw file path and the
     * isBackHome flag under auto_go_home, alongside the content URI.
     */
    public void applyTheme(Context context, int themeId, String path, boolean isShowDialogMenu, boolean isBackHome) {
        if (context == null) {
            Log.e(TAG, "applyTheme: context is null");
            return;
        }
        if (TextUtils.isEmpty(path) || !FileUtil.isPathExisting(path)) {
            Log.e(TAG, "applyTheme: error themePath = " + path);
            return;
        }

        Bundle bundle = new Bundle();
        String callPackage = "com.transsion.theme";
        bundle.putString("call_package_name", callPackage);
        bundle.putInt("theme_id", themeId);
        bundle.putString("theme_path", path);
        bundle.putBoolean("auto_show_dialog", isShowDialogMenu);
        bundle.putBoolean("auto_go_home", isBackHome);

        Uri uri = FileProvider.getUriForFile(context, "com.transsion.theme.shareprovider.fileprovider",
                new File(path));

        final String targetPackageName = LauncherPackage.getLauncherPackage();
        if (!TextUtils.isEmpty(targetPackageName)) {
            context.grantUriPermission(LauncherPackage.getLauncherPackage(),
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            Log.e(TAG, "applyTheme: error targetPackageName = " + targetPackageName);
        }

        bundle.putParcelable("theme_uri", uri);

        // Any exception from the provider call is logged and swallowed.
        Uri mUri = Uri.parse(providerUri);
        try {
            context.getContentResolver().
                    call(mUri, "method_apply_theme", null, bundle);

        } catch (Exception e) {
            Log.e(TAG, "applyTheme: e = " + e);
        }
    }


    /**
     * Returns content URIs for DIY theme archives in the DIY folder. The list is never null; it is
     * empty when the context is null, the folder is missing or not a directory, or no file
     * matches.
     */
    public ArrayList getDownloadDiyThemes(Context context,
                                          String targetPackageName) {
        ArrayList uriLists = new ArrayList();
        if (context == null) {
            Log.e(TAG, "getDownloadDiyTheme: context is null");
            return uriLists;
        }
        File rootFile = new File(ThemeUtils.getDiyDir(context));
        if (!rootFile.exists()) {
            //Nothing to do
        } else {
            if (rootFile.isDirectory()) {
                File[] files = rootFile.listFiles();
                if (files != null && files.length >= 1) {
                    for (File file : files) {
                        // Only plain files ending in .zth that FileUtil.isArchiveFile accepts
                        // qualify; subfolders are not searched.
                        if (!file.isDirectory() && file.getName().endsWith(".zth") && FileUtil.isArchiveFile(file)) {
                            Uri uri = FileProvider.getUriForFile(context, "com.transsion.theme.shareprovider.fileprovider",
                                    file);
                            // Each URI gets a read grant for targetPackageName when a name is
                            // given. With an empty name, the URI is still returned but not
                            // granted.
                            if (!TextUtils.isEmpty(targetPackageName)) {
                                context.grantUriPermission(targetPackageName,
                                        uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            uriLists.add(uri);
                        }
                    }
                } else {
                    // An empty folder, or one that listFiles cannot read, returns early and skips
                    // the size log below.
                    Log.d(TAG, "getDownloadDiyTheme: not download file");
                    return uriLists;
                }
            } else {
                Log.e(TAG, "getDownloadDiyTheme: rootFile is not directory");
            }
        }
        Log.d(TAG, "getDownloadDiyTheme: uris size = " + uriLists.size());
        return uriLists;
    }

    /**
     * Same scan as getDownloadDiyThemes, but over the theme folder, taking .xth files that
     * FileUtil.isPaidTheme rejects.
     */
    public ArrayList getDownloadThemes(Context context,
                                       String targetPackageName) {
        ArrayList uriLists = new ArrayList();
        if (context == null) {
            Log.e(TAG, "getDownloadTheme: context is null");
            return uriLists;
        }
        File rootFile = new File(ThemeUtils.getThemeDir(context));
        if (!rootFile.exists()) {
            //Nothing to do
        } else {
            if (rootFile.isDirectory()) {
                File[] files = rootFile.listFiles();
                if (files != null && files.length >= 1) {
                    for (File file : files) {
                        if (!file.isDirectory() && file.getName().endsWith(".xth") && !FileUtil.isPaidTheme(file)) {
                            Uri uri = FileProvider.getUriForFile(context, "com.transsion.theme.shareprovider.fileprovider",
                                    file);
                            if (!TextUtils.isEmpty(targetPackageName)) {
                                context.grantUriPermission(targetPackageName,
                                        uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            uriLists.add(uri);
                        }
                    }
                } else {
                    Log.d(TAG, "getDownloadTheme: not download file");
                    return uriLists;
                }
            } else {
                Log.e(TAG, "getDownloadTheme: rootFile is not directory");
            }
        }
        Log.d(TAG, "getDownloadTheme: uris size = " + uriLists.size());
        return uriLists;
    }

    /**
     * Same scan as getDownloadDiyThemes, but over the edit folder, with the same .zth archive
     * check.
     */
    public ArrayList getEasyDiyThemes(Context context,
                                      String targetPackageName) {
        ArrayList uriLists = new ArrayList();
        if (context == null) {
            Log.e(TAG, "getEasyDiyTheme: context is null");
            return uriLists;
        }
        File rootFile = new File(ThemeUtils.getEditDir(context));
        if (!rootFile.exists()) {
            //Nothing to do
        } else {
            if (rootFile.isDirectory()) {
                File[] files = rootFile.listFiles();
                if (files != null && files.length >= 1) {
                    for (File file : files) {
                        if (!file.isDirectory() && file.getName().endsWith(".zth") && FileUtil.isArchiveFile(file)) {
                            Uri uri = FileProvider.getUriForFile(context, "com.transsion.theme.shareprovider.fileprovider",
                                    file);
                            if (!TextUtils.isEmpty(targetPackageName)) {
                                context.grantUriPermission(targetPackageName,
                                        uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            }
                            uriLists.add(uri);
                        }
                    }
                } else {
                    Log.d(TAG, "getEasyDiyTheme: not download file");
                    return uriLists;
                }
            } else {
                Log.e(TAG, "getEasyDiyTheme: rootFile is not directory");
            }
        }
        Log.d(TAG, "getEasyDiyTheme: uris size = " + uriLists.size());
        return uriLists;
    }

    /**
     * Asks the provider for the theme in use and copies the reply into a new ThemeBean. Returns
     * null when the context is null, the reply is null or the call throws.
     */
    public ThemeBean getUsingThemeInfo(Context context) {
        if (context == null) {
            Log.e(TAG, "getUsingThemeInfo: context is null, return");
            return null;
        }
        String methodGet = "method_get_using_theme";
        Bundle bundle = new Bundle();
        String callPackage = "com.transsion.theme";
        bundle.putString("call_package_name", callPackage);
        Uri mUri = Uri.parse(providerUri);
        try {
            Bundle result = context.getContentResolver().
                    call(mUri, methodGet, null, bundle);
            if (result != null) {
                // Missing keys fall back to defaults: id 0, type 1, custom DIY false and a fixed
                // package name. theme_path has no default and may be null.
                int themeId = result.getInt("theme_id", 0);
                String themePath = result.getString("theme_path");
                int themeType = result.getInt("theme_type", 1);
                boolean isEasyDiy = result.getBoolean("theme_custom_diy", false);
                String themePackageName = result.getString("theme_package_name", "com.xostheme.ziptheme");
                ThemeBean bean = new ThemeBean();
                bean.setThemeId(themeId);
                bean.setType(themeType);
                bean.setPath(themePath);
                bean.setCustomDiy(isEasyDiy);
                bean.setThemePackageName(themePackageName);
                return bean;
            } else {
                Log.e(TAG, "getUsingThemeInfo: result is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "getUsingThemeInfo: e = " + e);
        }
        return null;
    }

    /**
     * Returns null when getUsingThemeInfo returns null; otherwise the path may still be null if
     * the provider sent none.
     */
    public String getUsingThemePath(Context context) {
        ThemeBean bean = getUsingThemeInfo(context);
        if (bean != null) {
            return bean.getPath();
        }
        return null;
    }

}
