/*
 * Reports whether the device supports a foldable screen and whether isFoldingScreen's ratio test
 * holds. Support comes from a system property read once, when the class loads. getWindowRealSize
 * fills a caller's Point in one of two ways: when useCachedConfiguration is set and a cached
 * configuration exists, it uses fixed sizes keyed by that configuration's smallestScreenWidthDp;
 * otherwise it uses the default display's real size. isFoldingScreen chains the support check,
 * that size lookup and an aspect-ratio test, and answers false on any exception.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.recycler2.SystemPropertiesUtils;

public abstract class FoldingScreenUtils {

    private static final String TAG = "FoldingScreenUtils";
    /**
     * ro.os_foldable_screen_support 值不为0，表示支持折叠屏
     */
    public static final boolean foldableScreenSupported = SystemPropertiesUtils.getIntProperty(
            "ro.os_foldable_screen_support", 0) != 0;

    /**
     * 为true且存在缓存配置时，按缓存配置的最小宽度返回固定尺寸
     */
    private static boolean useCachedConfiguration = false;
    /**
     * Read only by getWindowRealSize; while it is null, the live display size is used even if
     * useCachedConfiguration is true.
     */
    private static Configuration cachedConfiguration = null;
    /**
     * 机型是翻盖机
     */
    public static final boolean flipScreenSupported = SystemPropertiesUtils.getIntProperty(
            "ro.os_flip_screen_support", 0) != 0;

    /**
     * 判断是否支持折叠屏
     * @return true：支持的折叠屏；false：不支持折叠屏
     */
    public static boolean isFoldableScreenSupported() {
        return foldableScreenSupported;
    }

    /**
     * Fills the caller's point in place rather than returning a size; if an exception is caught,
     * the point keeps whatever values it already had.
     */
    public static void getWindowRealSize(Context context, Point point) {
        try {
            if (useCachedConfiguration) {
                Configuration configuration = cachedConfiguration;
                if (configuration != null) {
                    int smallestScreenWidthDp = configuration.smallestScreenWidthDp;
                    // Only 360 and 666 map to fixed sizes; any other value returns with the point
                    // unchanged, and the display is not queried.
                    if (smallestScreenWidthDp == 360) {
                        point.x = 1080;
                        point.y = 2250;
                    } else if (smallestScreenWidthDp == 666) {
                        point.x = 2000;
                        point.y = 2296;
                    }
                    return;
                }
            }
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getRealSize(point);
        } catch (Exception e) {
            Log.d(TAG, " getWindowRealSize Exception e：" + e);
        }
    }

    /**
     * 判断机型是折叠屏并且处于折叠状态
     * 翻盖机不处理
     */
    public static boolean isFoldingScreen(Context context) {
        if (!isFoldableScreenSupported()) {
            return false;
        }
        try {
            // Example: 2000x2296 gives 2296/2000 = 1.148, below this limit, so the method returns
            // true; 1080x2250 gives 2.083, so it returns false.
            float density = 1.33333333333f;
            Point point = new Point();
            getWindowRealSize(context, point);
            // If the size lookup failed, the point stays 0x0, so 0f/0f is NaN, the comparison is
            // false and the method returns false.
            int min = Math.min(point.x, point.y);
            int max = Math.max(point.x, point.y);
            float u = (float) max / (float) min;
            if (u < density) {
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, " isFoldingScreen Exception e：" + e);
            return false;
        }
        return false;
    }
}
