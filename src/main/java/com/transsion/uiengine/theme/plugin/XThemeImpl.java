/*
 * Adapts a pluggable theme backend to the IXTheme interface. notifyThemeChanged records the
 * theme's package, path, flavor and icon sizes, destroys any previous backend and builds a
 * NormalXTheme, ZipXTheme or IconPackXTheme from them, and nearly every other method then forwards
 * to that backend. Icon requests run a fixed fallback chain: the backend's own icon first, then
 * the installed app icon, turned into a bitmap by an AppIconObtain callback and composed by
 * generateThirdAppIcon. Whether the theme path counts as a system theme changes how that
 * composition and wallpaper setting work, and wallpapers are pushed to WallpaperManager on a new
 * background thread per call. The icon paths and getBigFolderMask recreate a missing backend from
 * the last recorded settings, while the plain getters return a fixed default such as null, false,
 * 0, -1 or 1.0f.
 */
package com.transsion.uiengine.theme.plugin;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.WindowManager;

import com.transsion.launcher3.icons.TrIconManager;
import com.transsion.uiengine.graphics.UIBitmapUtils;
import com.transsion.uiengine.theme.SystemThemeManager;
import com.transsion.uiengine.theme.common.UiEngineConstants;
import com.transsion.uiengine.theme.plugin.bean.LauncherIcon;
import com.transsion.uiengine.theme.plugin.bean.ThemeBean;
import com.transsion.uiengine.theme.plugin.interf.IXTheme;
import com.transsion.uiengine.theme.plugin.interf.IXThemePlugin;
import com.transsion.uiengine.theme.utils.IconUtil;
import com.transsion.uiengine.theme.utils.StringUtils;
import com.transsion.uiengine.theme.utils.ThemeLog;
import com.transsion.uiengine.theme.utils.UiEngineFileUtil;
import com.transsion.uiengine.theme.utils.UiEngineUtilities;
import com.transsion.uiengine.theme.utils.WallpaperUtils;
import com.transsion.uiengine.theme.utils.XBitmapUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Holds one backend at a time in mIXThemePlugin. The fields below are the inputs from the latest
 * notifyThemeChanged, and a lazily recreated backend is built from them, so they decide what any
 * rebuilt backend looks like.
 */
public class XThemeImpl implements IXTheme {
    private static final String TAG = "XThemeImpl";
    /**
     * True when UiEngineUtilities judges the theme file path a system theme. It switches
     * generateThirdAppIcon to the icon-consistent composition, takes part in every
     * needAddBackground decision, and sends applyWallpaper down the stream-only branch.
     */
    private boolean mIsSystemTheme;
    /**
     * Flavor the next backend is built from; it starts as the normal flavor, so a backend created
     * before any theme notification is a NormalXTheme.
     */
    private int mThemeType = XThemeType.XTHEME_TYPE_NORMAL;
    private IXThemePlugin mIXThemePlugin;
    /**
     * Null unless both icon sizes given to notifyThemeChanged were positive; a null value makes
     * every needAddBackground callback below return false.
     */
    private LauncherIcon mLauncherIcon;
    private XThemePluginInfo mPluginInfo;
    /**
     * Stored only so getIconBitmapSize can report it; nothing in this class sizes a bitmap with
     * it.
     */
    private int mIconBitmapSize;
    public static ArrayList<ThemeBean> sThemeBeanList = new ArrayList<>(3);

    public XThemeImpl(Context context) {
    }

    /**
     * Both the default display and the current configuration must report a wide gamut. The API
     * level check comes first and the && short-circuits, so on platforms below O the display and
     * configuration queries are never reached.
     */
    public static boolean isWideColorGamut(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return UiEngineConstants.ATLEAST_O && wm.getDefaultDisplay().isWideColorGamut()
            && context.getResources().getConfiguration().isScreenWideColorGamut();
    }

    /**
     * @param launcherIconSize The size of the icon in the desktop.
     * @param iconBitmapSize The size of the icon bitmap.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean notifyThemeChanged(Context context, String packageName, String filePath,
        int flavor, int launcherIconSize, int iconBitmapSize) {
        // The flavor is stored first so that createIXThemePlugin below, and any later lazy
        // re-creation, use this theme's type.
        mThemeType = flavor;
        // first recycle the resource
        if (null != mIXThemePlugin) {
            // The old backend is released and the field cleared before its replacement exists, so
            // the plain getters return their defaults until construction below completes.
            mIXThemePlugin.onDestroy();
            mIXThemePlugin = null;
        }

        mIconBitmapSize = iconBitmapSize;
        // Both sizes must be positive. For example, sizes 0 and 192 give no LauncherIcon, so the
        // fallback icon path composes without a background for this theme.
        if (launcherIconSize > 0 && iconBitmapSize > 0) {
            mLauncherIcon = new LauncherIcon(context, launcherIconSize, iconBitmapSize);
        } else {
            mLauncherIcon = null;
        }

        mPluginInfo = new XThemePluginInfo();
        mPluginInfo.packageName = packageName;
        // new File(filePath) throws a NullPointerException for a null path, so callers must pass
        // one; a relative path is stored resolved against the process working directory.
        mPluginInfo.themeFilePath = new File(filePath).getAbsolutePath();

        // The system-theme test sees the path as given, not the absolute form stored above.
        mIsSystemTheme = UiEngineUtilities.isSystemTheme(filePath);
        ThemeLog.d(TAG, "notifyThemeChanged: mIsSystemTheme = " + mIsSystemTheme);

        createIXThemePlugin(context, mThemeType);
        // Always returns true; an exception thrown by a backend constructor propagates to the
        // caller instead of becoming false.
        return true;
    }

    /**
     * Rebuilds the backend from the flavor, plugin info and LauncherIcon kept from the last
     * notifyThemeChanged. Before any such call, the info and icon handed to the constructor are
     * still null.
     */
    private void createIXThemePlugin(Context context) {
        ThemeLog.d(TAG, "createIXThemePlugin: -------------");
        createIXThemePlugin(context, mThemeType);
    }

    /**
     * Each of the three flavor constants maps to one backend class, and a flavor matching none of
     * them falls back to NormalXTheme. mThemeType is overwritten with the given value even in that
     * case, so later lazy rebuilds repeat the same choice.
     */
    private void createIXThemePlugin(Context context, int flavor) {
        ThemeLog.d(TAG, "createIXThemePlugin: themeType = " + flavor);
        mThemeType = flavor;
        if (mThemeType == XThemeType.XTHEME_TYPE_NORMAL) {
            mIXThemePlugin = new NormalXTheme(context, mPluginInfo, mLauncherIcon);
            ThemeLog.d(TAG, "NormalXTheme onCreate finished");
        } else if (mThemeType == XThemeType.XTHEME_TYPE_ZIP) {
            mIXThemePlugin = new ZipXTheme(context, mPluginInfo, mLauncherIcon);
            ThemeLog.d(TAG, "ZipXTheme onCreate finished");
        } else if (mThemeType == XThemeType.XTHEME_TYPE_ICON_PACK) {
            mIXThemePlugin = new IconPackXTheme(context, mPluginInfo, mLauncherIcon);
            ThemeLog.d(TAG, "IconPackXTheme onCreate finished");
        } else {
            mIXThemePlugin = new NormalXTheme(context, mPluginInfo, mLauncherIcon);
            ThemeLog.d(TAG, "default NormalXTheme onCreate finished");
        }
    }

    /**
     * Resolves a bitmap icon in priority order and records which source won in flag, used only by
     * the log. Flag 1 means the calendar icon was used, 2 the backend's per-component icon, 4 the
     * app's own icon composed by generateThirdAppIcon, and 3 that no source bitmap could be
     * obtained. width and height only appear in the log; the result keeps whatever size the
     * backend or the composition produced.
     */
    private Bitmap getThemeIcon(Context context, ComponentName componentName,
        int width, int height, AppIconObtain obtain, UserHandle userHandle, boolean appIconFlag) {
        if (mIXThemePlugin == null) {
            ThemeLog.d(TAG, "getThemeIcon: mIXThemePlugin is null, create the new mIXThemePlugin");
            createIXThemePlugin(context);
        }
        Bitmap bmp = null;
        int flag = 1;

        // The dynamic calendar component is asked for its dated icon first. If the backend returns
        // none, the component still goes through the ordinary getIcon lookup below.
        if (componentName != null && componentName.equals(XThemeAgent.DYNAMIC_CALENDAR_CN)) {
            bmp = mIXThemePlugin.getCalendarIcon(componentName);
        }

        if (bmp == null) {
            if (componentName != null) {
                bmp = mIXThemePlugin.getIcon(componentName);
                flag = 2;
            }
        }

        // Fallback: the installed app icon is fetched and handed to the callback, which turns it
        // into a bitmap and decides whether composition needs a background. checkExistence is
        // false because the backend lookup above has already missed.
        if (bmp == null) {
            final Drawable iconDrawable = IconUtil.getAppIconByComponentName(context, componentName,
                appIconFlag);
            Bitmap source = null;
            if (obtain != null) {
                source = obtain.obtain(iconDrawable);
            }
            // If obtain is null or yields null, the result stays null and flag becomes 3, so
            // callers must handle a null bitmap.
            if (source != null) {
                bmp = generateThirdAppIcon(context, source, componentName,
                    obtain.needAddBackground(iconDrawable),
                    userHandle,
                    false);
                flag = 4;
            } else {
                flag = 3;
            }
        }
        ThemeLog.d(
            TAG, "getThemeIcon bitmap#size = " + StringUtils.toBitmapSizeString(bmp)
                + ", target#size=" + StringUtils.toArrayString(width, height)
                + ", cn=" + componentName + ", icon#source flag=" + flag);

        // setColorSpace only relabels the pixels as Display P3 without converting them, and it is
        // applied to every non-null result whatever its source.
        if (isWideColorGamut(context) && null != bmp) {
            // set bmp to wide color space
            bmp.setColorSpace(ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
        }
        return bmp;
    }

    /**
     * Delegates with no shape drawable, so the composed bitmap comes back unmasked.
     */
    @Override
    public Bitmap generateThirdAppIcon(Context context, Bitmap source, ComponentName componentName,
        boolean needBackground, UserHandle userHandle, boolean checkExistence) {
        return generateThirdAppIcon(context, source, componentName, needBackground, userHandle,
            checkExistence, null);
    }

    /**
     * Get icon for the third part app
     */
    @Override
    public Bitmap generateThirdAppIcon(final Context context, final Bitmap source,
        final ComponentName componentName, boolean needBackground, UserHandle userHandle,
        boolean checkExistence, Drawable shapeDrawable) {
        if (source == null || source.isRecycled()) {
            ThemeLog.e(TAG, "generateThirdAppIcon: source is null, cn = " + componentName);
            return null;
        }
        // Only this branch creates a missing backend. With checkExistence false, the calls below
        // expect one to exist already, as it does when reached from the private getThemeIcon.
        if (checkExistence) {
            if (componentName != null) {
                if (mIXThemePlugin == null) {
                    ThemeLog.d(TAG, "generateThirdAppIcon: mIXThemePlugin is null, "
                        + "create the new mIXThemePlugin");
                    createIXThemePlugin(context);
                }
                boolean hasThemeIcon = mIXThemePlugin.getIcon(componentName) != null;
                if (hasThemeIcon) {
                    if (null != shapeDrawable) {
                        // Wrap a shape layer for bitmap.
                        return UIBitmapUtils.getMaskedIcon(UIBitmapUtils.drawableToBitmap(shapeDrawable),
                            new BitmapDrawable(context.getResources(), source), source.getWidth(),
                            source.getHeight());
                    }
                    return source;
                }
            }
        }
        Bitmap bmp = null;

        ThemeLog.d(TAG, "generateThirdAppIcon: TRAN_ICON_CONSISTENT_SUPPORT = "
            + SystemThemeManager.TRAN_ICON_CONSISTENT_SUPPORT
            + ", mIsSystemTheme = " + mIsSystemTheme
            + ", needBackground = " + needBackground);
        // Choice table. With icon-consistency support on and a system theme, needBackground false
        // adds only the top layer, and needBackground true calls getThirdAppIcon with true exactly
        // when a userHandle was given. In every other case getThirdAppIcon gets false.
        if (SystemThemeManager.TRAN_ICON_CONSISTENT_SUPPORT && mIsSystemTheme) {
            if (!needBackground) {
                bmp = mIXThemePlugin.getIconAddTop(source);
            } else {
                bmp = mIXThemePlugin.getThirdAppIcon(source, componentName,
                    userHandle != null, userHandle);
            }
        } else {
            bmp = mIXThemePlugin.getThirdAppIcon(source, componentName, false,
                userHandle);
        }

        // A null result, or no shape to apply, returns the composed bitmap as it is.
        if (bmp == null || shapeDrawable == null) {
            ThemeLog.e(TAG, "generateThirdAppIcon: result = " + bmp + ", shapeDrawable = "
                + shapeDrawable);
            return bmp;
        }
        // The shape drawable is rasterised and used as the mask, with the composed bitmap's width
        // and height as the target size.
        return UIBitmapUtils.getMaskedIcon(UIBitmapUtils.drawableToBitmap(shapeDrawable),
            new BitmapDrawable(context.getResources(), bmp), bmp.getWidth(),
            bmp.getHeight());
    }

    /**
     * Same as the seven-argument form with no user handle, which makes a system-theme composition
     * with a background pass false for the user flag.
     */
    @Override
    public Bitmap getThemeIcon(Context context, ComponentName componentName,
        Bitmap source, int width, int height, boolean adaptive) {
        return getThemeIcon(context, componentName, source, width, height, adaptive, null);
    }

    /**
     * Preview form without an icon path.
     */
    @Override
    public Bitmap getThemeIconForPreview(final Context context, final ComponentName componentName,
        Bitmap source, final int width, final int height, boolean adaptive, boolean addFont) {
        return getThemeIconForPreview(context, componentName, source, width, height, adaptive,
            addFont, null);
    }

    /**
     * Prefers the backend's adaptive or layered drawable and flattens it to a bitmap. Only when
     * the backend offers no drawable, or a layer list with no layers, does it fall back to the
     * composed app icon.
     */
    @Override
    public Bitmap getThemeIconForPreview(final Context context, final ComponentName componentName,
        Bitmap source, final int width, final int height, final boolean adaptive, boolean addFont,
        String iconPath) {
        if (mIXThemePlugin == null) {
            ThemeLog.d(TAG, "getThemeIcon: mIXThemePlugin is null, create the new mIXThemePlugin");
            createIXThemePlugin(context);
        }

        Drawable drawable = mIXThemePlugin != null ? mIXThemePlugin.getAdaptiveIcon(componentName)
            : null;
        if (drawable instanceof AdaptiveIconDrawable) {
            // Only adaptive drawables take the icon path; a null or empty path leaves the drawable
            // as the backend built it.
            if (!TextUtils.isEmpty(iconPath)) {
                IconUtil.updateAdaptiveIconPath((AdaptiveIconDrawable) drawable, iconPath);
            }
            ThemeLog.d(TAG, "getThemeIconForPreview: flag = 5");
            return XBitmapUtils.drawableToBmp(context, drawable);
        } else if (drawable instanceof LayerDrawable) {
            // Previews draw only the first layer. A layer list with zero layers falls through to
            // the app-icon fallback below.
            int childCount = ((LayerDrawable) drawable).getNumberOfLayers();
            ThemeLog.d(TAG, "getThemeIconForPreview: flag = 6, childCount = " + childCount);
            if (childCount > 0) {
                return XBitmapUtils.drawableToBmp(context, ((LayerDrawable) drawable).getDrawable(0));
            }
        } else if (drawable != null) {
            ThemeLog.d(TAG, "getThemeIconForPreview: drawable = " + drawable);
            return XBitmapUtils.drawableToBmp(context, drawable);
        }

        // Fallback with no user handle and appIconFlag true. Here needAddBackground follows the
        // caller's adaptive flag, not the obtained drawable: for example, adaptive=false on a
        // system theme with a LauncherIcon on API O or later adds a background.
        return getThemeIcon(context, componentName, width, height,
            new AppIconObtain() {
                @Override
                public Bitmap obtain(Drawable icon) {
                    Bitmap bitmap = null;
                    if (null != icon) {
                        bitmap = XBitmapUtils.drawableToBmp(context, icon);
                    } else {
                        ThemeLog.e(TAG, "obtain: icon is null, cn = " + componentName);
                    }
                    return bitmap;
                }

                @Override
                public boolean needAddIconShape() {
                    return addFont && mIsSystemTheme;
                }

                @Override
                public boolean needAddBackground(Drawable obtainedIcon) {
                    return mIsSystemTheme && UiEngineConstants.ATLEAST_O && !adaptive
                        && mLauncherIcon != null;
                }
            }, null, true);
    }

    /**
     * width and height travel only into the log, appIconFlag is passed as true, and
     * needAddBackground follows the caller's adaptive flag, as in the preview path.
     */
    @Override
    public Bitmap getThemeIcon(Context context, ComponentName componentName, Bitmap source,
        int width, int height, boolean adaptive, UserHandle userHandle) {
        return getThemeIcon(context, componentName, width, height, new AppIconObtain() {
            @Override
            public Bitmap obtain(Drawable icon) {
                Bitmap bitmap = null;
                if (null != icon) {
                    bitmap = XBitmapUtils.drawableToBmp(context, icon);
                } else {
                    ThemeLog.e(TAG, "obtain: icon is null, cn = " + componentName);
                }
                return bitmap;
            }

            @Override
            public boolean needAddIconShape() {
                return mIsSystemTheme;
            }

            @Override
            public boolean needAddBackground(Drawable obtainedIcon) {
                return mIsSystemTheme && UiEngineConstants.ATLEAST_O && !adaptive
                    && mLauncherIcon != null;
            }
        }, userHandle, true);
    }

    @Override
    public Drawable getThemeIcon(Context context, ComponentName componentName, UserHandle userHandle) {
        return getThemeIcon(context, componentName, userHandle, false);
    }

    /**
     * Returns a drawable instead of a bitmap. A backend adaptive icon is returned as it is; a
     * layered one is returned whole when useLayer is set, and otherwise its first layer if that is
     * non-null; anything else goes through the composed fallback wrapped in a BitmapDrawable. If
     * the fallback yields nothing, the backend drawable is returned, which may be a layer list
     * with no usable layer, or null.
     */
    @Override
    public Drawable getThemeIcon(Context context, ComponentName componentName, UserHandle userHandle, boolean useLayer) {
        if (mIXThemePlugin == null) {
            ThemeLog.e(TAG, "getThemeIcon: mIXThemePlugin is null, create the new mIXThemePlugin");
            createIXThemePlugin(context);
        }

        Drawable drawable = mIXThemePlugin != null ? mIXThemePlugin.getAdaptiveIcon(componentName)
            : null;
        if (drawable instanceof AdaptiveIconDrawable) {
            ThemeLog.d(TAG, "getThemeIcon: flag = 5");
            return drawable;
        } else if (drawable instanceof LayerDrawable) {
            if (useLayer) {
                ThemeLog.d(TAG, "getThemeIcon: flag = 6, get all layerDrawable");
                return drawable;
            }
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int childCount = ((LayerDrawable) drawable).getNumberOfLayers();
            if (childCount > 0) {
                Drawable child = layerDrawable.getDrawable(0);
                if (child != null) {
                    ThemeLog.d(TAG, "getThemeIcon: flag = 6, get drawable11");
                    return child;
                }
            }
        }

        // Sizes of 0 only reach the log, and appIconFlag false is passed to IconUtil, unlike the
        // bitmap variants.
        Bitmap bitmap = getThemeIcon(context, componentName, 0, 0, new AppIconObtain() {
            @Override
            public Bitmap obtain(Drawable icon) {
                Bitmap bitmap = null;

                // Adaptive app icons are recoloured through TrIconManager only when themed icons
                // are switched on and IconUtil reports no icon-colour support. The recoloured
                // drawable is what gets rasterised below.
                if (icon instanceof AdaptiveIconDrawable && IconUtil.isOpenIconThemedState(context)
                    && !IconUtil.isIconColorSupport()) {
                    icon = TrIconManager.getInstance().applyIconColorForAdaptiveIconDrawable(context, (AdaptiveIconDrawable) icon);
                    ThemeLog.d(TAG, "obtain: apply the color for adaptiveIconDrawable cn = " + componentName);
                }
                if (null != icon) {
                    bitmap = XBitmapUtils.drawableToBmp(context, icon);
                } else {
                    ThemeLog.e(TAG, "obtain: icon is null, cn = " + componentName);
                }
                return bitmap;

            }

            @Override
            public boolean needAddIconShape() {
                return mIsSystemTheme;
            }

            @Override
            public boolean needAddBackground(Drawable obtainedIcon) {
                // Unlike the bitmap variants, this background test inspects the obtained icon. An
                // adaptive app icon never gets a background, while a legacy icon on a system theme
                // with a LauncherIcon on API O or later does.
                return mIsSystemTheme && UiEngineConstants.ATLEAST_O
                    && !(obtainedIcon instanceof AdaptiveIconDrawable)
                    && mLauncherIcon != null;
            }
        }, userHandle,
            false);

        // A null composition falls back to the backend drawable fetched above.
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : drawable;
    }

    /**
     * Writes the stream to the lock screen only, with no crop hint and backups allowed. The stream
     * is closed in every outcome, so the caller hands over ownership and must not reuse it. Any
     * exception is logged and reported as false, which applyWallpaper uses to choose a fallback
     * image.
     */
    @SuppressLint("MissingPermission")
    private boolean setLockWallpaperByInputStream(Context context, InputStream inputStream) {
        if (inputStream == null) {
            ThemeLog.e(TAG, "wallpaper is null");
            return false;
        }
        boolean value = false;
        try {
            WallpaperManager
                .getInstance(context.getApplicationContext())
                .setStream(inputStream, null,
                    true, WallpaperManager.FLAG_LOCK);
            ThemeLog.d(TAG, "setLockWallpaper success");
            value = true;
        } catch (Exception e) {
            ThemeLog.e(TAG, "setLockWallpaperByInputStream: e = " + e);
        } finally {
            UiEngineFileUtil.close(inputStream);
        }
        return value;
    }

    /**
     * Home-screen counterpart of the lock-screen setter, with the same ownership rule: the stream
     * is always closed, and true means setStream returned without throwing.
     */
    @SuppressLint("MissingPermission")
    private boolean setWallpaperByInputStream(Context context, InputStream inputStream) {
        if (inputStream == null) {
            ThemeLog.e(TAG, "setWallpaperByInputStream>>>inputStream is null");
            return false;
        }
        boolean value = false;
        try {
            WallpaperManager
                .getInstance(context.getApplicationContext())
                .setStream(inputStream, null,
                    true, WallpaperManager.FLAG_SYSTEM);
            ThemeLog.d(TAG, "applyWallpaper success");
            value = true;
        } catch (Exception e) {
            ThemeLog.e(TAG, "setWallpaperByInputStream: e = " + e);
        } finally {
            UiEngineFileUtil.close(inputStream);
        }
        return value;
    }

    @Override
    public void applyIdleWallpaper(final Context context, final int wallpaperId) {
        if (mIXThemePlugin != null) {
            ThemeLog.d(TAG, "applyWallpaper>>>>start");
            if (mIXThemePlugin.getType() == XThemeType.XTHEME_TYPE_ICON_PACK) {
                return;
            }
            if (mIXThemePlugin.getXThemePluginInfo() == null) {
                return;
            }

            final String themeFilePath = mIXThemePlugin.getXThemePluginInfo().themeFilePath;
            final String pkgName = mIXThemePlugin.getXThemePluginInfo().packageName;
            final String idleWallpaperName = mIXThemePlugin.getIdleWallpaperName(wallpaperId);
            Context applicationContext = context.getApplicationContext();
            final int themeType = mIXThemePlugin.getType();

            Runnable runnable = new Runnable() {
                @SuppressLint("NewApi")
                public void run() {
                    // The bitmap is decoded first to test availability and size; an unusable
                    // bitmap ends the run without touching the wallpaper.
                    Bitmap systemBit = WallpaperUtils.getWallpaperBitmap(applicationContext,
                        idleWallpaperName, themeFilePath, pkgName, themeType);
                    if (!XBitmapUtils.isBitmapAvailable(systemBit)) {
                        return;
                    }
                    InputStream systemStream = null;
                    // When WallpaperUtils says a resize is needed, the image is cropped to the
                    // display's real size, system bars included, and re-encoded; for a display
                    // reporting 1080x2400 the crop target is 1080x2400. Otherwise the original
                    // file is streamed again, so it reaches WallpaperManager without re-encoding.
                    if (WallpaperUtils.isWallpaperNeedResize(context, systemBit)) {
                        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        Point point = new Point();
                        windowManager.getDefaultDisplay().getRealSize(point);
                        systemBit = XBitmapUtils.cropWallpaper(systemBit, point.x, point.y);
                        systemStream = XBitmapUtils.bitmap2InputStream(systemBit);
                        if (systemStream != null) {
                            setWallpaperByInputStream(context, systemStream);
                        }
                    } else {
                        systemStream = WallpaperUtils.getWallpaperInputStream(applicationContext,
                            idleWallpaperName,
                            themeFilePath, pkgName, themeType);
                        if (systemStream != null) {
                            setWallpaperByInputStream(context, systemStream);
                        }
                    }
                    // Recycled only after the stream has been handed over; in the crop branch this
                    // is the cropped bitmap.
                    XBitmapUtils.recycleBitmap(systemBit);
                }
            };
            Thread thread = new Thread(runnable, "TM-applyIdleWallpaper");
            thread.start();
        } else {
            ThemeLog.e(TAG, "applyIdleWallpaper: mIXThemePlugin is null");
        }
    }

    @Override
    public void applyWallpaper(final Context context, final int wallpaperId) {
        if (mIXThemePlugin != null) {
            ThemeLog.d(TAG, "applyWallpaper>>>>start");
            if (mIXThemePlugin.getType() == XThemeType.XTHEME_TYPE_ICON_PACK) {
                ThemeLog.d(TAG, "applyWallpaper: return XTHEME_TYPE_ICON_PACK ");
                return;
            }
            if (mIXThemePlugin.getXThemePluginInfo() == null) {
                ThemeLog.d(TAG, "applyWallpaper: xThemePluginInfo is null");
                return;
            }
            final String themeFilePath = mIXThemePlugin.getXThemePluginInfo().themeFilePath;
            final String pkgName = mIXThemePlugin.getXThemePluginInfo().packageName;
            final String idleWallpaperName = mIXThemePlugin.getIdleWallpaperName(wallpaperId);
            final String lockWallpaperName = mIXThemePlugin.getLockWallpaperName();
            final boolean isTheme = mIsSystemTheme;
            Context applicationContext = context.getApplicationContext();
            final int themeType = mIXThemePlugin.getType();
            Runnable runnable = new Runnable() {
                @SuppressLint("NewApi")
                public void run() {
                    InputStream inputStream = null;
                    // System-theme route: a normal theme first tries WallpaperUtils' OS apply
                    // method and stops there on success. Otherwise the theme files are streamed
                    // unchanged, with no cropping.
                    if (isTheme) {
                        if (themeType == XThemeType.XTHEME_TYPE_NORMAL && WallpaperUtils.applyThemeWallpaperWithOsMethod(applicationContext,
                            themeFilePath, pkgName)) {
                            return;
                        }
                        inputStream = WallpaperUtils.getWallpaperInputStream(applicationContext,
                            lockWallpaperName, themeFilePath, pkgName, themeType);
                        // If the lock image is missing or rejected, the idle image is used for the
                        // lock screen; a null stream from that second lookup just makes the setter
                        // return false.
                        if (!((inputStream != null)
                            && setLockWallpaperByInputStream(context, inputStream))) {
                            inputStream = WallpaperUtils.getWallpaperInputStream(applicationContext,
                                idleWallpaperName,
                                themeFilePath, pkgName, themeType);
                            setLockWallpaperByInputStream(context, inputStream);
                        }

                        // A fresh stream is opened because the setter closed the earlier one, even
                        // when the same idle file was just used for the lock screen.
                        inputStream = WallpaperUtils.getWallpaperInputStream(applicationContext,
                            idleWallpaperName,
                            themeFilePath, pkgName, themeType);
                        if (inputStream != null) {
                            setWallpaperByInputStream(context, inputStream);
                        }
                        return;
                    }

                    // The idle bitmap is decoded once and reused for the resize decision, the
                    // lock-screen fallbacks and the home screen below.
                    Bitmap systemBit = WallpaperUtils.getWallpaperBitmap(applicationContext,
                        idleWallpaperName,
                        themeFilePath, pkgName, themeType);
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Point point = new Point();
                    windowManager.getDefaultDisplay().getRealSize(point);
                    int width = point.x;
                    int height = point.y;
                    // Computed before the lock branch, so the decision reflects the idle image as
                    // decoded.
                    boolean isSystemNeedResize = XBitmapUtils
                        .isBitmapAvailable(systemBit)
                        && WallpaperUtils.isWallpaperNeedResize(context, systemBit);
                    InputStream lockStream = null;
                    Bitmap lockBit = WallpaperUtils.getWallpaperBitmap(applicationContext,
                        lockWallpaperName, themeFilePath, pkgName, themeType);
                    if (null != lockBit) {
                        // The lock image needs a resize: it is cropped to display size and
                        // encoded. If setting it fails, the idle bitmap is encoded and used
                        // instead, still uncropped at this point because it is only cropped
                        // further down. A null encoded lock stream skips both attempts.
                        if (WallpaperUtils.isWallpaperNeedResize(context, lockBit)) {
                            lockBit = XBitmapUtils.cropWallpaper(lockBit, width, height);
                            lockStream = XBitmapUtils.bitmap2InputStream(lockBit);
                            if (lockStream != null
                                && !setLockWallpaperByInputStream(context, lockStream)) {
                                lockStream = XBitmapUtils.bitmap2InputStream(systemBit);
                                setLockWallpaperByInputStream(context, lockStream);
                            }
                        } else {
                            // The lock image needs no resize: the original file is streamed, and
                            // on rejection the idle file is streamed instead.
                            lockStream = WallpaperUtils.getWallpaperInputStream(applicationContext,
                                lockWallpaperName,
                                themeFilePath, pkgName, themeType);
                            if (lockStream != null
                                && !setLockWallpaperByInputStream(context, lockStream)) {
                                lockStream = WallpaperUtils.getWallpaperInputStream(
                                    applicationContext,
                                    idleWallpaperName, themeFilePath, pkgName, themeType);
                                setLockWallpaperByInputStream(context, lockStream);
                            }
                        }
                        XBitmapUtils.recycleBitmap(lockBit);
                    } else if (isSystemNeedResize && XBitmapUtils.isBitmapAvailable(systemBit)) {
                        lockStream = XBitmapUtils.bitmap2InputStream(systemBit);
                        if (lockStream != null) {
                            setLockWallpaperByInputStream(context, lockStream);
                        }
                    } else {
                        lockStream = WallpaperUtils.getWallpaperInputStream(applicationContext,
                            lockWallpaperName,
                            themeFilePath, pkgName, themeType);
                        if (lockStream != null) {
                            setLockWallpaperByInputStream(context, lockStream);
                        }
                    }

                    // Home screen: an unavailable idle bitmap leaves the home wallpaper unchanged.
                    // Otherwise the bitmap is cropped and re-encoded when needed, or the original
                    // file is streamed.
                    if (XBitmapUtils.isBitmapAvailable(systemBit)) {
                        if (WallpaperUtils.isWallpaperNeedResize(context, systemBit)) {
                            systemBit = XBitmapUtils.cropWallpaper(systemBit, width, height);
                            InputStream systemStream = XBitmapUtils.bitmap2InputStream(systemBit);
                            if (systemStream != null) {
                                setWallpaperByInputStream(context, systemStream);
                            }
                        } else {
                            inputStream = WallpaperUtils.getWallpaperInputStream(applicationContext,
                                idleWallpaperName, themeFilePath, pkgName, themeType);
                            if (inputStream != null) {
                                setWallpaperByInputStream(context, inputStream);
                            }
                        }
                    }

                    // Recycled after every use, including the lock-screen fallbacks; in the crop
                    // branch this is the cropped bitmap.
                    XBitmapUtils.recycleBitmap(systemBit);

                }
            };
            Thread thread = new Thread(runnable, "TM-applyWallpaper");
            thread.start();
        } else {
            ThemeLog.e(TAG, "themePlugin is null");
        }
    }

    /**
     * Unlike the getters below, this creates a missing backend before use. The background drawable
     * is rasterised first, so the backend only receives a bitmap.
     */
    @Override
    public Bitmap getBigFolderMask(Context context, Drawable background, boolean needBorder) {
        if (mIXThemePlugin == null) {
            ThemeLog.d(TAG, "getBigFolderMask: mIXThemePlugin is null, create the new mIXThemePlugin");
            createIXThemePlugin(context);
        }
        return mIXThemePlugin.getBigFolderMask(UIBitmapUtils.drawableToBitmap(background),
            needBorder);
    }

    @Override
    public Drawable getFolderDeformationBg(Context context) {
        // This and the following forwarding methods do not create a backend; without one they log
        // and return a fixed default.
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getFolderDeformationBg();
        }
        ThemeLog.e(TAG, "getFolderDeformationBg: mIXThemePlugin is null");
        return null;
    }

    @Override
    public Bitmap getFolderIcon(Context context, boolean isBigFolder) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getFolderIcon(isBigFolder);
        }
        ThemeLog.e(TAG, "getFolderIcon: mIXThemePlugin is null");
        return null;
    }

    @Override
    public float getTriPartyIconScale() {
        // Without a backend the scale is 1.0f, which leaves icons at their size.
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getTriPartyIconScale();
        }
        ThemeLog.e(TAG, "getTriPartyIconScale: mIXThemePlugin is null");
        return 1.0f;
    }

    @Override
    public Bitmap getCleanerWidgetBg(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getCleanerWidgetBg();
        }
        ThemeLog.e(TAG, "getCleanerWidgetBg: mIXThemePlugin is null");
        return null;
    }

    @Override
    public SparseIntArray getCleanerWidgetColors(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getCleanerWidgetColors();
        }
        ThemeLog.e(TAG, "getCleanerWidgetColors: mIXThemePlugin is null");
        return null;
    }

    @Override
    public Bitmap getCleanerWidgetInternalIcon(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getCleanerWidgetInternalIcon();
        }
        ThemeLog.e(TAG, "getCleanerWidgetInternalIcon: mIXThemePlugin is null");
        return null;
    }

    @Override
    public Bitmap getCleanerWidgetPreview(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getCleanerWidgetPreview();
        }
        ThemeLog.e(TAG, "getCleanerWidgetPreview: mIXThemePlugin is null");
        return null;
    }

    @Override
    public Bitmap getLauncherGuidePreview(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getLauncherGuidePreview();
        }
        ThemeLog.e(TAG, "getLauncherGuidePreview: mIXThemePlugin is null");
        return null;
    }

    @Override
    public Object getDynamicIconsAnim(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getDynamicIconsAnim(context);
        }
        ThemeLog.e(TAG, "getDynamicIconsAnim mIXThemePlugin is null");
        return null;
    }

    @Override
    public Bitmap getIconByFlag(int flag) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getIconByFlag(flag);
        }
        ThemeLog.e(TAG, "getIconByFlag: mIXThemePlugin is null");
        return null;
    }

    @Override
    public boolean isAmPmWpSupport(Context context) {
        // Exceptions from the backend are logged and read as false, so a backend that throws
        // disables the feature instead of reaching the caller.
        try {
            if (mIXThemePlugin != null) {
                return mIXThemePlugin.isAmPmWpSupport(context);
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "isNightWpSupport happen error =" + e);
        }
        return false;
    }

    @Override
    public boolean isNightWpSupport(Context context) {
        try {
            if (mIXThemePlugin != null) {
                return mIXThemePlugin.isNightWpSupport(context);
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "isNightWpSupport happen error =" + e);
        }
        return false;
    }

    @Override
    public boolean isAutoWpSupport(Context context) {
        try {
            if (mIXThemePlugin != null) {
                return mIXThemePlugin.isAutoWpSupport(context);
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "isAutoWpSupport happen error =" + e);
        }
        return false;
    }

    @Override
    public int getAutoWpInterval(Context context) {
        // Returns 0 both when no backend exists and when the backend throws.
        try {
            if (mIXThemePlugin != null) {
                return mIXThemePlugin.getAutoWpInterval(context);
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "isAutoWpSupport happen error =" + e);
        }
        return 0;
    }

    @Override
    public boolean hasCalendarWinkSupport(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.hasCalendarWinkSupport(context);
        }
        ThemeLog.e(TAG, "hasCalendarWinkSupport mIXThemePlugin is null");
        return false;
    }

    @Override
    public boolean hasClockWinkSupport(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.hasClockWinkSupport(context);
        }
        ThemeLog.e(TAG, "hasClockWinkSupport mIXThemePlugin is null");
        return false;
    }

    @Override
    public Typeface getTypefaceByFlag(int flag) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getTypefaceByFlag(flag);
        }
        ThemeLog.e(TAG, "getTypefaceByFlag: mIXThemePlugin is null");
        return null;
    }

    @Override
    public Integer getColorByFlag(int flag) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getColorByFlag(flag);
        }
        ThemeLog.e(TAG, "getColorByFlag: mIXThemePlugin is null");
        return null;
    }

    @Override
    public Bitmap getWallPaper(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getWallPaper(context);
        }
        ThemeLog.e(TAG, "getWallPaper mIXThemePlugin is null");
        return null;
    }

    @Override
    public boolean hasDigitalClockWinkSupport() {
        // A throwing backend is treated like a missing one, giving false.
        try {
            if (mIXThemePlugin != null) {
                return mIXThemePlugin.hasDigitalClockWinkSupport();
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "hasDigitalClockWinkSupport happen error =" + e);
        }
        return false;
    }

    @Override
    public int getClockDigitalSize(Context context) {
        // -1 tells callers that no backend was available to give a size.
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getClockDigitalSize(context);
        }
        ThemeLog.e(TAG, "getClockDigitalSize: mIXThemePlugin is null");
        return -1;
    }

    @Override
    public Integer getClockDigitalHourColor(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getClockDigitalHourColor(context);
        }
        ThemeLog.e(TAG, "getClockDigitalHourColor: mIXThemePlugin is null");
        return null;
    }

    @Override
    public Integer getClockDigitalMinuteColor(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getClockDigitalMinuteColor(context);
        }
        ThemeLog.e(TAG, "getClockDigitalMinuteColor: mIXThemePlugin is null");
        return null;
    }

    @Override
    public boolean hasAnalogClockWinkSupport() {
        try {
            if (mIXThemePlugin != null) {
                return mIXThemePlugin.hasAnalogClockWinkSupport();
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "hasAnalogClockWinkSupport happen error =" + e);
        }
        return false;
    }

    @Override
    public boolean isAnalogClockDrawMinuteBottom() {
        // Any exception from the backend yields false, like a missing backend.
        try {
            if (mIXThemePlugin != null) {
                return mIXThemePlugin.isAnalogClockDrawMinuteBottom();
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "isAnalogClockDrawMinuteBottom happen error =" + e);
        }
        return false;
    }

    @Override
    public TypedArray getAnalogClockDrArray() {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getAnalogClockDrArray();
        }
        ThemeLog.e(TAG, "getAnalogClockDrArray: mIXThemePlugin is null");
        return null;
    }

    @Override
    public Bitmap createFreezedIcon(Context context, Object object) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.createFreezedIcon(context, object);
        }
        ThemeLog.e(TAG, "createFreezedIcon mIXThemePlugin is null");
        return null;
    }

    @Override
    public boolean isFreezerTopShow(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.isFreezerTopShow(context);
        }
        ThemeLog.e(TAG, "isFreezerTopShow: mIXThemePlugin is null");
        return false;
    }

    @Override
    public HashSet<String> getSupportAdaptiveIconAppList() {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getSupportAdaptiveIconAppList();
        }
        ThemeLog.e(TAG, "getSupportAdaptiveIconAppList: mIXThemePlugin is null");
        return null;
    }

    @Override
    public boolean isSupportIconAdaptive(String pkg) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.isSupportIconAdaptive(pkg);
        }
        ThemeLog.e(TAG, "isSupportIconAdaptive: mIXThemePlugin is null");
        return false;
    }

    @Override
    public Object getFreezerAnim(boolean isFreezed, Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getFreezerAnim(isFreezed, context);
        }
        ThemeLog.e(TAG, "getFreezerAnim mIXThemePlugin is null");
        return null;
    }

    @Override
    public Bitmap getFreezerBg(Context context) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getFreezerBg(context);
        }
        ThemeLog.e(TAG, "getFreezerBg mIXThemePlugin is null");
        return null;
    }

    @Override
    public Bitmap getFreezerIcon(Bitmap iconBitmap) {
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getFreezerIcon(iconBitmap);
        }
        ThemeLog.e(TAG, "getFreezerIcon: mIXThemePlugin is null");
        return null;
    }

    /**
     * Null until notifyThemeChanged or a lazy path creates a backend, and replaced by each
     * notifyThemeChanged.
     */
    public IXThemePlugin getIXThemePlugin() {
        return mIXThemePlugin;
    }

    public boolean isSystemTheme() {

        return mIsSystemTheme;
    }

    public int getIconBitmapSize() {
        return mIconBitmapSize;
    }

    /**
     * The backend's dated calendar icon passes through shapeIcon; a null from the backend comes
     * back as null.
     */
    @Override
    public Bitmap getCalendarIconByDate(Context context) {
        if (mIXThemePlugin != null) {
            return shapeIcon(mIXThemePlugin.getCalendarIconByDate());
        }
        ThemeLog.e(TAG, "getCalendarIconByDate: mIXThemePlugin is null");
        return null;
    }

    @Override
    public int getPixelSizeByFlag(int flag) {
        // 0 is returned when there is no backend to give a size.
        if (mIXThemePlugin != null) {
            return mIXThemePlugin.getPixelSizeByFlag(flag);
        }
        ThemeLog.e(TAG, "getPixelSizeByFlag: mIXThemePlugin is null");
        return 0;
    }

    @Override
    public Bitmap shapeIcon(final Bitmap bmp) {
        ThemeLog.d(TAG, "shapeIcon: bmp = " + bmp + ", mIsSystemTheme = " + mIsSystemTheme);
        if (mIXThemePlugin != null && mIsSystemTheme && bmp != null) {
            return bmp;
        }
        ThemeLog.d(TAG, "shapeIcon2: mIXThemePlugin = " + mIXThemePlugin);
        return bmp;
    }

    /**
     * For a system theme with a backend, the drawable is flattened by XBitmapUtils and passed to
     * shapeIcon(Bitmap). A non-null result is wrapped using resources from SystemThemeManager's
     * stored context; otherwise the original drawable is returned.
     */
    @Override
    public Drawable shapeIcon(Drawable drawable) {
        ThemeLog.d(TAG, "shapeIcon: drawable = " + drawable + ", mIsSystemTheme = " + mIsSystemTheme);
        if (mIXThemePlugin != null && mIsSystemTheme) {
            Bitmap shapeBitmap = shapeIcon(XBitmapUtils.drawableToBitmapForBitmapDrawable(drawable));
            return shapeBitmap != null ? new BitmapDrawable(SystemThemeManager.getInstance().getsContext().getResources(), shapeBitmap) : drawable;
        }
        ThemeLog.d(TAG, "shapeIcon: mIXThemePlugin = " + mIXThemePlugin);
        return drawable;
    }

    /**
     * Callback that each icon entry point passes to the private getThemeIcon. obtain turns the
     * app's own icon drawable into the source bitmap, and needAddBackground, asked about that same
     * drawable, becomes generateThirdAppIcon's needBackground argument.
     */
    interface AppIconObtain {
        boolean needAddBackground(Drawable obtainedIcon);

        boolean needAddIconShape();

        Bitmap obtain(Drawable obtainedIcon);
    }

}
