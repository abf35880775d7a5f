/*
 * Keeps in-memory lists of theme (.xth), wallpaper (.jpg) and diy (.zth) file names, so callers
 * can ask whether a file is present without checking the disk each time. init starts one
 * background scan. The scan first runs migrateFromLauncher, then fills each list from its
 * directory listing, appends ids of non-prebuilt installed theme packages to the .xth list, and
 * sets the matching loaded flag. Until a flag is set, the has*File queries fall back to a
 * File.exists check through existsInDir. updateFile and setXthFile keep the lists current as files
 * are added or removed.
 */
package app.theme.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.resource.theme.GlobalThemeServiceManager;
import com.transsion.resource.theme.TranThemePackageInfo;

import app.apps.ThemeUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.resources.ThemeManager;
import app.resources.ThemeDataMigrator;

import app.recycler2.PreferenceUtils;

import app.thread.ThreadUtils;

/**
 * Singleton: all state lives in the one eagerly built instance, shared by the background scan and
 * every caller.
 */
public class ThemeObserver {

    private static final ThemeObserver instance = new ThemeObserver();

    /**
     * Names of .zth files in the diy directory. Copy-on-write lists let callers read while the
     * init task clears and refills them.
     */
    private CopyOnWriteArrayList zthFiles = new CopyOnWriteArrayList();

    private CopyOnWriteArrayList xthFiles = new CopyOnWriteArrayList();

    private CopyOnWriteArrayList jpgFiles = new CopyOnWriteArrayList();

    /**
     * Set before the task is submitted and never reset, so the scan starts at most once per
     * process.
     */
    private boolean dataInitStarted = false;

    /**
     * Set by the init task once the .xth directory listing is done. Until then hasXthFile checks
     * the disk.
     */
    private boolean xthLoaded = false;

    private boolean zthLoaded = false;

    /**
     * Set only after the wallpaper listing and the installed-theme query have both finished, so
     * hasJpgFile uses the list from that point on.
     */
    private boolean jpgLoaded = false;

    private ThemeObserver() {
    }

    public static ThemeObserver getInstance() {
        return instance;
    }

    // dirType: 1 = theme dir, 2 = diy dir, anything else = wallpaper dir
    private boolean existsInDir(String fileName, int dirType) {
        // Without an app context there are no theme or diy paths, so the answer is false rather
        // than an exception.
        Context context = ThemeManager.getContext();
        boolean exists = false;
        if (context != null) {
            String dirPath;
            if (dirType == 1) {
                dirPath = ThemeUtils.getThemeDir(context);
            } else if (dirType == 2) {
                dirPath = ThemeUtils.getDiyDir(context);
            } else {
                dirPath = ThemeUtils.getWallpaperDir();
            }
            // A null directory path also yields false.
            if (dirPath != null && new File(dirPath, fileName).exists()) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Adds a name only if absent, so the list acts as a set. Removing a name that is not there
     * does nothing.
     */
    private void updateZthList(boolean isAdd, String fileName) {
        if (isAdd) {
            if (!zthFiles.contains(fileName)) {
                zthFiles.add(fileName);
            }
        } else {
            zthFiles.remove(fileName);
        }
    }

    /**
     * Same add-once, remove-if-present rule as updateZthList, applied to the .xth list.
     */
    private void updateXthList(boolean isAdd, String fileName) {
        if (isAdd) {
            if (!xthFiles.contains(fileName)) {
                xthFiles.add(fileName);
            }
        } else {
            xthFiles.remove(fileName);
        }
    }

    /**
     * Same add-once, remove-if-present rule, applied to the wallpaper list.
     */
    private void updateJpgList(boolean isAdd, String fileName) {
        if (isAdd) {
            if (!jpgFiles.contains(fileName)) {
                jpgFiles.add(fileName);
            }
        } else {
            jpgFiles.remove(fileName);
        }
    }

    /**
     * Routes by suffix. Null or empty names and any other suffix are ignored, and matching is
     * case-sensitive, so "a.JPG" is not tracked.
     */
    public void updateFile(String fileName, boolean isAdd) {
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.endsWith(".xth")) {
                updateXthList(isAdd, fileName);
            } else if (fileName.endsWith(".jpg")) {
                updateJpgList(isAdd, fileName);
            } else if (fileName.endsWith(".zth")) {
                updateZthList(isAdd, fileName);
            }
        }
    }

    /**
     * A second call only logs. The first submits the scan to a cached thread pool and returns at
     * once, so the lists fill later.
     */
    public void init() {
        if (app.util.DebugConfig.debugEnabled) {
            Log.d("ObserverAgent", "mDataInit=" + dataInitStarted);
        }
        if (!dataInitStarted) {
            dataInitStarted = true;
            ThreadUtils.executeOnCachedPool(new Runnable() {
                public void run() {
                    Context context = ThemeManager.getContext();
                    if (context != null) {
                        // Migration is attempted before any directory is listed below.
                        migrateFromLauncher(context);
                        //init normal theme list
                        String normalThemeDir = ThemeUtils.getThemeDir(context);
                        if (!TextUtils.isEmpty(normalThemeDir)) {
                            File file = new File(normalThemeDir);
                            if (file.exists() && file.isDirectory()) {
                                String[] themeNames = file.list(new FilenameFilter() {
                                    public boolean accept(File dir, String filename) {
                                        return filename.endsWith(".xth");
                                    }
                                });
                                // An empty or unlistable directory leaves the list unchanged,
                                // keeping names added through updateFile before the scan. A
                                // non-empty listing replaces them.
                                if (!(themeNames == null || themeNames.length <= 0)) {
                                    xthFiles.clear();
                                    xthFiles.addAll(Arrays.asList(themeNames));
                                }
                            }
                        }
                        // Set even when the directory is missing, so later queries rely on the
                        // list alone.
                        xthLoaded = true;
                        //init download wall paper list
                        String wallpaperDir = ThemeUtils.getWallpaperDir();
                        if (!TextUtils.isEmpty(wallpaperDir)) {
                            File wallpaperFolder = new File(wallpaperDir);
                            if (wallpaperFolder.exists() && wallpaperFolder.isDirectory()) {
                                String[] wallpaperNames = wallpaperFolder.list(new FilenameFilter() {
                                    public boolean accept(File dir, String filename) {
                                        return filename.endsWith(".jpg");
                                    }
                                });
                                if (!(wallpaperNames == null || wallpaperNames.length <= 0)) {
                                    jpgFiles.clear();
                                    jpgFiles.addAll(Arrays.asList(wallpaperNames));
                                }
                            }
                        }
                        // Installed packages are added to the .xth list by id, skipping any whose
                        // "prebuilt" extra is "1". These ids are appended without the duplicate
                        // check used by updateXthList.
                        List<TranThemePackageInfo> installedThemes = GlobalThemeServiceManager.getInstance().getInstalledPackageInfoList(context);
                        ArrayList<String> result = new ArrayList<>();
                        if (installedThemes != null && (!installedThemes.isEmpty())) {
                            for (TranThemePackageInfo info : installedThemes) {
                                if (info != null) {
                                    if (!"1".equals(info.getExtra("prebuilt"))) {
                                        result.add(info.id);
                                    }
                                }
                            }
                            xthFiles.addAll(result);
                        }
                        // The wallpaper flag is set only here, after the package query above.
                        jpgLoaded = true;
                        // init download diy list
                        String diyDir = ThemeUtils.getDiyDir(context);
                        if (!TextUtils.isEmpty(diyDir)) {
                            File diyFolder = new File(diyDir);
                            if (diyFolder.exists() && diyFolder.isDirectory()) {
                                String[] diyNames = diyFolder.list(new FilenameFilter() {
                                    public boolean accept(File dir, String filename) {
                                        return filename.endsWith(".zth");
                                    }
                                });
                                // As with the other lists, only a non-empty listing replaces what
                                // is already cached.
                                if (!(diyNames == null || diyNames.length <= 0)) {
                                    zthFiles.clear();
                                    zthFiles.addAll(Arrays.asList(diyNames));
                                }
                            }
                        }
                        zthLoaded = true;
                        if (app.util.DebugConfig.debugEnabled) {
                            Log.d("ObserverAgent", "initDownloadData end");
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the cached list once the scan has finished; before that, it checks the diy directory
     * (type 2) on disk.
     */
    public boolean hasZthFile(String fileName) {
        if (zthLoaded) {
            return zthFiles.contains(fileName);
        }
        return existsInDir(fileName, 2);
    }

    /**
     * Cached list after the scan, otherwise a disk check in the theme directory (type 1).
     */
    public boolean hasXthFile(String fileName) {
        if (xthLoaded) {
            return xthFiles.contains(fileName);
        }
        return existsInDir(fileName, 1);
    }

    /**
     * Cached list after the scan, otherwise a disk check in the wallpaper directory (any type
     * other than 1 or 2).
     */
    public boolean hasJpgFile(String fileName) {
        if (jpgLoaded) {
            return jpgFiles.contains(fileName);
        }
        return existsInDir(fileName, 3);
    }

    /**
     * A boolean flag in xTheme_pref makes this run once: later calls return at once. The five
     * migrator results are only logged here. The flag is written after all of them, so an
     * exception in any fetch leaves it unset and the next call tries again.
     */
    public void migrateFromLauncher(Context context) {
        boolean migrated = (Boolean) PreferenceUtils.getPreference(context, "xTheme_pref", "xtheme_migrated_flag", false);
        Log.d("ObserverAgent", "migrantDataFromLauncher, migrated = " + migrated);
        if (migrated) {
            return;
        }
        Log.d("ObserverAgent", "migrantDataFromLauncher, migrateNormalThemes ");
        ArrayList<String> normalThemeFiles = ThemeDataMigrator.getInstance().getDownloadTheme(context, "com.transsion.theme");
        if (normalThemeFiles != null) {
            Log.d("ObserverAgent", "migrantDataFromLauncher, normalThemeFiles = " + normalThemeFiles);
        } else {
            Log.d("ObserverAgent", "migrantDataFromLauncher, normalThemeFiles is empty ");
        }
        Log.d("ObserverAgent", "migrantDataFromLauncher, migrateDownloadDiyTheme ");
        ArrayList<String> downloadDiyThemes = ThemeDataMigrator.getInstance().getDownloadDiyTheme(context, "com.transsion.theme");
        if (downloadDiyThemes != null) {
            Log.d("ObserverAgent", "migrantDataFromLauncher, migrateDownloadDiyTheme = " + downloadDiyThemes.size());
        } else {
            Log.d("ObserverAgent", "migrantDataFromLauncher, migrateDownloadDiyTheme is empty ");
        }
        Log.d("ObserverAgent", "migrantDataFromLauncher, migrateEasyDiyTheme ");
        ArrayList<String> easyDiyThemes = ThemeDataMigrator.getInstance().getDownloadEasyDiyTheme(context, "com.transsion.theme");
        if (easyDiyThemes != null) {
            Log.d("ObserverAgent", "migrantDataFromLauncher, migrateEasyDiyTheme = " + easyDiyThemes.size());
        } else {
            Log.d("ObserverAgent", "migrantDataFromLauncher, migrateEasyDiyTheme is empty ");
        }
        Log.d("ObserverAgent", "migrantDataFromLauncher, migrateDownloadWallpaper ");
        ArrayList<String> wallpaperFiles = ThemeDataMigrator.getInstance().getDownloadWallpaper(context, "com.transsion.theme");
        if (wallpaperFiles != null) {
            Log.d("ObserverAgent", "migrantDataFromLauncher, wallpaperFiles = " + wallpaperFiles.size());
        } else {
            Log.d("ObserverAgent", "migrantDataFromLauncher, wallpaperFiles is empty ");
        }
        Log.d("ObserverAgent", "migrantDataFromLauncher, migrateVideoShows ");
        ArrayList<String> videoShowFiles = ThemeDataMigrator.getInstance().getDownloadVideoShowTheme(context, "com.transsion.theme");
        if (videoShowFiles != null) {
            Log.d("ObserverAgent", "migrantDataFromLauncher, videoShowFiles = " +videoShowFiles.size());
        } else {
            Log.d("ObserverAgent", "migrantDataFromLauncher, videoShowFiles is empty ");
        }
        PreferenceUtils.putPreference(context, "xTheme_pref", "xtheme_migrated_flag", true);
    }

    /**
     * Like updateFile for the .xth list, but with no suffix check, so any non-empty name, such as
     * an installed package id, can be tracked.
     */
    public void setXthFile(boolean isAdd, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            updateXthList(isAdd, fileName);
        }
    }
}
