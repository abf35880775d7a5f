/*
 * Builds the list of system themes shown to the user, and can also run that load on a background
 * thread. readSystemThemeFromXmlFile picks a theme config file and parses it through
 * PullDownThemeParser. It uses a custom config when a separate list file names one, and otherwise
 * the default or country-specific config. It reuses the shared PullDownThemeParser.systemThemes
 * list whenever that list is already non-empty. getSystemTheme puts that parsed list first and
 * appends entries from the defaultThemes resource array whose files exist. run performs the same
 * load through initProductTheme and holds its Context only weakly.
 */
package app.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Log;

import app.util.DebugConfig;
import app.util.FileUtil;
import app.util.PullDownThemeParser;
import app.util.ThemeUtilities;
import app.util.WallpaperConfigParser;

import com.transsion.theme.common.config.PathBean;
import com.transsion.theme.theme.model.ThemeBean;
import com.transsion.uiengine.theme.common.UiEngineConstants;
import com.transsion.uiengine.theme.plugin.XThemeAgent;
import com.transsion.uiengine.theme.utils.ThemeLog;
import com.transsion.uiengine.theme.utils.UiEngineUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runnable that loads the system theme list in the background.
 */
public class ThemeInfoRunnable implements Runnable {
    /**
     * Held weakly so a queued runnable does not keep an Activity or other short-lived Context from
     * being collected; run gives up quietly once it is gone.
     */
    private WeakReference contextRef;

    public ThemeInfoRunnable(Context context) {
        contextRef = new WeakReference(context);
    }

    private Context getContext() {
        return contextRef != null ? (Context) contextRef.get() : null;
    }

    /**
     * Returns the first path listed in the custom theme config file, or null when that file is
     * missing, lists nothing, or cannot be read or parsed. readSystemThemeFromXmlFile falls back
     * to the default config path on null.
     */
    private static String getCustomThemePath() {
        String path = null;
        String configFilePath = ThemeUtilities.getCustomThemeConfigPath();

        File file_cfg = new File(configFilePath);
        boolean fileExist = file_cfg.exists();
        ThemeLog.d("ThemeInfoRunnable", "getCustomThemePath file_cfg->" + file_cfg + ", fileExist->" + fileExist);
        if (!fileExist) {
            return path;
        }
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file_cfg);
            List pathList = WallpaperConfigParser.parseFileList("", fin);
            if (pathList.isEmpty()) {
                return path;
            }
            path = (String) pathList.get(0);
        } catch (Exception e) {
            ThemeLog.d("ThemeInfoRunnable", "getCustomThemePath>>>error=" + e);
            path = null;
        } finally {
            // Runs on every exit from the try, including the early return on an empty list, so the
            // stream is closed in all cases.
            FileUtil.closeQuietly(fin);
        }
        return path;
    }

    /**
     * Returns a new list with the parsed config themes first, followed by resource-defined themes
     * whose files exist on disk.
     */
    public static ArrayList getSystemTheme(Context context) {
        boolean have_set_pulldown_theme = false;
        ArrayList<ThemeBean> themeDataList = readSystemThemeFromXmlFile(context);
        if (!(themeDataList == null || themeDataList.isEmpty())) {
            have_set_pulldown_theme = true;
        }
        int n;
        String theme_display_name, theme_file_name, theme_file_path;
        ArrayList<ThemeBean> mThemeGridItems = new ArrayList<ThemeBean>();

        TypedArray themesArray_default = context.getResources().obtainTypedArray(ArrayRes.defaultThemes);
        final int m = themesArray_default.length();
        Log.d("ThemeInfoRunnable", "getSystemTheme, themeNumber = " + m);
        // The resource array is read in groups of four: display name, file name, path and integer
        // theme id. With eight entries, the loop visits i = 0 and i = 4.
        for (int i = 0; i < m; i = i + 4) {
            theme_display_name = themesArray_default.getString(i);
            theme_file_name = themesArray_default.getString(i + 1);
            theme_file_path = themesArray_default.getString(i + 2);
            Log.d("ThemeInfoRunnable", "getSystemTheme, theme_display_name = " + theme_display_name + "theme_file_name = " + theme_file_name + " theme_file_path = " + theme_file_path);
            // A path of "system" is dropped when the config file already supplied themes.
            // Otherwise it is replaced by the path that ThemeUtilities.getDefaultThemePath
            // returns.
            if ("system".equals(theme_file_path)) {
                if (have_set_pulldown_theme) {
                    continue;
                }
                String sysThemePath = null;
                sysThemePath = ThemeUtilities.getDefaultThemePath(context);
                Log.d("ThemeInfoRunnable", "getSystemTheme, getDefaultThemePath = " + sysThemePath);
                theme_file_path = sysThemePath;
            } else {
                // Any other path value is not used; the file is looked up by its name in the
                // device-protected storage files folder instead.
                theme_file_path = context.createDeviceProtectedStorageContext().getFilesDir().getPath() + File.separator + theme_file_name;
                Log.d("ThemeInfoRunnable", "getSystemTheme, createDeviceProtectedStorageContext = " + theme_file_path);
            }

            n = i + 3;
            // Entries whose file is missing are logged and left out of the list.
            if (!FileUtil.isPathExisting(theme_file_path)) {
                Log.e("ThemeInfoRunnable", "theme_file_path is not exit! ");
            } else {
                ThemeBean themeBean = new ThemeBean();
                themeBean.setPath(theme_file_path);
                themeBean.setFileName(theme_file_name);
                int theme_id = 0;
                // Takes the fourth slot of the group, or 0 when that slot is not defined.
                theme_id = themesArray_default.getInteger(n, 0);
                themeBean.setThemeId(theme_id);
                themeBean.setName(theme_display_name);
                themeBean.setStringId("");

                mThemeGridItems.add(themeBean);
                Log.d("ThemeInfoRunnable", "getSystemTheme, default_themes size = " + mThemeGridItems.size());
            }
        }
        themesArray_default.recycle();
        if (have_set_pulldown_theme) {
            // Inserted at index 0 after the loop, so the parsed themes lead the list in their
            // parsed order.
            mThemeGridItems.addAll(0, themeDataList);
        }

        return mThemeGridItems;
    }
    /**
     * Runs the full load for its side effects, such as the country-code flag that
     * readSystemThemeFromXmlFile sets. The returned list is not kept, and a failure is only
     * logged, and only when debugging is on.
     */
    private void initProductTheme(Context ctx) {
        try {
            if (DebugConfig.debugEnabled) Log.d("ThemeInfoRunnable", "initProductTheme start");
            getSystemTheme(ctx);
            if (DebugConfig.debugEnabled)
                Log.d("ThemeInfoRunnable", "initProductTheme end");
        } catch (Exception e) {
            if (DebugConfig.debugEnabled)
                Log.e("ThemeInfoRunnable", "initProductTheme e=" + e);
        }
    }

    /**
     * Reads the system theme list from the theme config file.
     */
    public static ArrayList readSystemThemeFromXmlFile(Context context) {
        ThemeLog.d("ThemeInfoRunnable", "readSystemThemeFromXmlFile: mIsInitByCountryCode = " + XThemeAgent.mIsInitByCountryCode);
        // While the flag is unset, the user's country code is refreshed on each call. If a code is
        // known, the cached list is cleared so that it is parsed again.
        if (!XThemeAgent.mIsInitByCountryCode) {
            UiEngineUtilities.initUserCountryCode();
            if (!TextUtils.isEmpty(UiEngineConstants.COUNTRY_CODE)) {
                PullDownThemeParser.systemThemes.clear();
                ThemeLog.d("ThemeInfoRunnable", "readSystemThemeFromXmlFile: need recreate the theme by country code");
            }
        }

        // The cached list is returned as is, so every caller shares the same list object.
        if (PullDownThemeParser.systemThemes != null && !PullDownThemeParser.systemThemes.isEmpty()) {
            ThemeLog.d("ThemeInfoRunnable", "readSystemThemeFromXmlFile: return because sThemeBeanList created, size = " + PullDownThemeParser.systemThemes.size());
            return PullDownThemeParser.systemThemes;
        }


        String path = getCustomThemePath();
        ThemeLog.d("ThemeInfoRunnable", "readSystemThemeFromXmlFile >>> getCustomThemePath = " + path);
        PathBean pathBean = new PathBean();
        // pathBean comes from the default lookup only when no custom path exists; with a custom
        // path it stays a fresh PathBean.
        if (path == null) {
            pathBean = ThemeUtilities.getDefaultThemeConfigPath(context);
            path = pathBean.getPath();
        }
        ThemeLog.d("ThemeInfoRunnable", "readSystemThemeFromXmlFile: pathBean = " + pathBean);
        ThemeLog.d("ThemeInfoRunnable", "readSystemThemeFromXmlFile>>>path = " + path);
        File file = new File(path);
        // A missing config file yields null, which getSystemTheme treats like an empty parsed
        // list.
        if (!file.exists()) {
            return null;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Once set, later calls skip the country-code refresh and clear above, and reuse
            // whatever list is cached.
            if (pathBean.getType() == 2 || !pathBean.isCountryPathExist()) {
                // Mark as initialized so the list is not recreated by country code again.
                XThemeAgent.mIsInitByCountryCode = true;
            }
            // Returns the parser's result directly. A FileNotFoundException while opening falls
            // through to the null return below.
            return PullDownThemeParser.parseSystemThemes(in);
        } catch (FileNotFoundException e) {

        } finally {
            FileUtil.closeQuietly(in);
        }
        return null;
    }

    @Override
    public void run() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The application context is passed on, so the loading work does not hold the caller's
        // Context.
        initProductTheme(context.getApplicationContext());
    }

}
