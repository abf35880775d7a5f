/*
 * Declares the theme service client used by GlobalThemeServiceManager. Install, uninstall, enable
 * and disable take a ResultCallback and a Handler and report an int status, while the package-info
 * and theme-file queries return their results directly. It also defines the status codes those
 * callbacks carry.
 */
package com.transsion.resource.theme;

import android.content.Context;
import android.os.Handler;

import com.transsion.resource.annotation.NonNull;

import java.io.File;
import java.util.List;

public class TranThemeManager {

    private static final String TAG = "ThemeManager";

    /**
     * GlobalThemeServiceManager checks this name with ParticularFeatureManager.hasFeature before
     * every use of this class.
     */
    public static final String FEATURE_NAME = "tran_theme";

    public static final int STATUS_SUCCESS = 0;

    /**
     * GlobalThemeServiceManager also reports this value itself when the feature is missing or its
     * setup throws, so it can originate on either side.
     */
    public static final int STATUS_FAIL = 1;

    public static final int STATUS_PERMISSION_DENIED = 2;

    public static final int STATUS_IllGEL_STATE = 3;

    public static final int STATUS_IllGEL_ARGUMENT = 4;

    public static final int STATUS_TIMEOUT = 5;

    public static final int STATUS_FAIL_UNKNOWN = 6;

    public static final int TIME_OUT = 30000;

    public interface ResultCallback {
        void onResult(int status);
    }

    public TranThemeManager(@NonNull Context context) { throw new RuntimeException("stub"); }

    /**
     * GlobalThemeServiceManager passes deleteOrigin as false and deletes the file in its own
     * callback.
     */
    public void install(@NonNull File file, boolean deleteOrigin, @NonNull ResultCallback callback,  @NonNull Handler handler) { throw new RuntimeException("stub"); }

    public void uninstall(@NonNull String themeId, @NonNull ResultCallback callback, @NonNull Handler handler) { throw new RuntimeException("stub"); }

    /**
     * In the targeted overloads, GlobalThemeServiceManager fills targetType with a theme version
     * and targetVal with an app package name.
     */
    public void enable(@NonNull String themeId, int targetType, String targetVal, @NonNull ResultCallback callback, @NonNull Handler handler) { throw new RuntimeException("stub"); }

    public void disable(@NonNull String themeId, int targetType, String targetVal, @NonNull ResultCallback callback, @NonNull Handler handler) { throw new RuntimeException("stub"); }

    public void enable(@NonNull String themeId, @NonNull ResultCallback callback, @NonNull Handler handler) { throw new RuntimeException("stub"); }

    public void disable(@NonNull String themeId, @NonNull ResultCallback callback, @NonNull Handler handler) { throw new RuntimeException("stub"); }

    public static String opToString(int op) { throw new RuntimeException("stub"); }

    public List<TranThemePackageInfo> getCurrentRunningPackageInfoList() { throw new RuntimeException("stub"); }

    public List<TranThemePackageInfo> getInstalledPackageInfoList() { throw new RuntimeException("stub"); }

    public TranThemePackageInfo getPackageInfo(@NonNull String themeId) { throw new RuntimeException("stub"); }

    public File getThemeFile(String themeId, String path) { throw new RuntimeException("stub"); }

    public File getThemeFile(@NonNull TranThemePackageInfo packageInfo, String path) { throw new RuntimeException("stub"); }
}
