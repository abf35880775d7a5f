/*
 * Defines what one theme plugin supplies: the same kinds of assets as IXTheme, mostly without a
 * Context argument, plus per-component icon and wallpaper-name lookups, a type, an
 * XThemePluginInfo and onCreate and onDestroy hooks.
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

import com.transsion.uiengine.theme.plugin.XThemePluginInfo;

import java.util.HashSet;

public interface IXThemePlugin {
    Bitmap createFreezedIcon(Context context, Object item);

    Drawable getAdaptiveIcon(ComponentName componentName);

    TypedArray getAnalogClockDrArray();

    int getAutoWpInterval(Context context);

    /**
     * Takes a Bitmap where IXTheme.getBigFolderMask takes a Context and Drawable.
     */
    Bitmap getBigFolderMask(Bitmap bitmap, boolean isLarge);

    Bitmap getCalendarIcon(ComponentName componentName);

    Bitmap getCalendarIconByDate();

    Bitmap getCleanerWidgetBg();

    SparseIntArray getCleanerWidgetColors();

    Bitmap getCleanerWidgetInternalIcon();

    Bitmap getCleanerWidgetPreview();

    Integer getClockDigitalHourColor(Context context);

    Integer getClockDigitalMinuteColor(Context context);

    int getClockDigitalSize(Context context);

    Integer getColorByFlag(int flag);

    Object getDynamicIconsAnim(Context context);

    Drawable getFolderDeformationBg();

    Bitmap getFolderIcon(boolean isOpen);

    Object getFreezerAnim(boolean isFreeze, Context context);

    Bitmap getFreezerBg(Context context);

    Bitmap getFreezerIcon(Bitmap bitmap);

    /**
     * getIcon, getCalendarIcon and getAdaptiveIcon each look up by ComponentName alone, with no
     * size or user argument.
     */
    Bitmap getIcon(ComponentName componentName);

    Bitmap getIconAddTop(Bitmap bitmap);

    Bitmap getIconByFlag(int flag);

    /**
     * Returns a name for an index instead of applying a wallpaper as IXTheme.applyIdleWallpaper
     * does.
     */
    String getIdleWallpaperName(int index);

    Bitmap getLauncherGuidePreview();

    String getLockWallpaperName();

    int getPixelSizeByFlag(int flag);

    HashSet<String> getSupportAdaptiveIconAppList();

    /**
     * Like IXTheme.generateThirdAppIcon but without the Context and preview arguments.
     */
    Bitmap getThirdAppIcon(Bitmap bitmap, ComponentName componentName, boolean applyTheme, UserHandle userHandle);

    float getTriPartyIconScale();

    /**
     * Returns a bare int; no type codes are defined in this interface.
     */
    int getType();

    Typeface getTypefaceByFlag(int flag);

    Bitmap getWallPaper(Context context);

    XThemePluginInfo getXThemePluginInfo();

    boolean hasAnalogClockWinkSupport();

    boolean hasCalendarWinkSupport(Context context);

    boolean hasClockWinkSupport(Context context);

    boolean hasDigitalClockWinkSupport();

    boolean isAmPmWpSupport(Context context);

    boolean isAnalogClockDrawMinuteBottom();

    boolean isAutoWpSupport(Context context);

    boolean isFreezerTopShow(Context context);

    /**
     * No matching method exists in IXTheme.
     */
    boolean isNeedIconScale();

    boolean isNightWpSupport(Context context);

    boolean isSupportIconAdaptive(String packageName);

    /**
     * Returns a boolean while onDestroy returns nothing; the interface itself does not enforce
     * that onCreate runs before the other methods.
     */
    boolean onCreate();

    void onDestroy();
}
