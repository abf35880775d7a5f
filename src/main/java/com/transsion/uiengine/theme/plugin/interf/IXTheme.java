/*
 * Defines the theme operations a caller can request: applying wallpapers, themed and shaped app
 * icons, clock, calendar, cleaner-widget and freezer assets, and colors, sizes and typefaces
 * looked up by an int flag. Most methods take a Context.
 */
package com.transsion.uiengine.theme.plugin.interf;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.SparseIntArray;

import java.util.HashSet;

public interface IXTheme {
    void applyIdleWallpaper(Context context, int index);

    void applyWallpaper(Context context, int index);

    Bitmap createFreezedIcon(Context context, Object item);

    Bitmap generateThirdAppIcon(Context context, Bitmap bitmap, ComponentName componentName, boolean applyTheme, UserHandle userHandle, boolean preview);

    /**
     * The second overload takes the same arguments plus a trailing Drawable.
     */
    Bitmap generateThirdAppIcon(Context context, Bitmap bitmap, ComponentName componentName, boolean applyTheme, UserHandle userHandle, boolean preview, Drawable drawable);

    TypedArray getAnalogClockDrArray();

    int getAutoWpInterval(Context context);

    Bitmap getBigFolderMask(Context context, Drawable drawable, boolean isLarge);

    Bitmap getCalendarIconByDate(Context context);

    Bitmap getCleanerWidgetBg(Context context);

    SparseIntArray getCleanerWidgetColors(Context context);

    Bitmap getCleanerWidgetInternalIcon(Context context);

    Bitmap getCleanerWidgetPreview(Context context);

    /**
     * Boxed Integer results, unlike the int of getClockDigitalSize, leave room for null, so
     * callers should check before unboxing.
     */
    Integer getClockDigitalHourColor(Context context);

    Integer getClockDigitalMinuteColor(Context context);

    int getClockDigitalSize(Context context);

    /**
     * Flag values for these lookups are not defined in this interface.
     */
    Integer getColorByFlag(int flag);

    /**
     * Returns a plain Object, as getFreezerAnim does, so callers must cast to whatever type they
     * expect.
     */
    Object getDynamicIconsAnim(Context context);

    Drawable getFolderDeformationBg(Context context);

    Bitmap getFolderIcon(Context context, boolean isOpen);

    Object getFreezerAnim(boolean isFreeze, Context context);

    Bitmap getFreezerBg(Context context);

    Bitmap getFreezerIcon(Bitmap bitmap);

    Bitmap getIconByFlag(int flag);

    Bitmap getLauncherGuidePreview(Context context);

    int getPixelSizeByFlag(int flag);

    HashSet<String> getSupportAdaptiveIconAppList();

    /**
     * Four overloads: the two Bitmap forms take a source bitmap, target width and height and a
     * force flag, the second adding a UserHandle; the two Drawable forms take only the component
     * and user, the second adding force.
     */
    Bitmap getThemeIcon(Context context, ComponentName componentName, Bitmap bitmap, int width, int height, boolean force);

    Bitmap getThemeIcon(Context context, ComponentName componentName, Bitmap bitmap, int width, int height, boolean force, UserHandle userHandle);

    Drawable getThemeIcon(Context context, ComponentName componentName, UserHandle userHandle);

    Drawable getThemeIcon(Context context, ComponentName componentName, UserHandle userHandle, boolean force);

    Bitmap getThemeIconForPreview(Context context, ComponentName componentName, Bitmap bitmap, int width, int height, boolean force, boolean shaped);

    /**
     * Same arguments as the overload above plus a theme name.
     */
    Bitmap getThemeIconForPreview(Context context, ComponentName componentName, Bitmap bitmap, int width, int height, boolean force, boolean shaped, String themeName);

    float getTriPartyIconScale();

    Typeface getTypefaceByFlag(int flag);

    Bitmap getWallPaper(Context context);

    boolean hasAnalogClockWinkSupport();

    boolean hasCalendarWinkSupport(Context context);

    boolean hasClockWinkSupport(Context context);

    boolean hasDigitalClockWinkSupport();

    boolean isAmPmWpSupport(Context context);

    boolean isAnalogClockDrawMinuteBottom();

    boolean isAutoWpSupport(Context context);

    boolean isFreezerTopShow(Context context);

    boolean isNightWpSupport(Context context);

    boolean isSupportIconAdaptive(String packageName);

    /**
     * The only method here that receives a theme path.
     */
    boolean notifyThemeChanged(Context context, String themePath, String themeName, int type, int themeId, int flags);

    /**
     * Overloaded for Bitmap and Drawable, each returning the same kind it receives.
     */
    Bitmap shapeIcon(Bitmap bitmap);

    Drawable shapeIcon(Drawable drawable);
}
