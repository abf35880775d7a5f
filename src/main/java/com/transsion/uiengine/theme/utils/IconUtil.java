/*
 * Loads app icons for a component and adjusts adaptive-icon masks. The bitmap overload only
 * fetches an icon when no bitmap is passed in, delegating to the drawable overload. That overload
 * picks either the activity's own icon with an application-icon fallback, or the application icon
 * alone. Activity icons are read at the launcher's large-icon density. Mask replacement writes
 * private AdaptiveIconDrawable fields through reflection, caching the Field objects in static
 * fields after the first successful lookup.
 */
package com.transsion.uiengine.theme.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import androidx.core.graphics.PathParser;

import com.transsion.uiengine.theme.common.SystemProperties;

import java.lang.reflect.Field;

public class IconUtil {
    private static final String TAG = "IconUtil";

    /**
     * Read once when the class loads, so later changes to the system property are not seen until
     * the process restarts.
     */
    public static final boolean ENABLE_ICON_COLOR_SUPPORT =
            1 == SystemProperties.getInt("ro.tran_coloricon.support", 0);
    public static final String THEMED_ICON_MODE = "themed_icons_state";

    /**
     * These cached reflection handles are filled lazily by updateAdaptiveIconPath and reused for
     * every later drawable.
     */
    private static Field sMaskField;
    private static Field mMaskField;
    private static Field mMaskScaleOnlyField;

    /**
     * A non-null originBitmap is returned untouched, and lookup happens only when it is null. If
     * no drawable is found, the result stays null.
     */
    public static Bitmap getAppIconByComponentName(Context context, ComponentName componentName, Bitmap originBitmap, boolean isDeleteApplicationInfo) {
        // if isDeleteApplicationInfo is true, try PackageManager#getActivityInfo first and fall back to getApplicationInfo();
        // otherwise get icon bitmap by getApplicationInfo() only
        Bitmap result = originBitmap;
        if (context == null || componentName == null) {
            ThemeLog.e(TAG, "getAppIconByComponentName: context or componentName is null, originBitmap = " + originBitmap);
            return result;
        } else {
            ThemeLog.d(TAG, "getAppIconByComponentName: result = " + result
                    + ", oldCode = " + isDeleteApplicationInfo + ", cn = " + componentName);
            if (result == null) {
                Drawable drawable = getAppIconByComponentName(context, componentName, isDeleteApplicationInfo);
                if (drawable != null) {
                    result = XBitmapUtils.drawableToBmp(context, drawable);
                } else {
                    ThemeLog.d(TAG, "getAppIconByComponentName: get failed, result = " + result);
                }
            }
            return result;
        }
    }

    /**
     * When oldCode is true, the activity icon is tried first and the application icon is used if
     * that gives null. When false, only the application icon is used.
     */
    public static Drawable getAppIconByComponentName(Context context, ComponentName componentName, boolean oldCode) {
        Drawable icon = null;
        if (context == null || componentName == null) {
            ThemeLog.e(TAG, "getAppIconByComponentName: context or componentName is null");
            return null;
        } else {
            if (oldCode) {  // get icon by PackageManager#getActivityInfo
                icon = IconUtil.getFullResIcon(context, componentName);
                if (icon == null) {
                    ThemeLog.d(TAG, "getAppIconByComponentName: get icon by applicationInfo");
                    icon = IconUtil.getFullResIconByApplicationInfo(context, componentName);
                }
            } else {        // get icon by getApplicationInfo()
                icon = IconUtil.getFullResIconByApplicationInfo(context, componentName);
            }
            ThemeLog.d(TAG, "getAppIconByComponentName: icon = " + icon);
            return icon;
        }
    }

    public static boolean isIconColorSupport() {
        return ENABLE_ICON_COLOR_SUPPORT;
    }

    /**
     * A missing setting counts as 1, so themed icons are treated as on by default.
     */
    public static boolean isOpenIconThemedState(Context context) {
        return Settings.System.getInt(context.getContentResolver(), THEMED_ICON_MODE, 1) == 1;
    }

    /**
     * Any lookup failure leaves resources null, which skips the icon read and returns null.
     * getIconResource falls back to the application icon when the activity declares none, and 0
     * means neither has one.
     */
    public static Drawable getFullResIcon(Context context, ComponentName componentName) {
        if (componentName == null) {
            return null;
        }
        Resources resources = null;
        ActivityInfo activityInfo = null;
        try {
            PackageManager packageManager = EnvironmentUtil.getPackageManager(context);
            activityInfo = packageManager.getActivityInfo(componentName, 0);
            resources = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getFullResIcon: e = " + e);
        }

        if (resources != null) {
            int iconId = activityInfo.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(context, resources, iconId);
            }
        }

        return null;
    }

    /**
     * Uses the launcher's large-icon density so the drawable is crisp at launcher sizes. A missing
     * or unreadable resource gives null.
     */
    public static Drawable getFullResIcon(Context context, Resources resources,
                                          int iconId) {
        Drawable drawable = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int defaultDensity = am.getLauncherLargeIconDensity();
        try {
            drawable = resources.getDrawableForDensity(iconId, defaultDensity);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getFullResIcon iconId=" + iconId + ", e = " + e);
        }

        return drawable;
    }

    /**
     * Only a missing package is caught and turned into null.
     */
    public static Drawable getFullResIconByApplicationInfo(Context context, ComponentName componentName) {
        if (null == componentName) {
            ThemeLog.e(TAG, "getFullResIconByApplicationInfo: componentName is null");
            return null;
        }
        try {
            PackageManager packageManager = EnvironmentUtil.getPackageManager(context);
            ApplicationInfo info = packageManager.getApplicationInfo(componentName.getPackageName(), 0);
            return info.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            ThemeLog.e(TAG, "getFullResIconByApplicationInfo " + e.toString());
            return null;
        }
    }

    /**
     * Steps run in this order: the parsed path is written to sMask, then mMask gets a copy of it,
     * then mMaskScaleOnly copies the drawable's icon mask after mMask has been replaced. Any
     * failure is logged and swallowed, leaving the drawable partly or fully unchanged.
     */
    @SuppressLint({"SoonBlockedPrivateApi", "BlockedPrivateApi"})
    public static void updateAdaptiveIconPath(AdaptiveIconDrawable drawable, String iconPkgMaskPath) {
        try {
            Path path;
            if (sMaskField == null) {
                sMaskField = drawable.getClass().getDeclaredField("sMask");
                sMaskField.setAccessible(true);
            }
            sMaskField.set(drawable, PathParser.createPathFromPathData(iconPkgMaskPath));

            path = (Path) sMaskField.get(drawable);
            if (mMaskField == null) {
                mMaskField = drawable.getClass().getDeclaredField("mMask");
                mMaskField.setAccessible(true);
            }
            mMaskField.set(drawable, new Path(path));

            if (mMaskScaleOnlyField == null) {
                mMaskScaleOnlyField = drawable.getClass().getDeclaredField("mMaskScaleOnly");
                mMaskScaleOnlyField.setAccessible(true);
            }
            mMaskScaleOnlyField.set(drawable, new Path(drawable.getIconMask()));
        } catch (Exception e) {
            ThemeLog.e(TAG, "updateAdaptiveIconPath: e = " + e);
        }
    }
}
