/*
 * Fetches the currently applied theme from a launcher content provider and turns the result bundle
 * into a ThemeBean, resolving a local backup file path for non-system themes. One process-wide
 * instance is reached through getInstance, and init stores the context and caller package and can
 * install an executor and set the log switch. Each successful getUsingThemeInfo call rewrites the
 * shared isSystemTheme flag and passes the theme URI to getThemeBackUpPathByUri, whose
 * per-instance map caches URI-to-path results across calls.
 */
package com.transsion.uiengine.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.transsion.uiengine.theme.common.UiEngineConstants;
import com.transsion.uiengine.theme.common.manager.ThreadManager;
import com.transsion.uiengine.theme.plugin.bean.ThemeBean;
import com.transsion.uiengine.theme.utils.ThemeLog;
import com.transsion.uiengine.theme.utils.UiEngineUtilities;
import com.transsion.uiengine.theme.utils.UriUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class SystemThemeManager {
    private static final String TAG = SystemThemeManager.class.getSimpleName();
    private final static byte [] M_LOCK = new byte[0];
    @SuppressLint("StaticFieldLeak")
    private volatile static SystemThemeManager mInstance;
    private String mPackageName;
    private Context sContext;
    private boolean isSystemTheme;
    /**
     * Keyed by the URI string only; values are never null because only non-null parse results are
     * stored.
     */
    private final HashMap<String, String> mThirdThemeUriMaps = new HashMap<>();
    public static boolean TRAN_ICON_CONSISTENT_SUPPORT = true;

    public void init(Context context) {
        init(context, null, null, false);
    }

    public void init(Context context, String packageName) {
        init(context, null, packageName, false);
    }

    public void init(Context context, ExecutorService executorServices) {
        init(context, executorServices, null, false);
    }

    /**
     * Every overload ends here. Each call overwrites the stored context and package name, a null
     * executor leaves ThreadManager's executor unchanged, and the shorter overloads always turn
     * theme logging off.
     */
    public void init(Context context, ExecutorService executorServices, String packageName, boolean enableThemeLog) {
        this.sContext = context;
        this.mPackageName = packageName;
        if (executorServices != null) {
            ThreadManager.setExecutor(executorServices);
        }
        ThemeLog.setThemeLogSwitch(enableThemeLog);
    }

    public static SystemThemeManager getInstance() {
        if (mInstance == null) {
            synchronized (M_LOCK) {
                if (mInstance == null) {
                    mInstance = new SystemThemeManager();
                }
            }
        }
        return mInstance;
    }

    private void setSystemTheme(boolean systemTheme) {
        isSystemTheme = systemTheme;
    }

    public String getThemeBackUpPathByUri(Context context, Uri themeUri, int uriType) {
        if (themeUri == null) {
            ThemeLog.e(TAG, "getThemeBackUpPathByUri: uri is null");
            return null;
        }
        String themeBackUpPath;
        // A null path from parseThemeFileByUri is not cached, so a failed parse is retried for
        // that URI. The map has no locking.
        if (mThirdThemeUriMaps.containsKey(themeUri.toString())) {
            themeBackUpPath = mThirdThemeUriMaps.get(themeUri.toString());
        } else {
            themeBackUpPath = UriUtils.parseThemeFileByUri(context, themeUri, uriType);
            if (themeBackUpPath != null) {
                mThirdThemeUriMaps.put(themeUri.toString(), themeBackUpPath);
            }
        }
        return themeBackUpPath;
    }

    public ThemeBean getUsingThemeInfo(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "getUsingThemeInfo: context is null, return");
            return null;
        }
        Bundle extra = new Bundle();
        extra.putString(UiEngineConstants.CALL_PACKAGE_NAME, packageName);
        Uri launcherUri = Uri.parse(UiEngineConstants.LAUNCHER_APK_URI);
        try {
            // This is a blocking cross-process call, and the caller package travels in the extras
            // under CALL_PACKAGE_NAME. Any exception from here through the bean build is caught
            // below and gives a null result.
            Bundle bundle = context.getContentResolver().call(launcherUri, UiEngineConstants.METHOD_NAME_GET_CURRENT_USING_THEME, null, extra);
            if (bundle == null) {
                Log.e(TAG, "getUsingThemeInfo: result is null");
                return null;
            }
            // Missing keys fall back to id 0, type 1, not custom and a fixed default package name,
            // so a sparse bundle still yields a bean.
            int themeId = bundle.getInt(UiEngineConstants.PARAMS_THEME_ID, 0);
            String path = bundle.getString(UiEngineConstants.PARAMS_THEME_PATH);
            int themeType = bundle.getInt(UiEngineConstants.PARAMS_THEME_TYPE, 1);
            boolean isCustomDiy = bundle.getBoolean(UiEngineConstants.PARAMS_THEME_CUSTOM_DIY, false);
            String themePackageName = bundle.getString(UiEngineConstants.PARAMS_THEME_PACKAGE_NAME, "com.xostheme.ziptheme");
            Uri uri = bundle.getParcelable(UiEngineConstants.PARAMS_THEME_URI, Uri.class);

            // 1: default, 2: common theme uri, 3: easy diy uri
            int uriType = UriUtils.TYPE_NORMAL_THEME;
            // Example: type 2 with a URI containing the easy-DIY folder name gives
            // TYPE_EASY_DIY_THEME, and type 2 without it gives TYPE_DIY_THEME. Type 1 or a null
            // URI keeps TYPE_NORMAL_THEME.
            if (themeType != 1 && uri != null) {
                String uriStr = uri.toString();
                if (uriStr.contains(UiEngineConstants.EASY_DIY_FILE_FOLDER_NAME)) {// easy diy
                    uriType = UriUtils.TYPE_EASY_DIY_THEME;
                } else {
                    uriType = UriUtils.TYPE_DIY_THEME;
                }
            }
            // Update isSystemTheme
            setSystemTheme(UiEngineUtilities.isSystemTheme(path));
            ThemeBean themeBean = new ThemeBean();
            themeBean.setThemeId(themeId);
            themeBean.setType(themeType);
            themeBean.setPath(path);
            themeBean.setCustomDiy(isCustomDiy);
            themeBean.setThemePackageName(themePackageName);
            // Reads the flag set just above, which stays as set for later isSystemTheme callers. A
            // null theme URI makes the backup lookup log and return null, which leaves the local
            // path unset.
            if (!isSystemTheme()) {
                themeBean.setThemeLocalPath(getThemeBackUpPathByUri(context, uri, uriType));
            }
            ThemeLog.d(TAG, "getUsingThemeInfo: package = " + mPackageName
                    + ", currentThemePath = " + path);
            return themeBean;
        } catch (Exception e) {
            Log.e(TAG, "getUsingThemeInfo: e = " + e);
        }
        return null;
    }

    public Context getsContext() {
        return sContext;
    }

    public boolean isSystemTheme() {
        return this.isSystemTheme;
    }

    public boolean isTranIconConsistentSupport() {
        return TRAN_ICON_CONSISTENT_SUPPORT;
    }

    /**
     * Writes a static field, so the change is seen by every instance and by any code that reads
     * TRAN_ICON_CONSISTENT_SUPPORT directly.
     */
    public void setTranIconConsistentSupport(boolean tranIconConsistentSupport) {
        TRAN_ICON_CONSISTENT_SUPPORT = tranIconConsistentSupport;
    }

}
