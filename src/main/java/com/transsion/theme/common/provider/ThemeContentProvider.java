/*
 * Serves other apps through call(). Given a caller package and a method name, it either lists
 * downloaded wallpapers or downloaded, DIY or easy-DIY themes as content Uris, or deletes
 * wallpaper and theme files by name. call validates the extras and hands off to handleCall, which
 * dispatches on the method string to the listing helpers, ThemeServiceManager or the delete
 * helpers. Deletions notify ThemeObserver for each file and then send a local broadcast so
 * listeners in the same process can refresh. The remaining provider methods are stubs.
 */
package com.transsion.theme.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.util.FileUtil;

import app.apps.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.theme.manager.ThemeObserver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources.ThemeServiceManager;

public class ThemeContentProvider extends ContentProvider {

    private static final String TAG = "ThemeContentProvider";

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate: create ThemeContentProvider");
        return true;
    }

    /**
     * Entry point for all requests. Every failure path, including an exception thrown inside
     * handleCall, returns an empty Bundle instead of propagating. The caller must supply its
     * package name in extras under "call_package_name", and method must be non-empty.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg,
                       @Nullable Bundle extras) {
        Bundle bundle = new Bundle();
        try {
            if (extras == null) {
                Log.e(TAG, "call: extras is null");
                return bundle;
            }
            String packageName = extras.getString("call_package_name");
            Log.d(TAG, "call: packageName = " + packageName + ", method = " + method);
            if (TextUtils.isEmpty(packageName) ||  TextUtils.isEmpty(method)) {
                Log.e(TAG, "call: unknown packageName return or method = " + method);
                return bundle;
            }

            bundle = handleCall(method, extras, packageName);
        } catch (Exception e) {
            Log.e(TAG, "call: e = " + e);
        }
        return bundle;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    private Bundle handleCall(String method, Bundle extras, String packageName) {
        Bundle bundle = new Bundle();
        // Repeats the checks made in call, so handleCall on its own also returns an empty Bundle
        // for null extras or an empty package name.
        if (extras == null || TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "handleCall: source is null or packageName is null");
            return bundle;
        }
        List<Uri> themeList;
        // Listing branches store their Uris in the Bundle and fall through to add "number". Delete
        // branches and unknown methods return early with an empty Bundle.
        if ("method_get_download_wallpaper".equals(method)) {
            // For wallpapers, the package that receives read grants defaults to the caller's own
            // package. The theme branches below default to null instead.
            String usingPackageName = extras.getString("using_package_name", packageName);
            ArrayList<Uri> uris = getWallpaperUris(usingPackageName);
            bundle.putParcelableArrayList("wallpaper_uris", uris);
            themeList = uris;
        } else if ("method_delete_download_wallpaper".equals(method)) {
            ArrayList<String> deleteWallpaperList = extras.getStringArrayList("delete_wallpaper_list");
            deleteWallpapers(deleteWallpaperList);
            return bundle;
        } else if ("method_get_download_theme".equals(method)) {
            String usingPackageName = extras.getString("using_package_name", null);
            themeList = ThemeServiceManager.getInstance().getDownloadThemes(getContext(), usingPackageName);
            // The cast requires getDownloadThemes to return an ArrayList at runtime. Otherwise the
            // ClassCastException is caught in call and the caller gets an empty Bundle.
            bundle.putParcelableArrayList("theme_uris", (ArrayList<? extends Parcelable>) themeList);
        } else if ("method_delete_theme".equals(method)) {
            ArrayList<String> deleteThemeList = extras.getStringArrayList("delete_theme_list");
            deleteThemes(deleteThemeList);
            return bundle;
        } else if ("method_get_download_diy_theme".equals(method)) {
            String usingPackageName = extras.getString("using_package_name", null);
            themeList = ThemeServiceManager.getInstance().getDownloadDiyThemes(getContext(), usingPackageName);
            bundle.putParcelableArrayList("theme_uris", (ArrayList<? extends Parcelable>) themeList);
        } else if ("method_get_easy_diy_theme".equals(method)) {
            String usingPackageName = extras.getString("using_package_name", null);
            themeList = ThemeServiceManager.getInstance().getEasyDiyThemes(getContext(), usingPackageName);
            bundle.putParcelableArrayList("theme_uris", (ArrayList<? extends Parcelable>) themeList);
        } else {
            return bundle;
        }
        // Example: three wallpaper images produce "wallpaper_uris" holding three Uris and "number"
        // set to 3.
        bundle.putInt("number", themeList.size());
        return bundle;
    }

    /**
     * Builds content Uris for image files lying directly in the wallpaper root directory;
     * subdirectories are not walked. Each Uri gets a read grant for usingPackageName. An empty
     * package name, a missing or unlistable directory (listFiles returns null) or a null context
     * each yield an empty list.
     */
    private ArrayList<Uri> getWallpaperUris(String usingPackageName) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (TextUtils.isEmpty(usingPackageName)) {
            Log.e(TAG, "getWallpaperUris: usingPackageName is null return");
            return uris;
        }
        String wallpaperRootPath = ThemeUtils.getWallpaperRootPath(getContext());
        File[] files = new File(wallpaperRootPath).listFiles();
        if (files != null) {
            Context context = getContext();
            if (context != null) {
                for (File file : files) {
                    String path = file.getPath();
                    // Files that FileUtil.isImageFile rejects are logged and skipped.
                    if (FileUtil.isImageFile(path)) {
                        // FileProvider maps the file to a content Uri under this authority. If the
                        // file lies outside the paths that authority is configured to share,
                        // getUriForFile throws IllegalArgumentException, which ends up in call's
                        // catch.
                        Uri uri = FileProvider.getUriForFile(getContext(),
                                "com.transsion.theme.shareprovider.fileprovider", file);
                        // Without this read grant, the receiving package could not open the
                        // returned Uri.
                        context.grantUriPermission(usingPackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uris.add(uri);
                    } else {
                        Log.e(TAG, "getWallpaperUris: path = " + path + ", is not picture");
                    }
                }
            } else {
                Log.e(TAG, "getWallpaperUris: context is null, return");
            }
        }
        Log.d(TAG, "getWallpaperUris: uris size = " + uris.size());
        return uris;
    }

    /**
     * Deletes the files in the wallpaper root whose bare file name appears in deleteWallpaperList,
     * looking only at the top level. Example: the list ["a.jpg"] with a.jpg and b.png on disk
     * deletes only a.jpg. Names with no matching file are ignored.
     */
    private void deleteWallpapers(ArrayList<String> deleteWallpaperList) {
        if (deleteWallpaperList == null || deleteWallpaperList.isEmpty()) {
            Log.e(TAG, "deleteWallpaper: not delete wallpaper");
            return;
        }
        String wallpaperRootPath = ThemeUtils.getWallpaperRootPath(getContext());
        File[] files = new File(wallpaperRootPath).listFiles();
        ArrayList<File> deleteFiles = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (deleteWallpaperList.contains(name)) {
                    deleteFiles.add(file);
                }
            }
            Log.d(TAG, "deleteWallpaper: deleteFile size = " + deleteFiles.size());
        }
        if (!deleteFiles.isEmpty()) {
            for (File deleteFile : deleteFiles) {
                if (deleteFile.exists()) {
                    boolean result = deleteFile.delete();
                    // ThemeObserver is told the file is gone even when delete() returned false.
                    ThemeObserver.getInstance().updateFile(deleteFile.getName(), false);
                    if (!result) {
                        Log.d(TAG, "deleteWallpaper: deleteFile failed, path = " + deleteFile.getPath());
                    }
                }
            }
        }
        // The broadcast goes out whenever the list was non-empty, even if no file matched.
        // LocalBroadcastManager delivers it only within this app's process.
        if (getContext() != null) {
            Intent intent = new Intent();
            intent.setAction("com.transsion.theme.broadcast_wallpaper");
            intent.putExtra("isDelete", true);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            Log.d(TAG, "deleteWallpaper: send the wallpaper delete broadcast");
        }
    }

    /**
     * Follows the same flow as deleteWallpapers but searches both the normal theme directory and
     * the DIY directory. A name present in both is deleted from both.
     */
    private void deleteThemes(ArrayList<String> deleteThemeList) {
        if (deleteThemeList == null || deleteThemeList.isEmpty()) {
            Log.e(TAG, "deleteTheme: not delete theme");
            return;
        }
        File[] normalFiles = FileUtil.listFiles(ThemeUtils.getThemeDir(getContext()));
        ArrayList<File> deleteFiles = new ArrayList<>();
        if (normalFiles != null) {
            for (File file : normalFiles) {
                String name = file.getName();
                if (deleteThemeList.contains(name)) {
                    deleteFiles.add(file);
                }
            }
            Log.d(TAG, "deleteWallpaper: deleteFile normal theme size = " + deleteFiles.size());
        }

        File[] diyFiles = FileUtil.listFiles(ThemeUtils.getDiyDir(getContext()));
        if (diyFiles != null) {
            for (File file : diyFiles) {
                String name = file.getName();
                if (deleteThemeList.contains(name)) {
                    deleteFiles.add(file);
                }
            }
            // deleteFiles already holds the normal-theme matches, so this count is the running
            // total.
            Log.d(TAG, "deleteWallpaper: deleteFile diy theme size = " + deleteFiles.size());
        }

        if (!deleteFiles.isEmpty()) {
            for (File deleteFile : deleteFiles) {
                if (deleteFile.exists()) {
                    boolean result = deleteFile.delete();
                    ThemeObserver.getInstance().updateFile(deleteFile.getName(), false);
                    if (!result) {
                        Log.d(TAG, "deleteTheme: deleteFile failed, path = " + deleteFile.getPath());
                    }
                }
            }
        }

        // Notifies in-process listeners with isDelete set to true, under the same conditions as
        // the wallpaper broadcast.
        if (getContext() != null) {
            Intent intent = new Intent();
            intent.setAction("com.transsion.theme.broadcast_theme");
            intent.putExtra("isDelete", true);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            Log.d(TAG, "deleteTheme: send the theme delete broadcast");
        }
    }
}
