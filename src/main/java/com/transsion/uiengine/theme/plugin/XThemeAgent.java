/*
 * Routes theme queries from app code to one lazily built XThemeImpl held behind the IXTheme
 * interface, so callers reach themed icons, fonts, colors, wallpapers, clocks, folders, freezer
 * and cleaner widget assets through one process-wide object. Callers get the object with
 * getInstance, and the theme exists only after init or notifyThemeChanged has run. Until then each
 * delegating method either does nothing or returns a fixed default: null, false, 0, -1, an empty
 * set, or the caller's own source image. Most getters also catch exceptions from the theme and
 * return the same default, while several let them reach the caller. Bitmap icon theming goes
 * through the private themeIcon helper, which the preview methods also use with a separately built
 * theme that never replaces the shared one.
 */
package com.transsion.uiengine.theme.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.SparseIntArray;

import com.transsion.uiengine.graphics.UIBitmapUtils;
import com.transsion.uiengine.theme.common.UiEngineConstants;
import com.transsion.uiengine.theme.plugin.interf.IXTheme;
import com.transsion.uiengine.theme.utils.IconUtil;
import com.transsion.uiengine.theme.utils.ThemeLog;
import com.transsion.uiengine.theme.utils.XBitmapUtils;

import java.util.HashSet;

public class XThemeAgent {
    private static final String TAG = "XThemeAgent";
    public static boolean mIsInitByCountryCode = false;
    public static boolean sIsSystemHome;
    /**
     * Empty array whose only job is to be the monitor for the creation block in getInstance; its
     * contents never matter.
     */
    private static final byte[] M_LOCK = new byte[0];
    public static ComponentName DYNAMIC_CALENDAR_CN;
    /**
     * volatile so that a thread reading a non-null sInstance outside the lock sees a fully
     * constructed object, which the double-checked getInstance relies on.
     */
    private static volatile XThemeAgent sInstance = null;
    /**
     * The active theme. It starts null and is assigned only by init or notifyThemeChanged, each of
     * which builds it once. The preview methods build their own theme and leave this field alone,
     * and every delegating method checks it for null first.
     */
    private IXTheme mIXTheme = null;

    /**
     * Private so that the only instance comes from getInstance.
     */
    private XThemeAgent() {
    }

    public static XThemeAgent getInstance() {
        // The first check skips locking once the instance exists. The second check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (M_LOCK) {
                if (sInstance == null) {
                    sInstance = new XThemeAgent();
                }
            }
        }
        return sInstance;
    }

    /**
     * Casts the stored theme back to its concrete class. Only XThemeImpl is ever assigned to
     * mIXTheme, so the cast holds, and before init or notifyThemeChanged the result is null.
     */
    public XThemeImpl getXthemeImpl() {
        return (XThemeImpl) mIXTheme;
    }

    public void init(Context context) {
        // Builds the theme only once. Later calls keep the existing theme, so a different Context
        // passed here after the first call has no effect.
        if (mIXTheme == null) {
            mIXTheme = new XThemeImpl(context);
        }
    }

    public boolean notifyThemeChanged(Context context, String themePauof, String themePackageName,
                                      int density, int width, int height) {
        // Builds the theme lazily as init does, so callers may skip init. The arguments are then
        // forwarded in order and the theme's boolean result is returned as is. Exceptions from the
        // theme are not caught here.
        if (mIXTheme == null) {
            mIXTheme = new XThemeImpl(context);
        }
        return mIXTheme.notifyThemeChanged(context, themePauof, themePackageName, density, width, height);
    }

    /**
     * Silently does nothing before the theme exists; state is passed through unchanged.
     */
    public void applyWallpaper(Context context, int state) {
        if (mIXTheme != null) {
            mIXTheme.applyWallpaper(context, state);
        }
    }

    /**
     * Same shape as applyWallpaper: the call is dropped without a theme and no exception is
     * caught.
     */
    public void applyIdleWallpaper(Context context, int state) {
        if (mIXTheme != null) {
            mIXTheme.applyIdleWallpaper(context, state);
        }
    }

    /**
     * Pattern shared by most getters below: return the theme's answer, or null when the theme is
     * missing or throws, with the exception only logged.
     */
    public Typeface getTypefaceByFlag(int which) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getTypefaceByFlag(which);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getTypefaceByFlag: e = " + e);
            }
        }
        return null;
    }

    /**
     * Unlike the guarded getters, exceptions from the theme are not caught here and reach the
     * caller. A missing theme gives null.
     */
    public Bitmap getIconByFlag(int which) {
        Bitmap bmp = null;
        if (mIXTheme != null) {
            bmp = mIXTheme.getIconByFlag(which);
        } else {
            ThemeLog.e(TAG,"getFreezerBg mIXThemePlugin is null");
        }
        return bmp;
    }

    /**
     * Boxed Integer, so null can stand for no theme or a failed lookup, distinct from any real
     * color value such as 0.
     */
    public Integer getColorByFlag(int which) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getColorByFlag(which);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getColorByFlag: e = " + e);
            }
        }
        return null;
    }

    public Bitmap getLauncherGuidePreview(Context context) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getLauncherGuidePreview(context);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getLauncherGuidePreview: e = " + e);
            }
        }
        return null;
    }

    public Bitmap getCleanerWidgetInternalIcon(Context context) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getCleanerWidgetInternalIcon(context);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getCleanerWidgetInternalIcon: e = " + e);
            }
        }
        return null;
    }

    public Bitmap getCleanerWidgetPreview(Context context) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getCleanerWidgetPreview(context);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getCleanerWidgetPreview: e = " + e);
            }
        }
        return null;
    }

    public SparseIntArray getCleanerWidgetColors(Context context) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getCleanerWidgetColors(context);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getCleanerWidgetColors: e = " + e);
            }
        }
        return null;
    }

    public Bitmap getCleanerWidgetBg(Context context) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getCleanerWidgetBg(context);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getCleanerWidgetBg: e = " + e);
            }
        }
        return null;
    }

    /**
     * drawable and isLarge are forwarded unchanged; null on a missing theme or an exception.
     */
    public Bitmap getBigFolderMask(Context context,Drawable drawable,boolean isLarge) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getBigFolderMask(context, drawable, isLarge);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getBigFolderMask: e = " + e);
            }
        }
        return null;
    }

    public Drawable getFolderDeformationBg(Context context) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getFolderDeformationBg(context);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getFolderDeformationBg: e = " + e);
            }
        } else {
            ThemeLog.e(TAG,"getFolderDeformationBg: mIXTheme is null");
        }
        return null;
    }

    public Bitmap getFolderIcon(Context context, boolean isBigStyle) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getFolderIcon(context, isBigStyle);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getFolderIcon: e = " + e);
            }
        }
        return null;
    }

    /**
     * Returns 0 when there is no theme. Exceptions from the theme propagate.
     */
    public int getPixelSizeByFlag(int size) {
        int pixelSize = 0;
        if (mIXTheme != null) {
            pixelSize = mIXTheme.getPixelSizeByFlag(size);
        } else {
            ThemeLog.e(TAG,"getPixelSizeByFlag mIXThemePlugin is null");
        }
        return pixelSize;
    }

    public Bitmap getCalendarIconByDate(Context context) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getCalendarIconByDate(context);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getCalendarIconByDate: e = " + e);
            }
        }
        return null;
    }

    public TypedArray getAnalogClockDrArray(Context context) {
        TypedArray array = null;
        if (mIXTheme != null) {
            array =  mIXTheme.getAnalogClockDrArray();
        } else {
            ThemeLog.e(TAG,"getFreezerAnim mIXThemePlugin is null");
        }
        return array;
    }

    /**
     * The four wink checks and isAnalogClockDrawMinuteBottom share this shape: false without a
     * theme, otherwise the theme's answer, with no exception handling.
     */
    public boolean hasAnalogClockWinkSupport() {
        boolean ret = false;
        if (mIXTheme != null) {
            ret = mIXTheme.hasAnalogClockWinkSupport();
        } else {
            ThemeLog.e(TAG,"getFolderThemeValues mIXThemePlugin is null");
        }
        return ret;
    }

    public boolean hasCalendarWinkSupport(Context context) {
        boolean ret = false;
        if (mIXTheme != null) {
            ret = mIXTheme.hasCalendarWinkSupport(context);
        } else {
            ThemeLog.e(TAG,"getFolderThemeValues mIXThemePlugin is null");
        }
        return ret;
    }

    public boolean hasClockWinkSupport(Context context) {
        boolean ret = false;
        if (mIXTheme != null) {
            ret = mIXTheme.hasClockWinkSupport(context);
        } else {
            ThemeLog.e(TAG,"getFolderThemeValues mIXThemePlugin is null");
        }
        return ret;
    }

    public boolean hasDigitalClockWinkSupport() {
        boolean ret = false;
        if (mIXTheme != null) {
            ret = mIXTheme.hasDigitalClockWinkSupport();
        } else {
            ThemeLog.e(TAG,"getFolderThemeValues mIXThemePlugin is null");
        }
        return ret;
    }

    public boolean isAnalogClockDrawMinuteBottom() {
        boolean ret = false;
        if (mIXTheme != null) {
            ret = mIXTheme.isAnalogClockDrawMinuteBottom();
        } else {
            ThemeLog.e(TAG,"isAnalogClockDrawMinuteBottom mIXThemePlugin is null");
        }
        return ret;
    }

    /**
     * The result is an untyped Object, so callers must know which concrete animation type the
     * theme supplies. Null without a theme; exceptions propagate.
     */
    public Object getFreezerAnim(boolean isDrawerType, Context context) {
        Object anim = null;
        if (mIXTheme != null) {
            anim = mIXTheme.getFreezerAnim(isDrawerType, context);
        } else {
            ThemeLog.e(TAG,"getFreezerAnim mIXThemePlugin is null");
        }
        return anim;
    }

    public Bitmap getFreezerBg(Context context) {
        Bitmap bmp = null;
        if (mIXTheme != null) {
            bmp = mIXTheme.getFreezerBg(context);
        } else {
            ThemeLog.e(TAG,"getFreezerBg: mIXThemePlugin is null");
        }
        return bmp;
    }

    /**
     * Without a theme this returns false without logging, unlike the neighboring checks that log
     * the missing theme.
     */
    public boolean isFreezerTopShow(Context context) {
        boolean isTop = false;
        if (mIXTheme != null) {
            isTop = mIXTheme.isFreezerTopShow(context);
            ThemeLog.e(TAG,"isFreezerTopShow isTop =" + isTop);
        }
        return isTop;
    }

    /**
     * A missing theme is logged at debug level and gives null; a thrown lookup is logged and also
     * gives null.
     */
    public Bitmap getFreezerIcon(Bitmap src) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getFreezerIcon(src);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getFreezerIcon: e = " + e);
            }
        } else {
            ThemeLog.d(TAG,"getFreezerIcon: mIXTheme is null -------------");
        }
        return null;
    }

    /**
     * color stays null when there is no theme or the lookup throws, so the two clock color getters
     * never throw.
     */
    public Integer getClockDigitalHourColor(Context context) {
        Integer color = null;
        if (mIXTheme != null) {
            try {
                color = mIXTheme.getClockDigitalHourColor(context);
                ThemeLog.e(TAG,"getClockDigitalColor color =" + color);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getClockDigitalHourColor: e = " + e);
            }
        }
        return color;
    }

    public Integer getClockDigitalMinuteColor(Context context) {
        Integer color = null;
        if (mIXTheme != null) {
            try {
                color = mIXTheme.getClockDigitalMinuteColor(context);
                ThemeLog.e(TAG,"getClockDigitalColor color =" + color);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getClockDigitalMinuteColor: e = " + e);
            }
        }
        return color;
    }

    /**
     * -1 is the fallback for no theme or a failed lookup, so callers should treat -1 as having no
     * themed size.
     */
    public int getClockDigitalSize(Context context) {
        int size = -1;
        if (mIXTheme != null) {
            try {
                size = mIXTheme.getClockDigitalSize(context);
                ThemeLog.e(TAG,"getClockDigitalSize size =" + size);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getClockDigitalSize: e =" + e);
            }
        }
        return size;
    }

    /**
     * The instanceof test makes false the answer for a missing theme or any other IXTheme
     * implementation, as well as for a thrown check.
     */
    public boolean isSystemTheme() {
        if (mIXTheme != null && mIXTheme instanceof XThemeImpl) {
            try {
                return ((XThemeImpl) mIXTheme).isSystemTheme();
            } catch (Exception e) {
                ThemeLog.e(TAG,"isSystemTheme: e = " + e);
            }
        }
        return false;
    }

    /**
     * Simplest entry, with icon type 0 and isLarge 0. This calls the four-argument overload, which
     * loads the app's own icon through IconUtil.getAppIconByComponentName, then the five-argument
     * drawable overload, which adds a null user and reaches themeIcon.
     */
    public Bitmap getThemeIcon(Context context, ComponentName cn) {
        return getThemeIcon(context,cn,0,0);
    }

    /**
     * The try also covers loading the source icon, so a failure in
     * IconUtil.getAppIconByComponentName yields null here rather than an exception.
     */
    public Bitmap getThemeIcon(Context context, ComponentName cn,int iconType,int isLarge) {
        if (mIXTheme != null) {
            try {
                return getThemeIcon(context, cn,
                        IconUtil.getAppIconByComponentName(context, cn, false),
                        iconType,isLarge);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getThemeIcon: e = " + e);
            }
        } else {
            ThemeLog.e(TAG,"getThemeIcon: mIXTheme is null");
        }
        return null;
    }

    /**
     * Same as the overload above, but the caller's UserHandle is carried through to the theme.
     */
    public Bitmap getThemeIcon(Context context, ComponentName cn,int type,int isLarge,UserHandle user) {
        if (mIXTheme != null) {
            try {
                return getThemeIcon(context, cn,
                        IconUtil.getAppIconByComponentName(context, cn, false), type,
                        isLarge,user);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getThemeIcon: e = " + e);
            }
        } else {
            ThemeLog.e(TAG,"getThemeIcon: mIXTheme is null");
        }
        return null;
    }

    /**
     * Passes a null user and hands everything else to the six-argument overload.
     */
    public Bitmap getThemeIcon(Context context, ComponentName cn, Drawable src,
                                      int iconType, int isLarge) {
        return getThemeIcon(context, cn, src, iconType,isLarge,null);
    }

    /**
     * Common end point of the bitmap-returning getThemeIcon overloads. A missing theme or any
     * exception inside themeIcon gives null.
     */
    public Bitmap getThemeIcon(Context context, ComponentName cn, Drawable src,
                               int iconType, int isLarge,UserHandle user) {
        Bitmap bmp = null;
        if (mIXTheme != null) {
            try {
                bmp = themeIcon(mIXTheme, context, cn, src, iconType, isLarge, user);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getThemeIcon: e = " + e);
            }
        } else {
            ThemeLog.e(TAG,"getThemeIcon: mIXTheme is null");
        }
        return bmp;
    }

    /**
     * Themes src for cn with the given theme.
     */
    private static Bitmap themeIcon(IXTheme theme, Context context, ComponentName cn, Drawable src,
                                    int iconType, int isLarge, UserHandle user) {
        // src is rendered to a bitmap and passed through UIBitmapUtils.copyBitmap. This bitmap is
        // the one handed to the theme and, depending on the result, recycled below.
        Bitmap realSrc = UIBitmapUtils.copyBitmap(
                XBitmapUtils.drawableToBmp(context, src));
        // Adaptive status must be read from the original drawable, since the bitmap passed on no
        // longer carries that type. It can only be true when UiEngineConstants.ATLEAST_O holds.
        boolean isSelfAdaptiveIcon =  UiEngineConstants.ATLEAST_O && src instanceof AdaptiveIconDrawable;
        Bitmap bmp = theme.getThemeIcon(
                context, cn, realSrc, iconType, isLarge ,isSelfAdaptiveIcon,user);
        // If the theme returned the very bitmap it was given, that bitmap is the result and must
        // stay alive. Any other result means the input bitmap is no longer needed and is recycled.
        if (bmp != realSrc) {
            XBitmapUtils.recycleBitmap(realSrc);
        }
        return bmp;
    }

    /**
     * Drawable variant: only cn and user go to the theme, so no source drawable is loaded,
     * converted or recycled in this class. Null on a missing theme or an exception.
     */
    public Drawable getThemeIcon(Context context, ComponentName cn,UserHandle user) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getThemeIcon(context, cn,user);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getThemeIcon: e = " + e);
            }
        }
        return null;
    }

    /**
     * needsPack is forwarded unchanged; same null fallback as the overload above.
     */
    public Drawable getThemeIcon(Context context, ComponentName cn,UserHandle user, boolean needsPack) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getThemeIcon(context, cn,user, needsPack);
            } catch (Exception e) {
                ThemeLog.e(TAG,"getThemeIcon: e = " + e);
            }
        }
        return null;
    }

    /**
     * The final result is logged at debug level in both branches. False without a theme, and
     * exceptions from the theme propagate.
     */
    public boolean isNightWpSupport(Context context) {
        boolean ret = false;
        if (mIXTheme != null) {
            ret = mIXTheme.isNightWpSupport(context);
        } else {
            ThemeLog.e(TAG,"isNightWpSupport mIXThemePlugin is null");
        }

        ThemeLog.d(TAG,"isNightWpSupport ret =" + ret);
        return ret;
    }

    public boolean isAmPmWpSupport(Context context) {
        boolean ret = false;
        if (mIXTheme != null) {
            ret = mIXTheme.isAmPmWpSupport(context);
        } else {
            ThemeLog.e(TAG,"isNightWpSupport mIXThemePlugin is null");
        }

        ThemeLog.d(TAG,"isNightWpSupport ret =" + ret);
        return ret;
    }

    public boolean isAutoWpSupport(Context context) {
        boolean ret = false;
        if (mIXTheme != null) {
            ret = mIXTheme.isAutoWpSupport(context);
        } else {
            ThemeLog.e(TAG,"isAutoWpSupport mIXThemePlugin is null");
        }
        ThemeLog.d(TAG,"isAutoWpSupport ret =" + ret);
        return ret;
    }
    /**
     * Returns 0 without a theme and otherwise the theme's value, with no range check here.
     * Exceptions propagate.
     */
    public int getAutoWpInterval(Context context) {
        int gap = 0;
        if (mIXTheme != null) {
            gap = mIXTheme.getAutoWpInterval(context);
        } else {
            ThemeLog.e(TAG,"isAutoWpSupport mIXThemePlugin is null");
        }
        ThemeLog.d(TAG,"isAutoWpSupport gap =" + gap);
        return gap;
    }

    /**
     * Untyped like getFreezerAnim: null without a theme, and exceptions are not caught.
     */
    public Object getDynamicIconsAnim(Context context) {
        Object anim = null;
        if (mIXTheme != null) {
            anim = mIXTheme.getDynamicIconsAnim(context);
        } else {
            ThemeLog.e(TAG,"getFreezerAnim mIXThemePlugin is null");
        }
        return anim;
    }

    /**
     * A missing theme or an exception gives a new empty set, so callers can iterate without a null
     * check in those cases. A null returned by the theme itself still passes through.
     */
    public HashSet<String> getSupportAdaptiveIconAppList() {
        if (mIXTheme != null) {
            try {
                return mIXTheme.getSupportAdaptiveIconAppList();
            } catch (Exception e) {
                ThemeLog.e(TAG, "getSupportAdaptiveIconAppList: e = " + e);
            }
        } else {
            ThemeLog.e(TAG, "getSupportAdaptiveIconAppList: mIXTheme is null");
        }
        return new HashSet<>();
    }

    /**
     * False on a missing theme or an exception; otherwise the theme decides for packageName.
     */
    public boolean isSupportIconAdaptive(String packageName) {
        if (mIXTheme != null) {
            try {
                return mIXTheme.isSupportIconAdaptive(packageName);
            } catch (Exception e) {
                ThemeLog.e(TAG, "getSupportAdaptiveIconAppList: e = " + e);
            }
        } else {
            ThemeLog.e(TAG, "getSupportAdaptiveIconAppList: mIXTheme is null");
        }
        return false;
    }

    /**
     * Falls back to the same src object the caller passed in when there is no theme or shaping
     * throws.
     */
    public Bitmap shapeIcon(Bitmap src){
        if (mIXTheme != null) {
            try {
                return mIXTheme.shapeIcon(src);
            } catch (Exception e) {
                ThemeLog.e(TAG, "shapeIcon: e = " + e);
            }
        }
        return src;
    }
    /**
     * Drawable counterpart with the same fallback to the caller's own src.
     */
    public Drawable shapeIcon(Drawable src){
        if (mIXTheme != null) {
            try {
                return mIXTheme.shapeIcon(src);
            } catch (Exception e) {
                ThemeLog.e(TAG, "shapeIcon: e = " + e);
            }
        }
        return src;
    }

    /**
     * Forwards with a null originDrawable. isLarge is a boolean here, unlike the int isLarge of
     * getThemeIcon.
     */
    public Bitmap generateThirdAppIcon(Context context, Bitmap src, ComponentName cn,
                                              boolean useSelfIcon, UserHandle user, boolean isLarge){
        return this.generateThirdAppIcon(context,src,cn,useSelfIcon,user,isLarge,null);
    }

    /**
     * With a theme present, the theme's result is replaced by src when it is null, already
     * recycled, or the call threw. Without a theme src is returned directly, so the caller gets
     * either src or a bitmap that was not recycled when checked.
     */
    public Bitmap generateThirdAppIcon(Context context, Bitmap src, ComponentName cn,
                                       boolean useSelfIcon, UserHandle user, boolean isLarge,Drawable originDrawable){
        if (mIXTheme != null) {
            Bitmap bm = null;
            try {
               bm = mIXTheme.generateThirdAppIcon(context,src,cn,useSelfIcon,user,isLarge,originDrawable);
            } catch (Exception e) {
                ThemeLog.e(TAG,"generateThirdAppIcon: e = " + e);
            }
            // bm stays null when the call threw, so this one check covers the exception case as
            // well as a null or recycled result.
            if (bm == null || bm.isRecycled()) {
                bm = src;
                ThemeLog.d(TAG,"generateThirdAppIcon: result is null, set source to result");
            }
            return bm;
        } else {
            ThemeLog.e(TAG,"generateThirdAppIcon: mIXTheme is null, return source, cn = " + cn);
            return src;
        }
    }

    /**
     * No exception handling here; null only when there is no theme or the theme itself returns
     * null.
     */
    public Bitmap createFreezedIcon(Context context, Object item) {
        Bitmap bm = null;
        if (mIXTheme != null) {
            bm = mIXTheme.createFreezedIcon(context, item);
        } else {
            ThemeLog.e(TAG,"createFreezedIcon: mIXThemePlugin is null");
        }
        return bm;
    }

    /**
     * Builds a separate XThemeImpl, applies the given theme to it and returns it without touching
     * mIXTheme, so previews never change the active theme. The boolean result of
     * notifyThemeChanged is discarded, and null is returned only if construction or the theme
     * change throws.
     */
    public IXTheme getPreviewTheme(Context context, String themePkgName, String themePath, int density, int width,
                            int height, ComponentName cn) {
        try {
            IXTheme xTheme = new XThemeImpl(context);
            xTheme.notifyThemeChanged(context,themePkgName,themePath,density,width,height);
            return xTheme;
        } catch (Exception e) {
            ThemeLog.d(TAG,"getThemePreviewIcon error:" + e);
        }
        return null;
    }

    /**
     * Same separate theme as getPreviewTheme. The app's own icon for cn is then themed through
     * themeIcon with icon type 0, isLarge 0 and no user, matching the two-argument getThemeIcon on
     * the active theme. Any exception, including one from loading the icon, gives null.
     */
    public Bitmap getThemePreviewIcon(Context context, String themePkgName, String themePath, int density, int width,
                             int height, ComponentName cn) {
        try {
            XThemeImpl xTheme = new XThemeImpl(context);
            xTheme.notifyThemeChanged(context,themePkgName,themePath,density,width,height);
            return themeIcon(xTheme, context, cn, IconUtil.getAppIconByComponentName(context, cn, false), 0, 0, null);
        } catch (Exception e) {
            ThemeLog.d(TAG,"getThemePreviewIcon error:" + e.toString());
        }
        return null;
    }

}
