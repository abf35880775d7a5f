/*
 * Resolves theme resources by name from the theme plugin's package: drawables, colors, dimens,
 * strings, bools, arrays and asset fonts, all through getResources().getIdentifier. When a lookup
 * fails it falls back to the superclass, to the app's own resources, or to a fixed default. The
 * constructor runs onCreate, which loads the mask, backboard and top-board bitmaps, derives the
 * transparency threshold from the mask, and probes wink, wallpaper and calendar-text settings into
 * fields that later calls read. getThirdAppIcon shapes a third-party icon in stages: it scales it
 * down, trims it, masks it, blends it onto the backboard and caps it with the top board.
 * getCalendarIcon renders today's date onto a themed background. Some calls change shared state:
 * getIdleWallpaperName advances mWpNumber, getFreezerIcon sets mIsFreezerTopShow, and every
 * isNeedIconScale call refreshes mTirPartyScale.
 */
package com.transsion.uiengine.theme.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.transsion.uiengine.R;
import com.transsion.uiengine.graphics.UIBitmapUtils;
import com.transsion.uiengine.theme.common.ProductConfig;
import com.transsion.uiengine.theme.common.UiEngineConstants;
import com.transsion.uiengine.theme.plugin.base.AbsXTheme;
import com.transsion.uiengine.theme.plugin.bean.LauncherIcon;
import com.transsion.uiengine.theme.utils.EnvironmentUtil;
import com.transsion.uiengine.theme.utils.ThemeLog;
import com.transsion.uiengine.theme.utils.UiEngineFileUtil;
import com.transsion.uiengine.theme.utils.UiEngineUtilities;
import com.transsion.uiengine.theme.utils.XBitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class NormalXTheme extends AbsXTheme {
    private static final String TAG = "NormalXTheme";
    private static final String SMALL_FOLDER_BG_ICON_NAME = "com_android_launcher3_portal_ring_inner_holo";
    private static final String DUALAID_APP_CLASS_NAME = "com.excelliance.kxqp.ui.HelloActivity";
    private static final String DUALAID_PACKAGE_NAME = "com.excelliance.dualaid.vend";
    public static final String PREVIEW_GUIDE_NAME = "guide_preview";
    public static final String PREVIEW_IDLE_NAME = "idlepreview";
    public static final String PREVIEW_LIST_NAME = "list_preview";
    public static final String PREVIEW_LOCK_NAME = "lockscreenpreview";
    /**
     * Shape mask loaded in onCreate from "tecno_icon_sharped_bg". When it is unusable,
     * getThirdAppIcon returns icons without shaping.
     */
    private Bitmap mIconMask;
    /**
     * Backboard from "online_theme_bg". Masked third-party icons are center-blended onto it, and
     * getBigFolderMask prefers it over the mask as the folder shape.
     */
    private Bitmap mIconBackboard;
    /**
     * Top board from "online_theme_top", layered over finished icons by getIconAddTop and
     * getThirdAppIcon.
     */
    private Bitmap mIconTopBoard;
    /**
     * Width of a separately decoded "online_theme_bg", or 0 when that drawable is absent.
     */
    private int mIconBackSize;
    /**
     * Replaced in onCreate by the mask's own invisible-area fraction after trimming.
     * getThirdAppIcon compares each icon's transparency against it to decide whether the icon
     * keeps its own shape.
     */
    private float mTransparentPercentThreshold = 0.05f;// the default transparent percent threshold
    /**
     * Holds the last successfully parsed "tri_party_icon_scale_value". isNeedIconScale calls
     * getTriPartyIconScale, which updates this field, so callers read it only after
     * isNeedIconScale has run.
     */
    private float mTirPartyScale = 1.0f;
    /**
     * Default fraction of the mask that a third-party icon fills when it is masked.
     */
    private static final float mShrinkRatio = 0.8f;
    /**
     * Ratio 1.0 passed to getMaskedIcon in getBigFolderMask, so the folder image fills the mask at
     * full size.
     */
    private static final float mEnlargeRatio = 1.0f;
    /**
     * The calendar fields below are all filled once by initCellsForTranCalendar and read by
     * getCalendarIconByDate.
     */
    private boolean mGradationCalendarSupport;
    private int mTranGradationStartColor;
    private int mTranGradationEndColor;
    private Typeface mTranCalendarDateTf;
    private Typeface mTranCalendarWeekTf;
    private int mTranCalendarTextGap;
    private int mTranCalendarTopGap;
    /**
     * Theme-supplied baseline for the date text, or -1 when absent. Only a positive value
     * overrides the computed baseline.
     */
    private int mTranCalendarDateY;
    /**
     * Same override rule as the date baseline, applied to the week-day text.
     */
    private int mTranCalendarWeekY;
    private int mTranCalendarDateColor;
    private int mTranCalendarWeekColor;
    private boolean mTranCalendarWeekSupport;
    private int mTranCalendarDateSize;
    private int mTranCalendarWeekSize;
    private boolean mShortWeekSupport;
    /**
     * Wallpaper names from the theme's "auto_wp_list" array, rotated through by
     * getIdleWallpaperName.
     */
    private ArrayList<String> mWpList;
    /**
     * Interval from "auto_wp_gap". Auto wallpaper counts as supported only when this is positive
     * and the list has at least two entries.
     */
    private int mWpInterval;
    /**
     * Index of the next wallpaper name to hand out. It wraps to 0 after the last entry.
     */
    private int mWpNumber;
    private boolean mIsNightWpSupport;
    private boolean mIsAmPmWpSupport;
    /**
     * Set to true only in checkHasClockWinkSupport and cleared in onDestroy.
     */
    private boolean hasDigitalClockWinkSupport;
    private boolean hasAnalogClockWinkSupport;
    private boolean hasCalendarWinkSupport;
    /**
     * Mask dimensions captured in onCreate. They stay 0 when no usable mask was loaded.
     */
    private int mMaskH;
    private int mMaskW;
    /**
     * Maps component names to candidate icon names. It is created first in onCreate, and getIcon,
     * getCalendarIcon and getAdaptiveIcon depend on it.
     */
    private XThemeIconMatch mXThemeIconMatch;
    /**
     * Recomputed on each getFreezerIcon call and reported by isFreezerTopShow.
     */
    private boolean mIsFreezerTopShow = false;
    /**
     * From the theme bool "auto_add_theme_top", defaulting to true. When false, getIconAddTop
     * returns its input unchanged.
     */
    private boolean mAutoAddTop;
    /**
     * True for the default theme with version code below 3. It enables the all-apps icon handling
     * in getIconByName and getIconDrawableByName.
     */
    private boolean mIsDefaultTheme;
    /**
     * From the theme bool "redraw_theme_bg", defaulting to true. It is consulted only when
     * mIsDefaultXTheme holds.
     */
    private boolean mRedrawBg;
    private boolean mIsDefaultXTheme;

    /**
     * onCreate reads mContext and mXThemePluginInfo, so it runs right after the super constructor
     * and leaves every derived field initialised before the object is used.
     */
    public NormalXTheme(Context context, XThemePluginInfo xThemePluginInfo, LauncherIcon launcherIcon) {
        super(context, xThemePluginInfo, launcherIcon);
        onCreate();
    }

    /**
     * Trace of the return expression. When both path and package name are empty, the result is
     * version_code < 3. When exactly one is empty, it is false. When both are set, the package
     * must equal the product's default theme name and version_code must be below 3; for example,
     * the default package at version 2 gives true and at version 3 gives false.
     */
    private boolean checkIsDefaultTheme(Context context) {
        if (context == null) {
            return false;
        }
        String packageName = mXThemePluginInfo.packageName;
        String path = mXThemePluginInfo.themeFilePath;
        String version_code_path = UiEngineUtilities.getDefaultThemePath(context);
        ThemeLog.d(TAG, "checkIsDefaultTheme: defaultThemePath = " + version_code_path);
        // Version code of the APK at the product's default theme path, not of the current plugin.
        int version_code = EnvironmentUtil.getAppVersionCodeFromApk(context, version_code_path);
        ThemeLog.d(TAG, "isDefaultTheme themePkgName = " + packageName + ">>>version_code="
                + version_code + ">>>>path=" + path);

        return (path.isEmpty() && packageName.isEmpty()) ? version_code < 3 : (!(path.isEmpty() ||
                packageName.isEmpty())) && packageName.equals(ProductConfig.getDefaultThemeName())
                && version_code < 3;
    }

    /**
     * Unlike checkIsDefaultTheme, this checks only that the package name is non-null and equals
     * the default theme name, ignoring version and path. The context argument is not read.
     */
    private boolean checkIsDefaultXTheme(Context context) {
        String packageName = mXThemePluginInfo.packageName;
        return packageName != null && packageName.equals(ProductConfig.getDefaultThemeName());
    }

    /**
     * Probes for "calendar_0" by decoding it and recycling it at once. Only the yes/no answer is
     * kept, in hasCalendarWinkSupport.
     */
    public boolean checkHasCalendarWinkSupport() {
        Bitmap calendarBitmap = getIconByName(null, "calendar_0");
        if (calendarBitmap != null) {
            calendarBitmap.recycle();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Digital support needs a "clock_bg" drawable. Analog support needs every entry of the clock
     * array to resolve to a drawable.
     */
    public void checkHasClockWinkSupport() {
        Bitmap clockBitmap = getIconByName(null, "clock_bg");
        if (clockBitmap != null) {
            hasDigitalClockWinkSupport = true;
        }

        hasAnalogClockWinkSupport = isAnalogClockWinkSupport();

        // The probe bitmap is not kept; it is handed to recycle once the flag is set.
        recycle(clockBitmap);
    }

    /**
     * Same decode-then-recycle probe as the calendar check, for "camera_bg". The result is
     * returned, not stored.
     */
    public boolean checkHasCameraWinkSupport() {
        Bitmap clockBitmap = getIconByName(null, "camera_bg");
        if (clockBitmap != null) {
            clockBitmap.recycle();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getType() {
        return XThemeType.XTHEME_TYPE_NORMAL;
    }

    /**
     * use x-theme.apk's resources or sdcard x theme's resources to
     * return a Drawable whose shape is different to icon,
     * trying each matched adaptive icon name in order
     *
     * @param cn the component name to match
     */
    @Override
    public Drawable getAdaptiveIcon(ComponentName cn) {
        // Candidate names are tried in matcher order. The first non-empty name that resolves to a
        // drawable wins; otherwise the result is null.
        String iconNames[] = mXThemeIconMatch.getMatchAdaptiveIconName(cn);
        Drawable adaptiveDrawable = null;
        if (iconNames != null) {
            for (String iconName : iconNames) {
                if (!TextUtils.isEmpty(iconName)) {
                    ThemeLog.d(TAG, "getAdaptiveIcon: iconName = " + iconName);
                    adaptiveDrawable = getAdaptiveIconByName(cn, iconName);
                    if (adaptiveDrawable != null) {
                        return adaptiveDrawable;
                    }
                }
            }
        } else {
            ThemeLog.e(TAG, "getAdaptiveIcon: iconNames is null");
        }
        return null;
    }

    @Override
    public Drawable getAdaptiveIconByName(ComponentName cn, String iconName) {
        if (cn == null || TextUtils.isEmpty(iconName)) {
            ThemeLog.e(TAG, "getAdaptiveIconByName: cn or iconName is null, cn = " + cn + ", iconName = " + iconName);
            return null;
        }
        Drawable drawable = null;
        try {
            if (mXThemePluginInfo != null && mXThemePluginInfo.packageName != null) {
                // Adaptive icons are looked up as "mipmap" resources, whereas every other icon
                // lookup in this class uses "drawable".
                int resId = getResources().getIdentifier(iconName, "mipmap", mXThemePluginInfo.packageName);
                if (resId == 0) {
                    ThemeLog.e(TAG, "getAdaptiveIconByName: can not get the icon's res id , iconName = " + iconName);
                    return null;
                }
                drawable = XBitmapUtils.getDrawableByResId(getResources(), resId);
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getAdaptiveIconByName: e = " + e);
        }
        ThemeLog.d(TAG, "getAdaptiveIconByName: drawable = " + drawable + ", cn = " + cn);
        return drawable;
    }

    @Override
    public int getAutoWpInterval(Context context) {
        return mWpInterval;
    }

    /**
     * get big folder MASK
     */
    @Override
    public Bitmap getBigFolderMask(Bitmap smallMaskBg, boolean blend) {
        if (!XBitmapUtils.isBitmapAvailable(smallMaskBg)) {
            return null;
        }
        Bitmap smallBackMask = null;
        Bitmap smallQuestionMark = null;
        Bitmap smallMaskBgCopy = null;
        Bitmap maskedBitmap = null;
        //copy mask bitmap
        if (XBitmapUtils.isBitmapAvailable(mIconBackboard)) {
            smallBackMask = mIconBackboard;
            smallMaskBgCopy = UIBitmapUtils.copyBitmap(smallBackMask);
        } else if (XBitmapUtils.isBitmapAvailable(mIconMask)) {
            smallBackMask = mIconMask;
            smallMaskBgCopy = UIBitmapUtils.copyBitmap(smallBackMask);
        }

        //draw mask to icon
        if (XBitmapUtils.isBitmapAvailable(smallMaskBgCopy)) {
            // smallMaskBg is copied before scaling, so the caller's bitmap is never modified here.
            smallQuestionMark = UIBitmapUtils.copyBitmap(smallMaskBg);
            // The copy is scaled to the shape's exact size, so getMaskedIcon below gets equal
            // source and target dimensions.
            smallQuestionMark = XBitmapUtils.scaleBitmap(smallQuestionMark, smallMaskBgCopy.getWidth(), smallMaskBgCopy.getHeight());

            maskedBitmap = UIBitmapUtils.getMaskedIcon(smallMaskBgCopy, new BitmapDrawable(getCurrentAppResource(), smallQuestionMark),
                    false, mEnlargeRatio, mEnlargeRatio,
                    smallQuestionMark.getWidth(), smallQuestionMark.getHeight(),
                    smallMaskBgCopy.getWidth(), smallMaskBgCopy.getHeight());
        }

        if (XBitmapUtils.isBitmapAvailable(maskedBitmap)) {
            // Blending needs the backboard specifically. If only the mask was used as the shape,
            // blend has no effect and a plain copy is returned.
            if (blend && XBitmapUtils.isBitmapAvailable(mIconBackboard)) {
                maskedBitmap = UIBitmapUtils.CenterBlend(maskedBitmap, mIconBackboard);
            } else {
                maskedBitmap = UIBitmapUtils.copyBitmap(maskedBitmap);
            }
        }

        // The shape copy and the scaled image are only intermediates; the returned bitmap is a
        // separate blend or copy.
        recycle(smallMaskBgCopy, smallQuestionMark);

        return maskedBitmap != null ? maskedBitmap : smallMaskBg;
    }

    @Override
    public Bitmap getCalendarIcon(ComponentName cn) {
        // Only the first matched name that contains "calendar" is acted on. Names without it are
        // skipped, and no match at all gives null.
        String iconNames[] = mXThemeIconMatch.getMatchIconName(cn);
        if (iconNames == null) {
            return null;
        }

        boolean isGoogle = false;
        for (String iconName : iconNames) {
            if (!TextUtils.isEmpty(iconName) && iconName.contains("calendar")) {
                if (cn != null) {
                    String pkg = cn.getPackageName();
                    String cls = cn.getClassName();
                    // For example, component package "com.google.android.calendar" contains
                    // "google", so the theme's static drawable is returned instead of a
                    // date-rendered one.
                    if ((!TextUtils.isEmpty(pkg) && pkg.contains("google"))
                            || (!TextUtils.isEmpty(cls) && cls.contains("google"))) {
                        isGoogle = true;
                    }
                }
                if (isGoogle) {
                    return getIconByName(cn, iconName);
                } else {
                    // Other calendars prefer the live date icon and fall back to the static themed
                    // drawable when no date icon can be built.
                    Bitmap iconBm = getCalendarIconByDate();
                    return iconBm == null ? getIconByName(cn, iconName) : iconBm;
                }
            }
        }
        return null;
    }

    @Override
    public Bitmap getCalendarIconByDate() {
        int day[] = new int[2];
        int dayOfMon = getDayOfMonth();
        // Splits the day into digit images for the fallback path. For example, day 27 gives 2 and
        // 7, and day 5 gives 0 and 5, so single-digit days also draw a leading "tecno_calendar0".
        day[0] = dayOfMon / 10;
        day[1] = dayOfMon % 10;

        // Preferred path: text drawn on "transsion_calendarbg". If that drawable is missing, the
        // digit-image path below is used.
        Bitmap bgBitmap = getTranCalendarBackGround();
        if (XBitmapUtils.isBitmapAvailable(bgBitmap)) {
            ThemeLog.d(TAG, "getCalendarIconByDate   mGradationCalendarSupport: " + mGradationCalendarSupport +
                    ", mTranCalendarDateColor : " + mTranCalendarDateColor +
                    ", mTranCalendarWeekColor : " + mTranCalendarWeekColor + ", mTranCalendarWeekSupport : " + mTranCalendarWeekSupport);
            String strDay = "" + dayOfMon;
            String strWeek = "";
            int imgWidth = bgBitmap.getWidth();
            int imgHeight = bgBitmap.getHeight();
            // Integer division happens before the conversion to float. For example, width 97 gives
            // x = 48.
            float x = imgWidth / 2;
            float weekX = x;
            float y = 0.0f;
            int h = 0;
            Rect dayboundsRect = new Rect();
            Rect weekboundsRect = new Rect();
            Paint pDay = null;
            Paint pWeek = null;
            pDay = new Paint();
            pDay.setAntiAlias(true);
            pDay.setTextSize(mTranCalendarDateSize);
            pDay.setTypeface(mTranCalendarDateTf);
            pDay.getTextBounds(strDay, 0, strDay.length(), dayboundsRect);
            // Moves the start of the text left by half its measured width, so the date is centered
            // horizontally.
            x -= pDay.measureText(strDay) / 2;
            // getTextBounds reports top as a negative offset above the baseline. Starting y at its
            // absolute value puts the glyph tops at y = 0 before the vertical offset is added.
            y += Math.abs(dayboundsRect.top);
            h += dayboundsRect.height();
            float contentHeight = dayboundsRect.height();
            if (mTranCalendarWeekSupport) {
                strWeek = getWeekString();
                pWeek = new Paint();
                pWeek.setAntiAlias(true);
                pWeek.setColor(mTranCalendarWeekColor);
                pWeek.setTextSize(mTranCalendarWeekSize);
                pWeek.setTypeface(mTranCalendarWeekTf);
                pWeek.getTextBounds(strWeek, 0, strWeek.length(), weekboundsRect);
                // Both contentHeight and h grow by the week text height plus one text gap, so the
                // date and week are centered as one block.
                contentHeight += weekboundsRect.height() + mTranCalendarTextGap;
                weekX -= (int) (pWeek.measureText(strWeek) / 2);
                h += weekboundsRect.height() + mTranCalendarTextGap;
            }

            // Integer arithmetic, then float. Worked example: date bounds 60 high (top -60), week
            // 20 high, gap 10, top gap 8 and image height 192. Then h is 90, dateY is 51 then 59,
            // the date baseline y is 119, and weekY is 90 + 59 = 149.
            float dateY = (imgHeight - h) / 2;
            if (mTranCalendarWeekSupport) {
                dateY += mTranCalendarTopGap;
            }
            y += dateY;
            float weekY = contentHeight + dateY;

            //gradation color
            Shader shader = null;
            if (mGradationCalendarSupport) {
                // Vertical span of the gradient. With the numbers above, remainH = 192 - 60 - (20
                // + 10 + 10 + 8) = 84, so the gradient runs from y 42 to y 102. TileMode.CLAMP
                // repeats the end colors outside that span.
                int remainH = imgHeight - dayboundsRect.height();
                if (mTranCalendarWeekSupport) {
                    remainH -= weekboundsRect.height() + mTranCalendarTextGap + mTranCalendarTextGap + mTranCalendarTopGap;
                }
                float startY = remainH / 2.0f;
                float endY = startY + dayboundsRect.height();
                shader = new LinearGradient(x, startY, x, endY, mTranGradationStartColor, mTranGradationEndColor, Shader.TileMode.CLAMP);
                pDay.setShader(shader);
            } else {
                pDay.setColor(mTranCalendarDateColor);
            }

            Bitmap finalBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            Paint imgPaint = new Paint();
            imgPaint.setAntiAlias(true);
            canvas.drawBitmap(bgBitmap, 0, 0, imgPaint);

            // getDimenByName returns -1 when "tran_calendar_date_y" is absent, so the computed
            // baseline is used unless the theme sets a positive value.
            canvas.drawText(strDay, x, mTranCalendarDateY > 0 ? mTranCalendarDateY : y, pDay);
            if (mTranCalendarWeekSupport) {
                if (pWeek != null) {
                    canvas.drawText(strWeek, weekX, mTranCalendarWeekY > 0 ? mTranCalendarWeekY : weekY, pWeek);
                }
            }

            // Only the decoded background is released. The new bitmap belongs to the caller.
            recycle(bgBitmap);
            return finalBitmap;
        } else {
            // Fallback path: a background plus one image per digit. If any of the three is
            // missing, all three are released and null is returned.
            Bitmap backgBm = getIconByName(null, "tecno_calendarbg");
            Bitmap dayFirstBm = getIconByName(null, "tecno_calendar" + day[0]);
            Bitmap daySecondBm = getIconByName(null, "tecno_calendar" + day[1]);
            ThemeLog.d(TAG, "getCalendarIconByDate bg :" + backgBm);
            if (backgBm == null || dayFirstBm == null || daySecondBm == null) {
                recycle(backgBm);
                recycle(dayFirstBm);
                recycle(daySecondBm);
                return null;
            }

            float percent = UIBitmapUtils.getBitmapInvisibleAreaPrecent(backgBm, 0.0f);
            ThemeLog.d(TAG, "getCalendarIconByDate bg invisible percentage = " + percent);
            // Rejects backgrounds that are more than half transparent, and digits wider than half
            // the background, since two such digits could not sit side by side.
            if (percent > 0.5 || dayFirstBm.getWidth() > backgBm.getWidth() / 2
                    || daySecondBm.getWidth() > backgBm.getWidth() / 2) {
                recycle(backgBm);
                recycle(dayFirstBm);
                recycle(daySecondBm);
                return null;
            }
            int width = backgBm.getWidth();
            int height = backgBm.getHeight();

            Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            Paint imgPaint = new Paint();
            imgPaint.setAntiAlias(true);
            canvas.drawBitmap(backgBm, 0, 0, imgPaint);

            int bgWidth = backgBm.getWidth();
            int bgHeight = backgBm.getHeight();
            int digitWidth = dayFirstBm.getWidth();
            int digitHeight = dayFirstBm.getHeight();
            int bWidth = digitWidth * 2;
            // Centers two digits separated by a 4 px gap, sizing both from the first digit. For
            // example, background 100 and digit 40 give left = (100 - 80 - 4) / 2 = 8, and the
            // second digit starts at 8 + 40 + 4 = 52.
            int left = (bgWidth - bWidth - 4) / 2;
            float top = (bgHeight - digitHeight) / 2;
            canvas.drawBitmap(dayFirstBm, left, top, imgPaint);
            canvas.drawBitmap(daySecondBm, (left + digitWidth + 4), top, imgPaint);
            // Detaches the canvas from the result before it is returned.
            canvas.setBitmap(null);

            recycle(backgBm);
            recycle(dayFirstBm);
            recycle(daySecondBm);
            return finalBitmap;
        }
    }

    /**
     * Caps the larger side at three times the engine's icon bitmap size and keeps the aspect
     * ratio. For example, a limit of 144 and a 288x200 icon give ratio 2.0 and a 144x100 result. A
     * limit of 0, or an icon within the limit, returns the same object.
     */
    private Bitmap getOriginBitmapIfNeedScale(Bitmap orignal) {
        int normalIconSize = XThemeAgent.getInstance().getXthemeImpl().getIconBitmapSize() * 3;
        int bmWidth = orignal.getWidth();
        int bmHeight = orignal.getHeight();
        Bitmap originBitmap = orignal;
        int val = bmWidth > bmHeight ? bmWidth : bmHeight;
        if (normalIconSize == 0) {
            return orignal;
        } else {
            if ((bmWidth > normalIconSize) || (bmHeight > normalIconSize)) {
                float ratio = (float) val / (float) normalIconSize;
                ThemeLog.d(TAG, "getOriginBitmapIfNeedScale: scale = " + ratio);
                originBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (bmWidth / ratio), (int) (bmHeight / ratio), true);
            }
            return originBitmap;
        }
    }

    @Override
    public Bitmap getCleanerWidgetBg() {
        return getIconByName(null, "cleaner_widget_bg");
    }

    /**
     * Name i, from the app's own resources, is paired with key i. Each name is looked up as a
     * color in the theme. A missing color stores -1, which as ARGB is opaque white. Names beyond
     * the key array's length are skipped.
     */
    @Override
    public SparseIntArray getCleanerWidgetColors() {
        try {
            if (mXThemePluginInfo != null && mXThemePluginInfo.packageName != null) {
                String[] nameArray = mContext.getResources().getStringArray(R.array.cleaner_color_name);
                int[] keyArray = mContext.getResources().getIntArray(R.array.cleaner_color_keys);
                if (nameArray.length > 0 && keyArray.length > 0) {
                    SparseIntArray colorSparse = new SparseIntArray();
                    boolean isSupportCustomLabTheme = false;
                    int tempColor = -1;
                    for (int i = 0; i < nameArray.length; i++) {
                        String mapName = nameArray[i];
                        int mapResId = getResources().getIdentifier(mapName, "color", mXThemePluginInfo.packageName);
                        if (mapResId == 0) {
                            ThemeLog.d(TAG, "getCleanerWidgetColors name = " + mapName + ",id == 0");
                            tempColor = -1;
                        } else {
                            tempColor = getResources().getColor(mapResId);
                            isSupportCustomLabTheme = true;
                        }
                        if (keyArray.length > i) {
                            colorSparse.put(keyArray[i], tempColor);
                        }
                    }

                    // Null unless at least one name resolved. For example, names [a, b] with keys
                    // [10, 20], where only b exists, give {10: -1, 20: b's color}.
                    return isSupportCustomLabTheme ? colorSparse : null;
                }

            }


        } catch (Exception e) {
            ThemeLog.e(TAG, "getCleanerWidgetColors: e = " + e);
        }
        return null;
    }

    @Override
    public Bitmap getCleanerWidgetInternalIcon() {
        Bitmap bmp = getIconByName(null, "cleaner_widget_internal_icon");
        if (!XBitmapUtils.isBitmapAvailable(bmp)) {
            return null;
        }
        float per = UIBitmapUtils.getBitmapInvisibleAreaPrecent(bmp);
        if (per > 0.95f) {
            return bmp;
        }
        Bitmap finalBmp = UIBitmapUtils.getIconBitmapTransparentCutOff(bmp, 0);
        XBitmapUtils.recycleBitmap(bmp);
        return finalBmp;
    }

    @Override
    public Bitmap getCleanerWidgetPreview() {
        return getIconByName(null, "cleaner_widget_preview_icon");
    }

    @Override
    public Integer getClockDigitalHourColor(Context context) {
        return getColorByName("clock_digital_hour_color");
    }

    @Override
    public Integer getClockDigitalMinuteColor(Context context) {
        return getColorByName("clock_digital_minute_color");
    }

    @Override
    public int getClockDigitalSize(Context context) {
        return getDimenByName("clock_digital_size");
    }


    /**
     * Unknown flags and missing colors both yield null, so callers cannot tell the two apart.
     */
    @Override
    public Integer getColorByFlag(int flag) {
        String name = null;
        switch (flag) {
            case XThemeFlag.FLAG_WEATHER_TEMP_COLOR:
                name = "weather_temp_text_color";
                break;
            case XThemeFlag.FLAG_WEATHER_CITY_COLOR:
                name = "weather_city_text_color";
                break;
            case XThemeFlag.FLAG_WEATHER_DATE_COLOR:
                name = "weather_date_text_color";
                break;
            case XThemeFlag.FLAG_WEATHER_TIME_COLOR:
                name = "weather_time_text_color";
                break;
            case XThemeFlag.FLAG_SEARCH_WORDS_COLOR:
                name = "search_hot_words_color";
                break;
            case XThemeFlag.FLAG_SEARCH_BG_COLOR:
                name = "search_widget_bg_color";
                break;
            default:
                return null;
        }
        return getColorByName(name);
    }

    @Override
    public Object getDynamicIconsAnim(Context context) {
        // The animation resource name comes from ProductConfig. The superclass supplies the value
        // when the theme lacks it.
        Object val = getResByNameAndType(ProductConfig.getDynamicWpAnim(), "drawable");
        return val == null ? super.getDynamicIconsAnim(context) : val;
    }

    @Override
    public Drawable getFolderDeformationBg() {
        return getIconDrawableByName(null, "folder_deformation_bg");
    }

    @Override
    public Bitmap getFolderIcon(boolean isBigFolder) {
        // Large folders use "large_folder_bg"; small folders use the ring-inner drawable that
        // getFreezerIcon also reads.
        String name = isBigFolder ? "large_folder_bg" : SMALL_FOLDER_BG_ICON_NAME;
        return getIconByName(null, name);
    }

    @Override
    public Object getFreezerAnim(boolean isFreezing, Context context) {
        String name = isFreezing ? "x_freezing_anim" : "x_unfreezing_anim";
        Object val = getResByNameAndType(name, "drawable");
        return val == null ? super.getFreezerAnim(isFreezing, context) : val;
    }

    @Override
    public Bitmap getFreezerBg(Context context) {
        Bitmap val = getIconByName(null, "x_freezer_bg");
        return val == null ? super.getFreezerBg(context) : val;
    }

    @Override
    public Bitmap getFreezerIcon(Bitmap originBm) {
        mIsFreezerTopShow = false;
        Bitmap resultBitmap = getIconByName(null, "x_freezr_folder_icon");
        if (resultBitmap == null) {
            resultBitmap = getIconByName(null, "x_freezer_folder_top");
            if (resultBitmap != null) {
                mIsFreezerTopShow = true;
            }
        }
        if (resultBitmap == null && originBm != null) {
            Bitmap groupBg = getIconByName(null, SMALL_FOLDER_BG_ICON_NAME);
            // Without the small folder background there is nothing to size against, and null is
            // returned.
            if (groupBg == null) {
                return resultBitmap;
            }
            int groupQmW = groupBg.getWidth();
            int groupQmH = groupBg.getHeight();
            // Only the sizes are kept. The full background gives the canvas size and the trimmed
            // one gives the icon size.
            Bitmap cutOffGroupBg = UIBitmapUtils.getIconBitmapTransparentCutOff(groupBg);
            int cutgroupQmW = cutOffGroupBg.getWidth();
            int cutgroupQmH = cutOffGroupBg.getHeight();
            recycle(groupBg, cutOffGroupBg);

            Bitmap cutOffBitmap = UIBitmapUtils.getIconBitmapTransparentCutOff(originBm);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(cutOffBitmap, cutgroupQmW, cutgroupQmH, true);
            Bitmap bg = Bitmap.createBitmap(groupQmW, groupQmH, Bitmap.Config.ARGB_8888);
            // For example, a 120x120 folder background trimming to 100x100 gives originBm trimmed,
            // scaled to 100x100 and centered on a transparent 120x120 canvas.
            Bitmap blendBitmap = UIBitmapUtils.CenterBlend(scaledBitmap, bg);
            resultBitmap = UIBitmapUtils.copyBitmap(blendBitmap);

            // originBm is handed to recycle along with the intermediates, so callers must not use
            // it after this call.
            recycle(blendBitmap, scaledBitmap, bg, originBm, cutOffBitmap);
            mIsFreezerTopShow = true;
        }
        return resultBitmap;
    }

    @Override
    protected Bitmap getFreezerIconBg() {
        Bitmap val = getIconByName(null, "x_freezer_icon_bg");
        return val == null ? super.getFreezerIconBg() : val;
    }

    @Override
    protected Bitmap getFreezerIconTop() {
        Bitmap val = getIconByName(null, "x_freezer_icon_top");
        return val == null ? super.getFreezerIconTop() : val;
    }

    /*
     * get the target icon by ComponentName, trying each matched icon name in order
     * */
    @Override
    public Bitmap getIcon(ComponentName cn) {
        String iconNames[] = mXThemeIconMatch.getMatchIconName(cn);
        if (iconNames == null) {
            return null;
        }
        Bitmap bmp = null;
        for (String iconName : iconNames) {
            if (!TextUtils.isEmpty(iconName)) {
                ThemeLog.d(TAG, "getIcon: iconName= " + iconName);
                bmp = getIconByName(cn, iconName);
                if (bmp != null) {
                    return bmp;
                }
            }
        }
        return bmp;
    }

    @Override
    public Bitmap getIconAddTop(Bitmap bitmapOri) {
        if (!mAutoAddTop) {
            ThemeLog.d(TAG, "getIconAddTop: return mAutoAddTop = " + mAutoAddTop);
            return bitmapOri;
        }
        if (!XBitmapUtils.isBitmapAvailable(bitmapOri)) {
            ThemeLog.e(TAG, "getIconAddTop: return null");
            return null;
        }
        Bitmap topBgCopy = null;
        Bitmap iconBitmap = null;
        Bitmap resultBitmap = null;
        try {
            // Works on a copy so that bitmapOri stays intact; it is returned when anything below
            // fails.
            iconBitmap = UIBitmapUtils.copyBitmap(bitmapOri);
            iconBitmap = UIBitmapUtils.getIconBitmapTransparentCutOff(iconBitmap, 0);
            if (XBitmapUtils.isBitmapAvailable(mIconTopBoard)) {
                //add the top board to the icon
                ThemeLog.d(TAG, "getIconAddTop: add the mIconTopBoard ------------");
                topBgCopy = UIBitmapUtils.copyBitmap(mIconTopBoard);
                // The top board is stretched to the trimmed icon's size, so the overlay matches
                // the icon's bounds.
                topBgCopy = XBitmapUtils.scaleBitmap(topBgCopy, iconBitmap.getWidth(), iconBitmap.getHeight());

                // isNeedIconScale refreshes mTirPartyScale, so it must be called before the scale
                // is read on the next line.
                if (isNeedIconScale()) {
                    iconBitmap = XBitmapUtils.scaleBitmap(iconBitmap, mTirPartyScale);
                    resultBitmap = UIBitmapUtils.drawTopBroad(topBgCopy, iconBitmap);
                } else {
                    resultBitmap = UIBitmapUtils.CenterBlend(topBgCopy, iconBitmap);
                }
            } else {
                resultBitmap = UIBitmapUtils.copyBitmap(iconBitmap);
            }
            // When there is no top board the result is a separate copy, so releasing the trimmed
            // icon here does not affect it.
            recycle(iconBitmap, topBgCopy);
        } catch (Exception e) {
            ThemeLog.d(TAG, "getIconAddTop error = " + e);
        }
        if (resultBitmap == null) {
            return bitmapOri;
        }
        return resultBitmap;
    }

    /*
     *use x-theme.apk's resources or sdcard x-theme's resources to
     * return a Bitmap by resource's name
     */
    @Override
    public Bitmap getIconByName(ComponentName cn, String iconName) {
        Bitmap bmp = null;
        try {
            if (mXThemePluginInfo == null || mXThemePluginInfo.packageName == null) {
                return null;
            }

            ThemeLog.d(TAG, "getIconByName: packageName = " + mXThemePluginInfo.packageName + ", path = " + mXThemePluginInfo.themeFilePath);

            //1.get all apps icon for the default theme
            if (cn != null && cn.flattenToShortString().equals(mAllAppComponentName) && mXThemePluginInfo != null
                    && mIsDefaultTheme) {
                if (iconName == null || iconName.equals("")) {
                    return XBitmapUtils.getOriginalImage(getCurrentAppResource(),
                            getCurrentAppResource().getIdentifier("ic_allappicon", "drawable", mContext.getPackageName()));
                }
                int resId = getResources().getIdentifier(iconName, "drawable", mXThemePluginInfo.packageName);
                ThemeLog.d(TAG, "getIconByName iconName = " + iconName + ", id = " + resId);
                if (resId == 0) {
                    return XBitmapUtils.getOriginalImage(getCurrentAppResource(),
                            getCurrentAppResource().getIdentifier("ic_allappicon", "drawable", mContext.getPackageName()));
                }
                // On this path a resolved name falls through to the later steps, and the third
                // step loads the same resource again; that load is what gets returned.
                bmp = XBitmapUtils.getOriginalImage(getResources(), resId);
            }

            //2.get theme logo
            if (cn != null && cn.getClassName() != null && cn.getClassName().equals("com.transsion.theme.common.XThemeMain")) {
                bmp = getThemeOnlineLogo();
                if (bmp != null) {
                    return bmp;
                }
            }

            //3.get icon
            if (iconName == null || iconName.equals("")) {
                return null;
            } else {
                int resId = getResources().getIdentifier(iconName, "drawable", mXThemePluginInfo.packageName);
                if (resId == 0) {
                    ThemeLog.d(TAG, "error: can not get the icon's res id,iconName is ==" + iconName);
                    return null;
                }
                bmp = XBitmapUtils.getOriginalImage(getResources(), resId);
            }

        } catch (Exception e) {
            ThemeLog.e(TAG, "getIconByName e = " + e);
        }
        return bmp;
    }

    @Override
    public Drawable getIconDrawableByName(ComponentName cn, String iconName) {
        Drawable drawable = null;
        try {
            if (mXThemePluginInfo == null || mXThemePluginInfo.packageName == null) {
                return null;
            }
            if (cn != null && cn.flattenToShortString().equals(mAllAppComponentName)
                    && mIsDefaultTheme) {
                if (!TextUtils.isEmpty(iconName)) {
                    int resId = getResources().getIdentifier(iconName, "drawable", mXThemePluginInfo.packageName);
                    ThemeLog.d(TAG, "getIconDrawableByName iconName = "
                            + iconName + ", id = " + resId + ", cn = " + cn);
                    if (resId == 0) {
                        return XBitmapUtils.getDrawableByResId(getCurrentAppResource(),
                                getCurrentAppResource().getIdentifier("ic_allappicon", "drawable", mContext.getPackageName()));
                    } else {
                        return XBitmapUtils.getDrawableByResId(getResources(), resId);
                    }
                } else {
                    return XBitmapUtils.getDrawableByResId(getCurrentAppResource(),
                            getCurrentAppResource().getIdentifier("ic_allappicon", "drawable", mContext.getPackageName()));
                }
            } else {
                if (!TextUtils.isEmpty(iconName)) {
                    int resId = getResources().getIdentifier(iconName, "drawable", mXThemePluginInfo.packageName);
                    if (resId == 0) {
                        ThemeLog.d(TAG, "getIconDrawableByName: can not get the icon's res id,  iconName = " + iconName);
                        return null;
                    }
                    drawable = XBitmapUtils.getDrawableByResId(getResources(), resId);
                }
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getIconDrawableByName: e = " + e);
        }
        return drawable;
    }

    @Override
    public String getIdleWallpaperName(int flag) {
        String name;
        if (flag == XThemeFlag.FLAG_NIGHT_WALLPAPER) {
            name = "night_wallpaper";
        } else if (flag == XThemeFlag.FLAG_PM_WALLPAPER) {
            name = "pm_wallpaper";
        } else if (flag == XThemeFlag.FLAG_AUTO_WALLPAPER) {
            if (mWpList != null && mWpList.size() > 1) {
                name = mWpList.get(mWpNumber);
                if ((mWpNumber + 1) < mWpList.size()) {
                    mWpNumber++;
                } else {
                    mWpNumber = 0;
                }
            } else {
                name = "wallpaper";
            }
        } else {
            name = "wallpaper";
        }
        return name;
    }

    @Override
    public Bitmap getLauncherGuidePreview() {
        return getIconByName(null, "launcher_guide_preview");
    }

    @Override
    public String getLockWallpaperName() {
        return "keyguard_wallpaper";
    }

    @Override
    public int getPixelSizeByFlag(int flag) {
        String name = null;
        switch (flag) {
            case XThemeFlag.FLAG_XOS_CLEAN_WIDGET_TEXT_SIZE:
                name = "xos_cleaner_text_size";
                break;
            case XThemeFlag.FLAG_XOS_CLEAN_WIDGET_UNIT_TEXT_SIZE:
                name = "xos_cleaner_unit_text_size";
                break;
            case XThemeFlag.FLAG_XOS_CLEAN_WIDGET_UNIT_PADDING:
                name = "xos_cleaner_unit_padding";
                break;
            case XThemeFlag.FLAG_XOS_CLEAN_WIDGET_STROKE_WIDTH:
                name = "xos_cleaner_stroke_width";
                break;
            case XThemeFlag.FLAG_XOS_CLEAN_WIDGET_UNIT_STROKE_WIDTH:
                name = "xos_cleaner_unit_stroke_width";
                break;
            case XThemeFlag.FLAG_XOS_CLEAN_WIDGET_INNER_RADIUS:
                name = "xos_cleaner_inner_radius";
                break;
            default:
                return 0;
        }
        return getDimenByName(name);
    }

    @Override
    public HashSet<String> getSupportAdaptiveIconAppList() {
        return mXThemeIconMatch != null ? mXThemeIconMatch.getAdaptiveIconSet() : super.getSupportAdaptiveIconAppList();
    }

    /**
     * get Third apps icon for 3rd party App icon, shaped with the x-theme's mask and boards
     *
     * @param iconBitmap the 3rd party app original icon
     * @param cn         the 3rd party app component name
     */
    @Override
    public Bitmap getThirdAppIcon(Bitmap iconBitmap, ComponentName cn, boolean supportGpOpt,
            UserHandle userHandle) {
        Bitmap resultBitmap = null;
        synchronized (this) {
            if (!XBitmapUtils.isBitmapAvailable(iconBitmap)) {
                ThemeLog.e(TAG, "getThirdAppIcon: originBitmap is null, return null");
                return null;
            }

            // From here on iconBitmap may be a new scaled bitmap rather than the caller's, and
            // that is what the early returns hand back.
            iconBitmap = getOriginBitmapIfNeedScale(iconBitmap);
            if ((!XBitmapUtils.isBitmapAvailable(mIconMask))
                    || (UiEngineUtilities.isWhiteListApp(cn))) {
                ThemeLog.d(TAG, "getThirdAppIcon: return originBitmap = " + iconBitmap);
                return iconBitmap;
            }

            int iconWidth = iconBitmap.getWidth();
            int iconHeight = iconBitmap.getHeight();

            Bitmap copyBitmap = UIBitmapUtils.copyBitmap(iconBitmap);
            Bitmap fixedBitmap = UIBitmapUtils.getIconBitmapTransparentCutOff(copyBitmap, 0);
            // Share of fully invisible pixels after the transparent border is trimmed. It is
            // compared with the mask's own share, computed in onCreate.
            float percent = UIBitmapUtils.getBitmapInvisibleAreaPrecent(fixedBitmap, 0.0f);

            float scale = mShrinkRatio;
            boolean bSupportShape = false;
            // Worked cases, with a threshold of 0.20. A share of 0.25 exceeds it by 0.05, which is
            // more than 0.02, so the icon keeps its own shape. A share of 0.21 exceeds it by only
            // 0.01, so the flag stays false and the scale stays 0.8. A share of 0.10 goes to the
            // else branch.
            if (percent > mTransparentPercentThreshold) {
                if ((percent - mTransparentPercentThreshold) > 0.02) {
                    //Use original icon shape
                    scale = mShrinkRatio;
                    bSupportShape = true;
                }
            } else {
                // A fully transparent result is treated as shaped and drawn at the smaller scale
                // of 0.6. Otherwise the icon is trimmed again, this time passing 0x78 instead of
                // 0.
                if (UIBitmapUtils.isTransparentBitmap(fixedBitmap)) {
                    scale = 0.6f;
                    bSupportShape = true;
                } else {
                    fixedBitmap = UIBitmapUtils.getIconBitmapTransparentCutOff(fixedBitmap, 0x78);
                }
            }

            // Shaped icons skip masking when the caller allows it and only get the top board. The
            // unscaled iconBitmap is used, not the trimmed copy.
            if (bSupportShape && supportGpOpt) {
                recycle(fixedBitmap);
                ThemeLog.d(TAG, "getThirdAppIcon: isSupportShape = " + bSupportShape);
                return getIconAddTop(iconBitmap);
            }

            BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), fixedBitmap);
            String pkgName = (cn != null ? cn.getPackageName() : null);
            String clsName = (cn != null ? cn.getClassName() : null);
            Bitmap maskBitmap = null;
            Bitmap finalBitmap = null;
            Bitmap renderBitmap = null;
            Bitmap maskCopy = null;
            Bitmap vendIconBg = null;

            // mIconMask was already checked as usable above, so this copy normally exists. The
            // copy is what gets masked, and the shared field is left untouched.
            if (XBitmapUtils.isBitmapAvailable(mIconMask)) {
                maskCopy = UIBitmapUtils.copyBitmap(mIconMask);
            }

            ThemeLog.d(TAG, "getThirdAppIcon pkgName : " + pkgName + ";;className = " + clsName);

            // For the dual-aid package, classes other than DUALAID_APP_CLASS_NAME are masked into
            // 90% of the mask's size with the four-argument getMaskedIcon. For example, a 192 px
            // mask gives 172 (truncated from 172.8). The named class and a null class take the
            // same path as every other app.
            if (pkgName != null && DUALAID_PACKAGE_NAME.equals(pkgName)) {
                int width = (int) (mMaskW * 0.9f);
                int height = (int) (mMaskH * 0.9f);

                if (clsName != null) {
                    if (clsName.equalsIgnoreCase(DUALAID_APP_CLASS_NAME)) {
                        if (XBitmapUtils.isBitmapAvailable(maskCopy)) {
                            finalBitmap = UIBitmapUtils.getMaskedIcon(maskCopy, iconDrawable, bSupportShape, scale, 1.0f, iconWidth, iconHeight, mMaskW, mMaskH);
                        } else {
                            finalBitmap = UIBitmapUtils.copyBitmap(iconBitmap);
                        }
                    } else {
                        if (XBitmapUtils.isBitmapAvailable(maskCopy)) {
                            finalBitmap = UIBitmapUtils.getMaskedIcon(maskCopy, iconDrawable, width, height);
                        } else {
                            finalBitmap = UIBitmapUtils.copyBitmap(iconBitmap);
                        }
                    }
                } else {
                    if (XBitmapUtils.isBitmapAvailable(maskCopy)) {
                        finalBitmap = UIBitmapUtils.getMaskedIcon(maskCopy, iconDrawable, bSupportShape, scale, 1.0f, iconWidth, iconHeight, mMaskW, mMaskH);
                    } else {
                        finalBitmap = UIBitmapUtils.copyBitmap(iconBitmap);
                    }
                }
            } else {
                if (XBitmapUtils.isBitmapAvailable(maskCopy)) {
                    finalBitmap = UIBitmapUtils.getMaskedIcon(maskCopy, iconDrawable, bSupportShape, scale, 1.0f, iconWidth, iconHeight, mMaskW, mMaskH);
                } else {
                    finalBitmap = UIBitmapUtils.copyBitmap(iconBitmap);
                }
            }

            if (XBitmapUtils.isBitmapAvailable(mIconBackboard)) {
                vendIconBg = UIBitmapUtils.copyBitmap(mIconBackboard);
            }
            // Redrawing the backboard from the masked icon applies only to the default X theme
            // with mRedrawBg set. It is skipped for the listed packages, for class names
            // containing "google", and when the theme background is forced.
            if (mIsDefaultXTheme && mRedrawBg) {
                boolean isNeedRedraw = true;
                if (!TextUtils.isEmpty(pkgName)) {
                    if (pkgName.contains("google") || pkgName.equals("com.android.vending") ||
                            pkgName.equals("com.android.chrome") || pkgName.contains("facebook") ||
                            pkgName.equals("com.instagram.android") || pkgName.equals("com.whatsapp") ||
                            pkgName.equals("com.transsion.phoenix") || pkgName.equals("com.Shareitapplication.shareit")) {
                        isNeedRedraw = false;
                    }
                }
                if (!TextUtils.isEmpty(clsName)) {
                    if (clsName.contains("google")) {
                        isNeedRedraw = false;
                    }
                }

                if (XBitmapUtils.isBitmapAvailable(vendIconBg) && isNeedRedraw) {
                    if (!UiEngineFileUtil.isForceUsingThemeBackground(mContext)) {
                        vendIconBg = UIBitmapUtils.redrawColorThemeBg(finalBitmap, vendIconBg);
                    }
                }
            }

            // The top board is applied only when a backboard exists; without one, the result is a
            // copy of the masked icon.
            if (XBitmapUtils.isBitmapAvailable(finalBitmap)) {
                if (!XBitmapUtils.isBitmapAvailable(vendIconBg)) {
                    ThemeLog.d(TAG, "getThirdAppIcon copyBitmap maskIcon");
                    resultBitmap = UIBitmapUtils.copyBitmap(finalBitmap);
                } else {
                    renderBitmap = UIBitmapUtils.CenterBlend(finalBitmap, vendIconBg);
                    if (XBitmapUtils.isBitmapAvailable(renderBitmap)) {
                        if (XBitmapUtils.isBitmapAvailable(mIconTopBoard)) {
                            ThemeLog.d(TAG, "getThirdAppIcon copyBitmap mIconTopBoard");
                            maskBitmap = UIBitmapUtils.copyBitmap(mIconTopBoard);
                            // isNeedIconScale refreshes mTirPartyScale just before it is read.
                            // With scaling, the blend is shrunk or grown and drawn under the top
                            // board through drawTopBroad; otherwise the two are center-blended.
                            if (isNeedIconScale()) {
                                renderBitmap = XBitmapUtils.scaleBitmap(renderBitmap, mTirPartyScale);
                                resultBitmap = UIBitmapUtils.drawTopBroad(maskBitmap, renderBitmap);
                            } else {
                                resultBitmap = UIBitmapUtils.CenterBlend(maskBitmap, renderBitmap);
                            }
                        } else {
                            resultBitmap = UIBitmapUtils.copyBitmap(renderBitmap);
                        }
                        recycle(renderBitmap);
                    }
                }
            }

            // Releases every intermediate. resultBitmap is always a separate copy or blend, so it
            // is unaffected.
            recycle(fixedBitmap, finalBitmap, vendIconBg, maskCopy, maskBitmap);
        }
        if (resultBitmap == null) {
            return iconBitmap;
        }
        return resultBitmap;
    }

    @Override
    public float getTriPartyIconScale() {
        String scale_str;
        if (mXThemePluginInfo != null && mXThemePluginInfo.packageName != null) {
            int resId = getResources().getIdentifier("tri_party_icon_scale_value",
                    "string", mXThemePluginInfo.packageName);
            if (resId != 0) {
                try {
                    scale_str = getResources().getString(resId);
                    mTirPartyScale = Float.parseFloat(scale_str);
                    ThemeLog.d(TAG, "getTriPartyIconScale: scale_str = " + scale_str + ",  mTirPartyScale = " + mTirPartyScale);
                    return mTirPartyScale;
                } catch (Exception e) {
                    ThemeLog.e(TAG, "getTriPartyIconScale: e = " + e);
                }
            } else {
                ThemeLog.e(TAG, "getTriPartyIconScale: id = 0");
            }
        } else {
            ThemeLog.e(TAG, "getTriPartyIconScale: mXThemePluginInfo or mXThemePluginInfo.packageName is null");
        }
        return 1.0f;
    }

    @Override
    public TypedArray getAnalogClockDrArray() {
        TypedArray clockArray = null;
        try {
            if (mXThemePluginInfo != null && mXThemePluginInfo.packageName != null) {
                int id = getResources().getIdentifier("hios_dynamic_icons_clock", "array", mXThemePluginInfo.packageName);
                if (id == 0) {
                    ThemeLog.d(TAG, "getAnalogClockDrArray: id == 0, return hios_dynamic_icons_clock");
                    return null;
                }
                clockArray = getResources().obtainTypedArray(id);
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getAnalogClockDrArray = " + e);
        }
        return clockArray;
    }

    @Override
    public Typeface getTypefaceByFlag(int flag) {
        String path = null;
        switch (flag) {
            case XThemeFlag.FLAG_SEARCH_FONT_STYLE:
                String familyStr = getStringByName("search_font_family");
                if (!TextUtils.isEmpty(familyStr)) {
                    return Typeface.create(familyStr, Typeface.NORMAL);
                }
                path = "font/search_font.ttf";
                break;
            case XThemeFlag.FLAG_WEATHER_FONT_STYLE:
                String str = getStringByName("weather_font_family");
                if (!TextUtils.isEmpty(str)) {
                    return Typeface.create(str, Typeface.NORMAL);
                }
                path = "font/weather_font.ttf";
                break;
            case XThemeFlag.FLAG_WEATHER_TIME_FONT_STYLE:
                String fontFamily = getStringByName("weather_time_font_family");
                if (!TextUtils.isEmpty(fontFamily)) {
                    return Typeface.create(fontFamily, Typeface.NORMAL);
                }
                path = "font/weather_time_font.ttf";
                break;
            case XThemeFlag.FLAG_XOS_CLEAN_WIDGET_TYPEFACE:
                String cleanerFamily = getStringByName("xos_cleaner_font_family");
                if (!TextUtils.isEmpty(cleanerFamily)) {
                    return Typeface.create(cleanerFamily, Typeface.NORMAL);
                }
                path = getStringByName("xos_cleaner_font_typeface");
                break;
            case XThemeFlag.FLAG_DIGITAL_CLOCK_TYPEFACE:
                String digitalFamily = getStringByName("digital_clock_font_family");
                if (!TextUtils.isEmpty(digitalFamily)) {
                    return Typeface.create(digitalFamily, Typeface.NORMAL);
                }
                path = getStringByName("digital_clock_font_typeface");
                break;
            default:
                return null;
        }
        return getTypefaceByPath(path);
    }

    @Override
    public Bitmap getWallPaper(Context context) {
        // Falls back to the superclass wallpaper when the theme has no "wallpaper" drawable.
        Bitmap val = getIconByName(null, "wallpaper");
        return val == null ? super.getWallPaper(context) : val;
    }

    @Override
    public boolean hasAnalogClockWinkSupport() {
        return hasAnalogClockWinkSupport;
    }

    @Override
    public boolean hasCalendarWinkSupport(Context context) {
        return hasCalendarWinkSupport;
    }

    @Override
    public boolean hasClockWinkSupport(Context context) {
        return hasDigitalClockWinkSupport || hasAnalogClockWinkSupport;
    }

    @Override
    public boolean hasDigitalClockWinkSupport() {
        return hasDigitalClockWinkSupport;
    }

    @Override
    public boolean isAmPmWpSupport(Context context) {
        return mIsAmPmWpSupport;
    }

    @Override
    public boolean isAnalogClockDrawMinuteBottom() {
        return getThemeSwitchConfig("analog_clock_draw_minute_bottom", false);
    }

    @Override
    public boolean isAutoWpSupport(Context context) {
        // Mirrors the condition in getIdleWallpaperName under which rotation actually happens.
        return mWpInterval > 0 && mWpList != null && mWpList.size() > 1;
    }

    @Override
    public boolean isFreezerTopShow(Context context) {
        return mIsFreezerTopShow;
    }

    @Override
    public boolean isNeedIconScale() {
        float scale = getTriPartyIconScale();
        boolean result;
        if (scale - 1.0f > 0.0f || scale - 1.0f < 0.0f) {
            result = true;
        } else {
            result = false;
        }
        ThemeLog.d(TAG, "isNeedIconScale: result = " + result + ", scale = " + scale);
        return result;
    }

    @Override
    public boolean isNightWpSupport(Context context) {
        return mIsNightWpSupport;
    }

    @Override
    public boolean onCreate() {
        mXThemeIconMatch = new XThemeIconMatch(mContext);
        mIconMask = getIconByName(null, "tecno_icon_sharped_bg");
        mIconBackboard = getIconByName(null, "online_theme_bg");
        mIconTopBoard = getIconByName(null, "online_theme_top");
        mIsDefaultTheme = checkIsDefaultTheme(mContext);
        mIsDefaultXTheme = checkIsDefaultXTheme(mContext);

        if (XBitmapUtils.isBitmapAvailable(mIconMask)) {
            Bitmap bmp = UIBitmapUtils.copyBitmap(mIconMask);
            bmp = UIBitmapUtils.getIconBitmapTransparentCutOff(bmp, 0x00);
            // Example: a rounded-square mask whose trimmed corners leave 10% of its pixels
            // invisible sets the threshold to 0.10. getThirdAppIcon treats icons clearly more
            // transparent than that as already shaped.
            mTransparentPercentThreshold = UIBitmapUtils.getBitmapInvisibleAreaPrecent(bmp, 0.0f);
            recycle(bmp);
        }

        if (XBitmapUtils.isBitmapAvailable(mIconMask)) {
            mMaskW = mIconMask.getWidth();
            mMaskH = mIconMask.getHeight();
        }
        hasCalendarWinkSupport = checkHasCalendarWinkSupport();
        checkHasClockWinkSupport();

        // Only the width of "online_theme_bg" is kept. getResourceIconBackSize decodes and
        // releases its own copy, leaving mIconBackboard untouched.
        mIconBackSize = getResourceIconBackSize();

        initAutoWpInfo(mContext);

        initCellsForTranCalendar(mContext);

        mRedrawBg = initRedrawThemeBg();

        mAutoAddTop = initAutoAddThemeTop();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWpList != null) {
            mWpList.clear();
            mWpList = null;
        }

        mWpInterval = 0;
        mWpNumber = 0;
        mIsNightWpSupport = false;
        mIsAmPmWpSupport = false;
        hasDigitalClockWinkSupport = false;
    }

    /**
     * Returns defaultValue when plugin info is missing, when the bool is not defined in the theme,
     * or when the lookup throws.
     */
    private boolean getThemeSwitchConfig(String name, boolean defaultValue) {
        try {
            if (mXThemePluginInfo != null && mXThemePluginInfo.packageName != null) {
                int id = getResources().getIdentifier(name, "bool", mXThemePluginInfo.packageName);
                if (id != 0) {
                    return getResources().getBoolean(id);
                }
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getThemeSwitchConfig: error = " + e);
        }
        return defaultValue;
    }

    /**
     * Returns null for an absent color, so callers can fall back without reserving any ARGB value
     * as a marker.
     */
    private Integer getColorByName(String name) {
        Integer val = null;
        try {
            if (mXThemePluginInfo != null && mXThemePluginInfo.packageName != null) {
                int id = getResources().getIdentifier(name, "color", mXThemePluginInfo.packageName);
                if (id == 0) {
                    ThemeLog.d(TAG, "getColorByName: id == 0");
                    return null;
                }

                val = getResources().getColor(id);
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getColorByName e = " + e);
        }
        return val;
    }

    /**
     * Returns -1 for an absent dimen. Callers test for a positive value before using the result.
     */
    private int getDimenByName(String name) {
        int val = -1;
        try {
            if (mXThemePluginInfo != null && mXThemePluginInfo.packageName != null) {
                int id = getResources().getIdentifier(name, "dimen", mXThemePluginInfo.packageName);
                if (id == 0) {
                    ThemeLog.d(TAG, "getDimenByName: id == 0");
                    return -1;
                }
                val = getResources().getDimensionPixelSize(id);
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getDimenByName: e = " + e);
        }
        return val;
    }

    private String getStringByName(String name) {
        String val = null;
        try {
            if (mXThemePluginInfo == null || mXThemePluginInfo.packageName == null) {
                return null;
            }

            int id = getResources().getIdentifier(name, "string", mXThemePluginInfo.packageName);
            if (id == 0) {
                ThemeLog.d(TAG, "getStringByName: id == 0");
                return null;
            }
            val = getResources().getString(id);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getStringByName: e = " + e);
        }
        return val;
    }

    /**
     * Loads from the theme package's assets. Typeface.createFromAsset throws when the asset cannot
     * be loaded; the exception is caught here and null is returned.
     */
    private Typeface getTypefaceByPath(String path) {
        Typeface typeface = null;
        try {
            if (mXThemePluginInfo == null || mXThemePluginInfo.packageName == null) {
                return null;
            }

            typeface = Typeface.createFromAsset(getResources().getAssets(), path);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getTypefaceByPath error = " + e + " >> path = " + path);
        }
        return typeface;
    }

    /**
     * Decodes "online_theme_bg" just to read its width, then releases it. Returns 0 when the
     * drawable or plugin info is missing.
     */
    private int getResourceIconBackSize() {
        Bitmap bmp = null;
        int iconBackSize = 0;
        if (mXThemePluginInfo != null && mXThemePluginInfo.packageName != null) {
            int id = getResources().getIdentifier("online_theme_bg", "drawable", mXThemePluginInfo.packageName);
            if (id == 0) {
                return 0;
            }
            bmp = BitmapFactory.decodeResource(getResources(), id);
            iconBackSize = (bmp != null ? bmp.getWidth() : 0);
        }

        XBitmapUtils.recycleBitmap(bmp);

        return iconBackSize;
    }

    private Bitmap getWallpaperByName(String name) {

        Bitmap bitmap = null;
        try {
            if (mXThemePluginInfo == null || mXThemePluginInfo.packageName == null || TextUtils.isEmpty(name)) {
                return null;
            }
            int id = 0;

            // prefer the country specific wallpaper of a system theme
            if (UiEngineUtilities.isSystemTheme(mXThemePluginInfo.themeFilePath)
                    && !TextUtils.isEmpty(UiEngineConstants.COUNTRY_CODE)) {
                String countryName = name + "_" + UiEngineConstants.COUNTRY_CODE.toLowerCase();
                id = getResources().getIdentifier(countryName, "drawable", mXThemePluginInfo.packageName);
            }

            if (id == 0) {
                id = getResources().getIdentifier(name, "drawable", mXThemePluginInfo.packageName);
            }
            if (id == 0) {
                ThemeLog.e(TAG, "error: can not get the icon's res id,iconName is ==" + name);
                return null;
            }
            bitmap = XBitmapUtils.getOriginalImage(getResources(), id);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getWallpaperByName: e = " + e);
        }
        return bitmap;
    }

    /**
     * mWpNumber is not reset here, so rotation continues from its current index.
     */
    private void initAutoWpInfo(Context context) {
        if (getResources() == null) {
            ThemeLog.e(TAG, "initAutoWpInfo getResources() is null");
            return;
        }
        int wpListId = getResources().getIdentifier("auto_wp_list", "array", mXThemePluginInfo.packageName);
        if (wpListId != 0) {
            String[] list = getResources().getStringArray(wpListId);
            mWpList = new ArrayList<>(Arrays.asList(list));
        }

        int wpGapId = getResources().getIdentifier("auto_wp_gap", "integer", mXThemePluginInfo.packageName);
        if (wpGapId != 0) {
            mWpInterval = getResources().getInteger(wpGapId);
        }

        // Night and AM/PM wallpapers are probed only when rotation is unsupported, so a theme with
        // rotation never reports night or AM/PM support.
        boolean isDateChange = isAutoWpSupport(context);
        if (!isDateChange) {
            checkNightWpSupport();
        }
    }

    /**
     * Each wallpaper is decoded only to prove it exists, then released. AM/PM support needs both
     * "night_wallpaper" and "pm_wallpaper"; "pm_wallpaper" alone enables neither flag.
     */
    private void checkNightWpSupport() {
        Bitmap night = getWallpaperByName("night_wallpaper");
        if (XBitmapUtils.isBitmapAvailable(night)) {
            XBitmapUtils.recycleBitmap(night);
            mIsNightWpSupport = true;
        }

        Bitmap ampm = getWallpaperByName("pm_wallpaper");
        if (XBitmapUtils.isBitmapAvailable(ampm)) {
            XBitmapUtils.recycleBitmap(ampm);
            if (mIsNightWpSupport) {
                mIsAmPmWpSupport = true;
            }
        }
    }

    private boolean getCalendarGradationSupport() {
        return getThemeSwitchConfig("transsion_calendar_gradation", false);
    }

    private boolean getCalendarWeekSupport() {
        // Week text defaults to the product setting when the theme does not define
        // "transsion_calendar_week".
        return getThemeSwitchConfig("transsion_calendar_week", ProductConfig.isSupportCalendarWeek());
    }

    private boolean getShortWeekSupport() {
        return getThemeSwitchConfig("transsion_calendar_short_week", false);
    }

    /**
     * Uses the theme dimen when it is positive, then the app's default dimen, then 1 px when there
     * is no context.
     */
    private int getCalendarDateFontSize() {
        int dateFontSize = getDimenByName("tran_calendar_date_size");
        if (dateFontSize > 0) {
            return dateFontSize;
        }
        if (mContext != null) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tran_calendar_date_size);
        }
        ThemeLog.e(TAG, "getCalendarDateFontSize: mContext is null");
        return 1;
    }

    private int getCalendarWeekFontSize() {
        int weekFontSize = getDimenByName("tran_calendar_week_size");
        if (weekFontSize > 0) {
            return weekFontSize;
        }
        if (mContext != null) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tran_calendar_week_size);
        }
        ThemeLog.e(TAG, "getCalendarWeekFontSize: mContext is null");
        return 1;
    }

    /**
     * A family name wins. Otherwise the font comes from a theme asset path, and then from the
     * app's bundled date font. The result can be null only when both theme sources fail and there
     * is no context.
     */
    private Typeface getCalendarDateFontTypeFace() {
        String familyStr = getStringByName("tran_calendar_date_font_family");
        if (!TextUtils.isEmpty(familyStr)) {
            return Typeface.create(familyStr, Typeface.NORMAL);
        } else {
            String typefaceStr = getStringByName("tran_calendar_date_typeface");
            Typeface font = null;
            if (!TextUtils.isEmpty(typefaceStr)) {
                font = getTypefaceByPath(typefaceStr);
            }
            if (font == null && mContext != null) {
                return Typeface.createFromAsset(mContext.getAssets(), "font/tran_calendar_date.otf");
            }
            return font;
        }
    }

    /**
     * Same order as the date font, except that the final fallback is Typeface.SANS_SERIF, so the
     * result is never null.
     */
    private Typeface getCalendarWeekFontTypeFace() {
        String familyStr = getStringByName("tran_calendar_week_font_family");
        if (!TextUtils.isEmpty(familyStr)) {
            return Typeface.create(familyStr, Typeface.NORMAL);
        } else {
            String typefaceStr = getStringByName("tran_calendar_week_typeface");
            Typeface font = null;
            if (!TextUtils.isEmpty(typefaceStr)) {
                font = getTypefaceByPath(typefaceStr);
            }
            if (font == null) {
                return Typeface.SANS_SERIF;
            } else {
                return font;
            }
        }
    }

    /**
     * Returns -1 when the theme lacks the dimen, which makes getCalendarIconByDate compute the
     * baseline itself.
     */
    private int getCalendarDateY() {
        return getDimenByName("tran_calendar_date_y");
    }

    /**
     * Theme color first, then the app's default color, then black when there is no context.
     */
    private int getCalendarDateColor() {
        Integer dataColor = getColorByName("tran_calendar_date_color");
        if (dataColor != null) {
            return dataColor.intValue();
        }
        if (mContext != null) {
            ThemeLog.d(TAG, "getCalendarDateColor tran_calendar_date_color ");
            return mContext.getResources().getColor(R.color.tran_calendar_date_color, null);
        }
        ThemeLog.d(TAG, "getCalendarDateColor return Color.BLACK");
        return Color.BLACK;
    }

    private int getCalendarWeekColor() {
        Integer weekColor = getColorByName("tran_calendar_week_color");
        if (weekColor != null) {
            return weekColor.intValue();
        }
        if (mContext != null) {
            return mContext.getResources().getColor(R.color.tran_calendar_week_color, null);
        }
        return Color.WHITE;
    }

    private int getCalendarWeekY() {
        return getDimenByName("tran_calendar_week_y");
    }

    private int getGradationCalendarStartColor() {
        Integer color = getColorByName("tran_calendar_gradation_start_color");
        if (color != null) {
            return color.intValue();
        }
        if (mContext != null) {
            return mContext.getResources().getColor(R.color.tran_gradation_calendar_data_start_color, null);
        }
        return Color.WHITE;
    }

    private int getGradationCalendarEndColor() {
        Integer color = getColorByName("tran_calendar_gradation_end_color");
        if (color != null) {
            return color.intValue();
        }
        if (mContext != null) {
            return mContext.getResources().getColor(R.color.tran_gradation_calendar_data_end_color, null);
        }
        return Color.WHITE;
    }

    /**
     * Decodes a fresh bitmap on each call. getCalendarIconByDate releases it after drawing.
     */
    private Bitmap getTranCalendarBackGround() {
        Bitmap bg = null;
        try {
            if (mXThemePluginInfo == null || mXThemePluginInfo.packageName == null) {
                return null;
            }
            int id = getResources().getIdentifier("transsion_calendarbg", "drawable", mXThemePluginInfo.packageName);
            if (id == 0) {
                return null;
            }
            bg = BitmapFactory.decodeResource(getResources(), id);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getTranCalendarBackGround: e = " + e);
        }
        return bg;
    }

    /**
     * getDayOfWeek is used directly as an array index. The short form comes from the app's
     * "short_weekdays" array when short week names are on, with SHORT_WEEK_NAMES used if that
     * array is empty; otherwise WEEK_NAMES supplies the full name.
     */
    private String getWeekString() {
        int dayOfWeek = getDayOfWeek();
        String week;
        if (mShortWeekSupport && mContext != null) {
            String[] weeks = mContext.getResources().getStringArray(R.array.short_weekdays);
            week = weeks.length > 0 ? weeks[dayOfWeek] : SHORT_WEEK_NAMES[dayOfWeek];
        } else {
            week = WEEK_NAMES[dayOfWeek];
        }
        return week;
    }

    private void initCellsForTranCalendar(Context context) {

        mTranCalendarWeekSupport = getCalendarWeekSupport();
        mTranCalendarDateColor = getCalendarDateColor();
        mTranCalendarWeekColor = getCalendarWeekColor();
        mTranCalendarDateSize = getCalendarDateFontSize();
        mTranCalendarWeekSize = getCalendarWeekFontSize();
        mTranCalendarDateTf = getCalendarDateFontTypeFace();
        mTranCalendarWeekTf = getCalendarWeekFontTypeFace();
        // The text gap and top gap always come from the app's own resources, never from the theme.
        mTranCalendarTextGap = context.getResources().getDimensionPixelSize(R.dimen.tran_calendar_text_gap);
        mTranCalendarTopGap = context.getResources().getDimensionPixelSize(R.dimen.tran_calendar_top_gap);
        mTranCalendarDateY = getCalendarDateY();
        mTranCalendarWeekY = getCalendarWeekY();
        mShortWeekSupport = getShortWeekSupport();

        mGradationCalendarSupport = getCalendarGradationSupport();
        mTranGradationStartColor = getGradationCalendarStartColor();
        mTranGradationEndColor = getGradationCalendarEndColor();
    }

    private boolean initAutoAddThemeTop() {
        // Defaults to true, so themes must explicitly set "auto_add_theme_top" to false to turn
        // the top board off.
        return getThemeSwitchConfig("auto_add_theme_top", true);
    }

    private boolean initRedrawThemeBg() {
        return getThemeSwitchConfig("redraw_theme_bg", true);
    }

    /**
     * Every array entry must resolve to a drawable. An empty or missing array, a null entry, or an
     * exception gives false. The finally block recycles the array even when the loop returns
     * early.
     */
    private boolean isAnalogClockWinkSupport() {
        TypedArray array = getAnalogClockDrArray();
        boolean hasAnalogClockRes = false;
        if (array == null) {
            ThemeLog.e(TAG, "isAnalogClockWinkSupport: clockArray is null");
        } else {
            if (array.length() == 0) {
                array.recycle();
                ThemeLog.e(TAG, "isAnalogClockWinkSupport: length is 0");
            } else {
                try {
                    for (int i = 0; i < array.length(); i++) {
                        if (array.getDrawable(i) == null) {
                            ThemeLog.e(TAG, "isAnalogClockWinkSupport: getDrawable is null");
                            return false;
                        }
                    }
                    hasAnalogClockRes = true;
                } catch (Exception e) {
                    ThemeLog.e(TAG, "isAnalogClockWinkSupport: e = " + e);
                } finally {
                    array.recycle();
                }
            }
        }
        return hasAnalogClockRes;
    }
}
