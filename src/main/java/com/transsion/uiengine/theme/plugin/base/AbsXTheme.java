/*
 * Base implementation of a theme plugin that answers most plugin queries with "not provided"
 * values (null, empty string, false, -1, 0 or 1.0) and leaves getIconByName and
 * getIconDrawableByName to subclasses. Resources come from three places: the theme package's own
 * Resources, built lazily from the theme file path through a reflective addAssetPath call
 * (getResources, then createResources); the system resource package named by ProductConfig
 * (getResFromInfinix); and the default theme file on disk, used for the wallpaper and the freezer
 * background. getIconByFlag turns a flag into a resource name and delegates to getIconByName.
 * createFreezedIcon layers an app icon between two cached freezer bitmaps.
 */
package com.transsion.uiengine.theme.plugin.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.SparseIntArray;

import com.android.launcher3.icons.BaseIconFactory;
import com.transsion.uiengine.R;
import com.transsion.uiengine.graphics.UIBitmapUtils;
import com.transsion.uiengine.theme.SystemThemeManager;
import com.transsion.uiengine.theme.common.ProductConfig;
import com.transsion.uiengine.theme.plugin.XThemeFlag;
import com.transsion.uiengine.theme.plugin.XThemePluginInfo;
import com.transsion.uiengine.theme.plugin.bean.LauncherIcon;
import com.transsion.uiengine.theme.plugin.interf.IXThemePlugin;
import com.transsion.uiengine.theme.utils.EnvironmentUtil;
import com.transsion.uiengine.theme.utils.ThemeLog;
import com.transsion.uiengine.theme.utils.UiEngineFileUtil;
import com.transsion.uiengine.theme.utils.UiEngineUtilities;
import com.transsion.uiengine.theme.utils.XBitmapUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

/**
 * Subclasses override only the queries their theme actually supplies; every other IXThemePlugin
 * method falls through to the neutral defaults below.
 */
public abstract class AbsXTheme implements IXThemePlugin {
    /**
     * Name of the AssetManager method looked up by reflection in createResources to load the theme
     * file.
     */
    private static final String ADD_ASSERT_PATH_METHOD_NAME = "addAssetPath";
    protected static final String ANALOG_CLOCK_MIN_BOTTOM = "analog_clock_draw_minute_bottom";
    protected static final String AZ_ICON_NAME_HIOS = "com_android_hios_launcher3_sort_icon";
    protected static final String AZ_ICON_NAME_XOS = "com_android_launcher3_sort_icon";
    protected static final String BIG_FOLDER_BOTTOM_FOREGROUND_FIVE_COL = "big_folder_last_icon_bottom_fg_x5";
    protected static final String BIG_FOLDER_BOTTOM_FOREGROUND_FOUR_COL = "big_folder_last_icon_bottom_fg_x4";
    protected static final String BIG_FOLDER_MIDDLE_FOREGROUND_FIVE_COL = "big_folder_last_icon_middle_fg_x5";
    protected static final String BIG_FOLDER_MIDDLE_FOREGROUND_FOUR_COL = "big_folder_last_icon_middle_fg_x4";
    protected static final String CLEANER_WIDGET_BG = "cleaner_widget_bg";
    protected static final String CLEANER_WIDGET_INTERNAL_ICON = "cleaner_widget_internal_icon";
    protected static final String CLEANER_WIDGET_PEVIEW_ICON = "cleaner_widget_preview_icon";
    /**
     * Returned by getTriPartyIconScale; 1.0 means third-party icons are drawn at their natural
     * size.
     */
    public static final float DEFAULT_SCALE_VALUE = 1.0f;
    protected static final String DIY_LOCK_WP_NAME = "lockscreen_wallpaper";
    protected static final String FOLDER_DEFORMATION_BACKGROUND = "folder_deformation_bg";
    /**
     * Fraction of the freezer canvas the original icon fills in createFreezedIcon; the height uses
     * this constant and the width uses the same 0.9f literal.
     */
    protected static final float FREEZED_ICON_SCALE = 0.9f;
    protected static final String FREEZER_BG = "x_freezer_bg";
    protected static final String FREEZER_FOLDER_ICON = "x_freezr_folder_icon";
    protected static final String FREEZER_ICON_BG = "x_freezer_icon_bg";
    protected static final String FREEZER_ICON_TOP = "x_freezer_icon_top";
    protected static final String FREEZING_ANIM = "x_freezing_anim";
    protected static final String IC_ALL_APP_ICON = "ic_allappicon";
    protected static final String LARGE_FOLDER_BG_ICON_NAME = "large_folder_bg";
    protected static final String LAUNCHER_GUIDE_PEVIEW = "launcher_guide_preview";
    protected static final String LOCK_WP_NAME = "keyguard_wallpaper";
    protected static final String NIGHT_WP_NAME = "night_wallpaper";
    protected static final String NORMAL_WP_NAME = "wallpaper";
    protected static final String PM_WP_NAME = "pm_wallpaper";
    protected static final String RES_TYPE_BOOLEAN = "bool";
    protected static final String RES_TYPE_STRING = "string";
    protected static final String THEME_CLASS_NAME = "com.transsion.theme.common.XThemeMain";
    protected static final String TYPE_DRAWABLE = "drawable";
    protected static final String TYPE_MIPMAP = "mipmap";
    protected static final String UNFREEZING_ANIM = "x_unfreezing_anim";
    protected static final String WALLPAPER = "wallpaper";
    /**
     * Indexed 0 to 6 from Sunday, which matches the range getDayOfWeek returns.
     */
    protected static final String[] WEEK_NAMES = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
    protected static final String[] SHORT_WEEK_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Flattened component string in "package/class" form, built once in the constructor from the
     * host package name.
     */
    protected String mAllAppComponentName;
    protected Context mContext;
    /**
     * Host application Resources; set in the constructor, and getCurrentAppResource refills it
     * from SystemThemeManager only if it is null.
     */
    private Resources mCurrentAppResource;
    /**
     * Cached background layer for frozen icons; createFreezedIcon reloads it whenever it is null
     * or recycled.
     */
    private Bitmap mFreezerIconBg;
    protected LauncherIcon mLauncherIcon;
    /**
     * Cached top overlay for frozen icons; it is reloaded under the same null-or-recycled rule as
     * mFreezerIconBg.
     */
    private Bitmap mFreezerIconTop;
    private final String TAG = "AbsXTheme";
    /**
     * Reflection handle, cached so repeated createResources calls skip the getMethod lookup.
     */
    private Method mAddAssetPathMethod;
    /**
     * Created once and reused, so each createResources call adds the theme path to this same
     * AssetManager.
     */
    private AssetManager mAssetManager;
    protected XThemePluginInfo mXThemePluginInfo;
    /**
     * Theme package Resources; stays null after a failed createResources, so the next getResources
     * call tries again.
     */
    private Resources mResources;

    /**
     * Holding the application context rather than the passed one means a stored theme does not
     * keep an Activity alive.
     */
    public AbsXTheme(Context context, XThemePluginInfo themePluginInfo, LauncherIcon launcherIcon) {
        mContext = context.getApplicationContext();
        mXThemePluginInfo = themePluginInfo;
        mLauncherIcon = launcherIcon;
        // For a host package "com.example.home" the value is
        // "com.example.home/com.android.launcher3.widget.AllAppIconWidget".
        mAllAppComponentName = mContext.getPackageName() + "/" + "com.android.launcher3.widget.AllAppIconWidget";
        mCurrentAppResource = mContext.getResources();
        UiEngineUtilities.initWhiteListApp();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public XThemePluginInfo getXThemePluginInfo() {
        return mXThemePluginInfo;
    }

    /**
     * Null rather than a colour int marks that no flag has a theme colour in the base class.
     */
    @Override
    public Integer getColorByFlag(int flag) {
        return null;
    }

    @Override
    public String getLockWallpaperName() {
        return "";
    }

    @Override
    public Bitmap getLauncherGuidePreview() {
        return null;
    }

    @Override
    public String getIdleWallpaperName(int aIndex) {
        return "";
    }

    @Override
    public Integer getClockDigitalHourColor(Context context) {
        return null;
    }

    @Override
    public Integer getClockDigitalMinuteColor(Context context) {
        return null;
    }

    /**
     * -1 stands for "no digital clock size"; 0 is not used here because it could be a real size.
     */
    @Override
    public int getClockDigitalSize(Context context) {
        return -1;
    }

    @Override
    public TypedArray getAnalogClockDrArray() {
        return null;
    }

    @Override
    public Bitmap getCleanerWidgetBg() {
        return null;
    }

    @Override
    public Bitmap getCleanerWidgetInternalIcon() {
        return null;
    }

    @Override
    public Bitmap getCleanerWidgetPreview() {
        return null;
    }

    @Override
    public SparseIntArray getCleanerWidgetColors() {
        return null;
    }

    @Override
    public boolean isNightWpSupport(Context context) {
        return false;
    }

    @Override
    public boolean isAutoWpSupport(Context context) {
        return false;
    }

    /**
     * An interval of 0 goes with isAutoWpSupport returning false.
     */
    @Override
    public int getAutoWpInterval(Context context) {
        return 0;
    }

    @Override
    public boolean isAnalogClockDrawMinuteBottom() {
        return false;
    }

    @Override
    public boolean hasCalendarWinkSupport(Context context) {
        return false;
    }

    @Override
    public boolean hasClockWinkSupport(Context context) {
        return false;
    }

    @Override
    public boolean hasDigitalClockWinkSupport() {
        return false;
    }

    @Override
    public boolean hasAnalogClockWinkSupport() {
        return false;
    }

    /**
     * The list getter runs twice, so an override that builds a new set builds it twice. With the
     * base empty set the answer is always false, and the null check covers overrides that return
     * null.
     */
    @Override
    public boolean isSupportIconAdaptive(String pkgName) {
        if (getSupportAdaptiveIconAppList() != null) {
            return getSupportAdaptiveIconAppList().contains(pkgName);
        }
        return false;
    }

    @Override
    public HashSet<String> getSupportAdaptiveIconAppList() {
        // A fresh empty set on each call, so callers may change it without touching shared state.
        return new HashSet<>();
    }

    @Override
    public boolean isAmPmWpSupport(Context context) {
        return false;
    }

    /**
     * Main icon hook: getIconByFlag always passes a null ComponentName and a theme resource name.
     */
    public abstract Bitmap getIconByName(ComponentName componentName, String str);

    public abstract Drawable getIconDrawableByName(ComponentName componentName, String str);

    /**
     * Default has no adaptive icon; subclasses may return one for a component or name.
     */
    public Drawable getAdaptiveIconByName(ComponentName cn, String iconName) {
        return null;
    }

    /**
     * Tries the configured default theme path first, then the default theme file in the app's
     * files directory, and returns null when neither exists. The image is read from that APK under
     * FREEZER_BG, using the package name read from the APK itself.
     */
    private Bitmap getDefaultThemeFreezerBg(Context context) {
        String defaultThemePath = UiEngineUtilities.getDefaultThemePath(context);
        if (!UiEngineFileUtil.isFileExist(defaultThemePath)) {
            defaultThemePath = context.getFilesDir().getPath() + File.separator + ProductConfig.getDefaultThemeFileName();
            if (!UiEngineFileUtil.isFileExist(defaultThemePath)) {
                return null;
            }
        }
        return UiEngineUtilities.getThemeImage(context, defaultThemePath, EnvironmentUtil.getAppPkgNameFromApk(context, defaultThemePath), FREEZER_BG);
    }

    /**
     * Same two-path lookup as getDefaultThemeFreezerBg, but it reads the WALLPAPER image.
     */
    private Bitmap getDefaultThemeWallPaper(Context context) {
        String defaultThemePath = UiEngineUtilities.getDefaultThemePath(context);
        if (!UiEngineFileUtil.isFileExist(defaultThemePath)) {
            defaultThemePath = context.getFilesDir().getPath() + File.separator + ProductConfig.getDefaultThemeFileName();
            if (!UiEngineFileUtil.isFileExist(defaultThemePath)) {
                return null;
            }
        }
        return UiEngineUtilities.getThemeImage(context, defaultThemePath, EnvironmentUtil.getAppPkgNameFromApk(context, defaultThemePath), WALLPAPER);
    }

    @Override
    public Drawable getFolderDeformationBg() {
        return null;
    }

    @Override
    public Bitmap getFolderIcon(boolean isOpened) {
        return null;
    }

    /**
     * The system resource package comes first, as a Drawable because asOriginal is false. The
     * bundled freezing or unfreezing drawable is the fallback. Any exception from the fallback is
     * logged and gives null.
     */
    @Override
    public Object getFreezerAnim(boolean isFreezing, Context context) {
        Object res = getResFromInfinix(isFreezing ? FREEZING_ANIM : UNFREEZING_ANIM, TYPE_DRAWABLE, context, false);
        if (res != null) {
            return res;
        }
        try {
            if (isFreezing) {
                return context.getResources().getDrawable(R.drawable.x_freezing_anim);
            }
            return context.getResources().getDrawable(R.drawable.x_unfreezing_anim);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getFreezerAnim error =" + e);
            return null;
        }
    }

    @Override
    public Bitmap getFreezerIcon(Bitmap originalIcon) {
        return null;
    }

    /**
     * A usable bitmap from the default theme file wins. Otherwise the system package's FREEZER_BG
     * is decoded as an original bitmap, and that result is null when the resource is missing.
     */
    @Override
    public Bitmap getFreezerBg(Context context) {
        Bitmap bg = getDefaultThemeFreezerBg(context);
        if (XBitmapUtils.isBitmapAvailable(bg)) {
            return bg;
        }
        return (Bitmap) getResFromInfinix(FREEZER_BG, TYPE_DRAWABLE, context, true);
    }

    /**
     * Turns oldIcon into a Bitmap, then draws the background scaled to the canvas, the icon shrunk
     * and centred, and the top overlay over it. It returns the original bitmap when neither
     * freezer layer is available, and null for a null or unsupported oldIcon or an unusable
     * bitmap.
     */
    @Override
    public Bitmap createFreezedIcon(Context context, Object oldIcon) {
        int width;
        Paint mBitmapPaint;
        if (oldIcon != null) {
            Bitmap oldBt = null;
            // BitmapDrawable is tested before the general Drawable case so its bitmap is reused
            // without being redrawn.
            if (oldIcon instanceof Bitmap) {
                oldBt = (Bitmap) oldIcon;
            } else if (oldIcon instanceof BitmapDrawable) {
                oldBt = ((BitmapDrawable) oldIcon).getBitmap();
            } else if (oldIcon instanceof Drawable) {
                oldBt = UIBitmapUtils.drawableToBitmap((Drawable) oldIcon);
            } else {
                ThemeLog.e(TAG, "createFreezedIcon Incorrect argument oldIcon: = " + oldIcon);
                return null;
            }
            // The base getFreezerIconBg returns null, so this layer exists only when a subclass
            // supplies it.
            if (!isBitmapAvailable(mFreezerIconBg)) {
                mFreezerIconBg = getFreezerIconBg();
            }
            if (!isBitmapAvailable(mFreezerIconTop)) {
                mFreezerIconTop = getFreezerIconTop();
            }
            // With no decoration at all, the same bitmap instance is returned, not a copy.
            if (!isBitmapAvailable(mFreezerIconBg) && !isBitmapAvailable(mFreezerIconTop)) {
                if (isBitmapAvailable(oldBt)) {
                    return oldBt;
                }
                return null;
            }
            // The canvas takes the background's size when there is one; otherwise it takes the top
            // overlay's size.
            int height = 0;
            if (XBitmapUtils.isBitmapAvailable(mFreezerIconBg)) {
                width = mFreezerIconBg.getWidth();
                height = mFreezerIconBg.getHeight();
            } else if (isBitmapAvailable(mFreezerIconTop)) {
                width = mFreezerIconTop.getWidth();
                height = mFreezerIconTop.getHeight();
            } else if (isBitmapAvailable(oldBt)) {
                return oldBt;
            } else {
                return null;
            }
            mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            mBitmapPaint.setAntiAlias(true);
            // A new ARGB_8888 bitmap on every call, so the caller owns it and the cached layers
            // stay unchanged.
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Rect src = new Rect();
            Rect dst = new Rect();
            if (XBitmapUtils.isBitmapAvailable(mFreezerIconBg)) {
                src.set(0, 0, mFreezerIconBg.getWidth(), mFreezerIconBg.getHeight());
                dst.set(0, 0, width, height);
                canvas.drawBitmap(mFreezerIconBg, src, dst, mBitmapPaint);
            }
            // Example for a 144x144 canvas: toWidth = (int)129.6 = 129 and left = (144-129)/2 = 7,
            // so the icon fills 7..136. Integer division puts the odd leftover pixel on the right
            // and bottom margins.
            int toWidth = (int) (width * 0.9f);
            int toHeight = (int) (height * FREEZED_ICON_SCALE);
            int left = (width - toWidth) / 2;
            int top = (height - toHeight) / 2;
            // The overlay is drawn only after the icon; if oldBt is unusable, null is returned
            // even though the background was already drawn.
            if (isBitmapAvailable(oldBt)) {
                src.set(0, 0, oldBt.getWidth(), oldBt.getHeight());
                dst.set(left, top, toWidth + left, toHeight + top);
                canvas.drawBitmap(oldBt, src, dst, mBitmapPaint);
                if (XBitmapUtils.isBitmapAvailable(mFreezerIconTop)) {
                    src.set(0, 0, mFreezerIconTop.getWidth(), mFreezerIconTop.getHeight());
                    dst.set(0, 0, width, height);
                    canvas.drawBitmap(mFreezerIconTop, src, dst, mBitmapPaint);
                }
                // Detaches the canvas from result before handing the bitmap out.
                canvas.setBitmap(null);
                return result;
            }
            canvas.setBitmap(null);
            return null;
        }
        ThemeLog.e(TAG, "createFreezedIcon oldIcon is null, return null");
        return null;
    }

    /**
     * Base themes have no freezer icon background; with only a top layer, createFreezedIcon sizes
     * its canvas from that overlay.
     */
    protected Bitmap getFreezerIconBg() {
        return null;
    }

    /**
     * Uses the system package's original bitmap if there is one. Otherwise it falls back to the
     * host app's own drawable of the same name, looked up by identifier in the host package.
     */
    protected Bitmap getFreezerIconTop() {
        Object res = getResFromInfinix(FREEZER_ICON_TOP, TYPE_DRAWABLE, mContext, true);
        if (res instanceof Bitmap) {
            return (Bitmap) res;
        }
        Resources defaultRes = mContext.getResources();
        return XBitmapUtils.getOriginalImage(defaultRes, defaultRes.getIdentifier(FREEZER_ICON_TOP, "drawable", mContext.getPackageName()));
    }

    /**
     * Returns null for an unusable bitmap, a missing LauncherIcon or a null context. Otherwise it
     * wraps the bitmap in a BitmapDrawable and lets LauncherIcon badge it for the given user,
     * returning only the icon bitmap of the result.
     */
    protected Bitmap addIconBackground(Context context, Bitmap bitmap, UserHandle user) {
        if (!XBitmapUtils.isBitmapAvailable(bitmap) || mLauncherIcon == null || context == null) {
            return null;
        }
        BaseIconFactory.IconOptions iconoptions = new BaseIconFactory.IconOptions();
        iconoptions.setUser(user);
        return mLauncherIcon.createBadgedIconBitmap(new BitmapDrawable(context.getResources(), bitmap), iconoptions).icon;
    }

    @Override
    public boolean isNeedIconScale() {
        return false;
    }

    @Override
    public float getTriPartyIconScale() {
        return DEFAULT_SCALE_VALUE;
    }

    /**
     * A recycled bitmap counts as unavailable, because drawing it would fail.
     */
    protected boolean isBitmapAvailable(Bitmap bt) {
        return bt != null && !bt.isRecycled();
    }

    /**
     * Skips null and already recycled entries, so the same bitmap may be passed more than once;
     * none may be used after this call.
     */
    protected void recycle(Bitmap... bts) {
        for (Bitmap bitmap : bts) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public Typeface getTypefaceByFlag(int flag) {
        return null;
    }

    // Maps an icon flag to the name of the icon resource in the theme.
    @Override
    public Bitmap getIconByFlag(int flag) {
        // Unknown flags return null. The themed icon is looked up by name only, with no component.
        switch (flag) {
            case XThemeFlag.FLAG_CALENDAR_IN:
                return getIconByName(null, "calendar_bg_in");
            case XThemeFlag.FLAG_CALENDAR_OUT:
                return getIconByName(null, "calendar_bg_out");
            case XThemeFlag.FLAG_CALENDAR_0:
                return getIconByName(null, "calendar_0");
            case XThemeFlag.FLAG_CALENDAR_1:
                return getIconByName(null, "calendar_1");
            case XThemeFlag.FLAG_CALENDAR_2:
                return getIconByName(null, "calendar_2");
            case XThemeFlag.FLAG_CALENDAR_3:
                return getIconByName(null, "calendar_3");
            case XThemeFlag.FLAG_CALENDAR_4:
                return getIconByName(null, "calendar_4");
            case XThemeFlag.FLAG_CALENDAR_5:
                return getIconByName(null, "calendar_5");
            case XThemeFlag.FLAG_CALENDAR_6:
                return getIconByName(null, "calendar_6");
            case XThemeFlag.FLAG_CALENDAR_7:
                return getIconByName(null, "calendar_7");
            case XThemeFlag.FLAG_CALENDAR_8:
                return getIconByName(null, "calendar_8");
            case XThemeFlag.FLAG_CALENDAR_9:
                return getIconByName(null, "calendar_9");
            case XThemeFlag.FLAG_CLOCK_BG:
                return getIconByName(null, "clock_bg");
            case XThemeFlag.FLAG_CAMERA_BG:
                return getIconByName(null, "camera_bg");
            case XThemeFlag.FLAG_CAMERA_ROTATE:
                return getIconByName(null, "camera_rotate");
            case XThemeFlag.FLAG_HI_ALLAPPS_ICON:
                return getIconByName(null, "com_android_launcher3_ic_allapps");
            case XThemeFlag.FLAG_HI_ALLAPPS_ICON_PRESSED:
                return getIconByName(null, "com_android_launcher3_ic_allapps_pressed");
            case XThemeFlag.FLAG_HI_SWITCH_WP:
                return getIconByName(null, "switch_wallpaper");
            case XThemeFlag.FLAG_HI_DYNAMIC_ICONS_WP:
                return getIconByName(null, "hios_dynamic_icons_wallpaper");
            case XThemeFlag.FLAG_HI_CLEAN_ICON:
                return getIconByName(null, "hios_clean_icon");
            case XThemeFlag.FLAG_HI_CLEAN_ICON_CENTER:
                return getIconByName(null, "hios_clean_yijianicon_center");
            case XThemeFlag.FLAG_HI_CLEAN_ICON2:
                return getIconByName(null, "hios_clean_yijianicon_center2");
            case XThemeFlag.FLAG_HI_CLEAN_PARTICLE_PIN:
                return getIconByName(null, "hios_clean_particle_pin");
            case XThemeFlag.FLAG_HI_CLEAN_ICON_BOTTOM:
                return getIconByName(null, "hios_clean_yijianicon_bottom");
            case XThemeFlag.FLAG_HI_CLEAN_ICON_MINOR_WARN_BOTTOM:
                return getIconByName(null, "hios_clean_yijianicon_minor_warn_bottom");
            case XThemeFlag.FLAG_HI_CLEAN_ICON_WARN_BOTTOM:
                return getIconByName(null, "hios_clean_yijianicon_warn_bottom");
            case XThemeFlag.FLAG_WEATHER_ICON_NONE:
                return getIconByName(null, "ic_widget_unknow");
            case XThemeFlag.FLAG_WEATHER_ICON_SUNNY:
                return getIconByName(null, "ic_widget_sunny");
            case XThemeFlag.FLAG_WEATHER_ICON_HAZY:
                return getIconByName(null, "ic_widget_hazy");
            // Flag and resource names do not always match: MOSTLY_CLOUDY reads "ic_widget_cloudy",
            // CLOUDY reads "ic_widget_cloud" and FLURRIES reads "ic_widget_snow_showers".
            case XThemeFlag.FLAG_WEATHER_ICON_MOSTLY_CLOUDY:
                return getIconByName(null, "ic_widget_cloudy");
            case XThemeFlag.FLAG_WEATHER_ICON_CLOUDY:
                return getIconByName(null, "ic_widget_cloud");
            case XThemeFlag.FLAG_WEATHER_ICON_FOGGY:
                return getIconByName(null, "ic_widget_fog");
            case XThemeFlag.FLAG_WEATHER_ICON_SHOWERS:
                return getIconByName(null, "ic_widget_showers");
            case XThemeFlag.FLAG_WEATHER_ICON_THUNDERSTORMS:
                return getIconByName(null, "ic_widget_thunderstorms");
            case XThemeFlag.FLAG_WEATHER_ICON_RAINY:
                return getIconByName(null, "ic_widget_rainy");
            case XThemeFlag.FLAG_WEATHER_ICON_FLURRIES:
                return getIconByName(null, "ic_widget_snow_showers");
            case XThemeFlag.FLAG_WEATHER_ICON_SNOWY:
                return getIconByName(null, "ic_widget_snow");
            case XThemeFlag.FLAG_WEATHER_ICON_ICE:
                return getIconByName(null, "ic_widget_ice");
            case XThemeFlag.FLAG_WEATHER_ICON_SLEET:
                return getIconByName(null, "ic_widget_sleet");
            case XThemeFlag.FLAG_WEATHER_ICON_FREEZING_RAIN:
                return getIconByName(null, "ic_widget_freezing_rain");
            case XThemeFlag.FLAG_WEATHER_ICON_RAIN_AND_SNOW_MIXED:
                return getIconByName(null, "ic_widget_rain_snow_maixed");
            case XThemeFlag.FLAG_WEATHER_ICON_HOT:
                return getIconByName(null, "weather_hot_dark");
            case XThemeFlag.FLAG_WEATHER_ICON_COLD:
                return getIconByName(null, "weather_cold_dark");
            case XThemeFlag.FLAG_WEATHER_ICON_WINDY:
                return getIconByName(null, "ic_widget_wind");
            case XThemeFlag.FLAG_SEARCH_ICON_END:
                return getIconByName(null, "ic_search_end");
            case XThemeFlag.FLAG_SEARCH_ICON_HOT:
                return getIconByName(null, "ic_hot_words_search");
            case XThemeFlag.FLAG_WP_SWITCH_ICON:
                return getIconByName(null, "xos_switch_wp");
            case XThemeFlag.FLAG_WEATHER_ICON_SUNNY_MOON:
                return getIconByName(null, "ic_widget_moon");
            case XThemeFlag.FLAG_WEATHER_ICON_MOSTLY_CLOUDY_MOON:
                return getIconByName(null, "ic_widget_cloudy_moon");
            case XThemeFlag.FLAG_WEATHER_ICON_SHOWERS_MOON:
                return getIconByName(null, "ic_widget_showers_moon");
            case XThemeFlag.FLAG_XOS_WP_SWITCH_ICON:
                // This flag alone falls back to the host app's drawable of the same name when the
                // theme has none, and it skips that fallback when mContext is null.
                Bitmap icon = getIconByName(null, "xos_new_switch_wp");
                if (icon != null || this.mContext == null) {
                    return icon;
                }
                Resources defaultRes = this.mContext.getResources();
                return XBitmapUtils.getOriginalImage(defaultRes, defaultRes.getIdentifier("xos_new_switch_wp", "drawable", this.mContext.getPackageName()));
            case XThemeFlag.FLAG_BIG_FOLDER_BOTTOM_FOREGROUND_FOUR_COL:
                return getIconByName(null, BIG_FOLDER_BOTTOM_FOREGROUND_FOUR_COL);
            case XThemeFlag.FLAG_BIG_FOLDER_MIDDLE_FOREGROUND_FOUR_COL:
                return getIconByName(null, BIG_FOLDER_MIDDLE_FOREGROUND_FOUR_COL);
            case XThemeFlag.FLAG_BIG_FOLDER_BOTTOM_FOREGROUND_FIVE_COL:
                return getIconByName(null, BIG_FOLDER_BOTTOM_FOREGROUND_FIVE_COL);
            case XThemeFlag.FLAG_BIG_FOLDER_MIDDLE_FOREGROUND_FIVE_COL:
                return getIconByName(null, BIG_FOLDER_MIDDLE_FOREGROUND_FIVE_COL);
            // AZ_ICON_NAME_XOS is used only when ProductConfig.isXOS() is true; every other
            // product reads AZ_ICON_NAME_HIOS.
            case XThemeFlag.FLAG_AZ_ICON:
                if (!ProductConfig.isXOS()) {
                    ProductConfig.isHiOS();
                    return getIconByName(null, AZ_ICON_NAME_HIOS);
                }
                return getIconByName(null, AZ_ICON_NAME_XOS);
            default:
                return null;
        }
    }

    @Override
    public int getPixelSizeByFlag(int flag) {
        return 0;
    }

    /**
     * Field 7 is Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday. Subtracting
     * 1 gives an index into WEEK_NAMES: Wednesday is 4, which becomes 3 and maps to "WEDNESDAY".
     * It uses the default time zone.
     */
    protected int getDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar.get(7) - 1;
    }

    /**
     * Field 5 is Calendar.DAY_OF_MONTH, 1-based, so the first of the month returns 1.
     */
    protected int getDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar.get(5);
    }

    /**
     * Returns the same bitmap with nothing added and no copy made.
     */
    @Override
    public Bitmap getIconAddTop(Bitmap aBitmap) {
        return aBitmap;
    }

    /**
     * Each call adds the theme path to the shared AssetManager and builds a new Resources from it,
     * using the host's display metrics and configuration so theme resources resolve for the
     * current screen. Any failure is only logged and leaves mResources as it was.
     */
    protected void createResources() {
        try {
            if (mAssetManager == null) {
                // Class.newInstance calls AssetManager's no-argument constructor.
                mAssetManager = (AssetManager) AssetManager.class.newInstance();
            }
            if (mAddAssetPathMethod == null) {
                mAddAssetPathMethod = AssetManager.class.getMethod(ADD_ASSERT_PATH_METHOD_NAME, String.class);
            }
            mAddAssetPathMethod.invoke(mAssetManager, mXThemePluginInfo.themeFilePath);
            Resources suprt = getCurrentAppResource();
            mResources = new Resources(mAssetManager, suprt.getDisplayMetrics(), suprt.getConfiguration());
            ThemeLog.d(TAG, "createResources themeFilePath=" + mXThemePluginInfo.themeFilePath);
        } catch (Exception e) {
            ThemeLog.e(TAG, "createResources: e = " + e);
        }
    }

    /**
     * Returns the cached host Resources, first filling it from SystemThemeManager's context if
     * needed. An exception there is logged and null is returned.
     */
    protected Resources getCurrentAppResource() {
        try {
            if (mCurrentAppResource == null) {
                mCurrentAppResource = SystemThemeManager.getInstance().getsContext().getResources();
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getCurrentAppResource: e = " + e);
        }
        return mCurrentAppResource;
    }

    /**
     * Lazy entry point for theme Resources; it can still return null after a failed
     * createResources, which getResByNameAndType absorbs through its catch.
     */
    protected Resources getResources() {
        if (mResources == null) {
            createResources();
        }
        return mResources;
    }

    /**
     * Resolves a name inside the theme package using mXThemePluginInfo.packageName. It supports
     * drawable, xml, integer and array, and returns null for other types, an id of 0 or any
     * exception. Unlike getResFromInfinix it has no bool type and no original-bitmap option.
     */
    public final Object getResByNameAndType(String name, String resType) {
        try {
            int id = getResources().getIdentifier(name, resType, mXThemePluginInfo.packageName);
            if (id != 0) {
                if (resType.equals(TYPE_DRAWABLE)) {
                    return getResources().getDrawable(id);
                }
                if (resType.equals("xml")) {
                    return getResources().getXml(id);
                }
                if (resType.equals("integer")) {
                    return Integer.valueOf(getResources().getInteger(id));
                }
                if (resType.equals("array")) {
                    // A TypedArray should be recycled by whoever receives it.
                    return getResources().obtainTypedArray(id);
                }
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getResByNameAndType '" + name + "' error:" + e);
        }
        return null;
    }

    /**
     * Opens a package context for ProductConfig.getSysResPackageName() on every call, with flag 2,
     * which is Context.CONTEXT_IGNORE_SECURITY. A drawable comes back as a Bitmap from
     * getOriginalImage when asOriginal is true and as a Drawable otherwise; xml, integer, array
     * and bool are also handled. A missing package or resource gives null.
     */
    public final Object getResFromInfinix(String resName, String resType, Context context, boolean asOriginal) {
        try {
            Resources res = context.createPackageContext(ProductConfig.getSysResPackageName(), 2).getResources();
            int resId = res.getIdentifier(resName, resType, ProductConfig.getSysResPackageName());
            if (resId != 0) {
                if (resType.equals(TYPE_DRAWABLE)) {
                    if (asOriginal) {
                        return XBitmapUtils.getOriginalImage(res, resId);
                    }
                    return res.getDrawable(resId);
                } else if (resType.equals("xml")) {
                    return res.getXml(resId);
                } else {
                    if (resType.equals("integer")) {
                        return Integer.valueOf(res.getInteger(resId));
                    }
                    if (resType.equals("array")) {
                        return res.obtainTypedArray(resId);
                    }
                    if (resType.equals(RES_TYPE_BOOLEAN)) {
                        return Boolean.valueOf(res.getBoolean(resId));
                    }
                }
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getResFromInfinix '" + resName + "' error:" + e);
        }
        return null;
    }

    /**
     * Decodes "theme_log.webp" from SystemThemeManager's cache directory. It returns null when
     * that context is null, the directory or file is missing, or BitmapFactory cannot decode the
     * file.
     */
    protected Bitmap getThemeOnlineLogo() {
        Context sContext = SystemThemeManager.getInstance().getsContext();
        if (sContext == null) {
            return null;
        }
        File cacheDir = sContext.getCacheDir();
        Bitmap logoBitmap = null;
        if (cacheDir != null && cacheDir.exists()) {
            File logoFile = new File(cacheDir, "theme_log.webp");
            if (logoFile.exists()) {
                logoBitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
            }
        }
        return logoBitmap;
    }

    @Override
    public Object getDynamicIconsAnim(Context context) {
        return null;
    }

    /**
     * Same order as getFreezerBg: the default theme file's WALLPAPER image first, then the system
     * package's original bitmap.
     */
    @Override
    public Bitmap getWallPaper(Context context) {
        Bitmap bg = getDefaultThemeWallPaper(context);
        if (XBitmapUtils.isBitmapAvailable(bg)) {
            return bg;
        }
        return (Bitmap) getResFromInfinix(WALLPAPER, TYPE_DRAWABLE, context, true);
    }
}
