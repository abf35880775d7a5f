/*
 * Supplies launcher theme images (app icons, folder, calendar, freezer, cleaner widget and
 * wallpaper) by reading named image entries from a theme zip file. The constructor runs onCreate,
 * which builds the ZipXThemeIconMatch name matcher, caches the zip's image-name list and loads the
 * mask, back board and top board bitmaps that later icon compositing relies on. Icon requests map
 * a ComponentName to an image name through the matcher, and getIconByName then reads that entry
 * from the zip. getThirdAppIcon reshapes an app's own bitmap with the cached mask and boards under
 * a lock on this object. getFreezerIcon sets mIsFreezerTopShow, and isFreezerTopShow reports the
 * value left by the most recent call.
 */
package com.transsion.uiengine.theme.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;

import com.transsion.uiengine.graphics.UIBitmapUtils;
import com.transsion.uiengine.theme.SystemThemeManager;
import com.transsion.uiengine.theme.plugin.base.AbsXTheme;
import com.transsion.uiengine.theme.plugin.bean.LauncherIcon;
import com.transsion.uiengine.theme.utils.ThemeLog;
import com.transsion.uiengine.theme.utils.UiEngineFileUtil;
import com.transsion.uiengine.theme.utils.UiEngineUtilities;
import com.transsion.uiengine.theme.utils.XBitmapUtils;

import java.util.ArrayList;

public class ZipXTheme extends AbsXTheme {
    private static final String TAG = "ZipXTheme";
    public static final String ZIP_DEFAULT_PACKAGE = "com.xostheme.ziptheme";
    public static final String PREVIEW_IDLE_NAME = "preview_launcher_0";
    public static final String PREVIEW_LOCK_NAME = "preview_lockscreen_0";
    private static final String FREEZER_FOLDER_BG = "freezer_bg";           //冰箱背景
    private static final String FREEZER_SCREEN_BG = "freezer_screen_bg";     //冰箱界面背景
    private static final String ICON_MASK = "icon_mask";                    //遮罩图案
    private static final String ICON_BG = "icon_bg";                       //底板
    private static final String ICON_TOP = "icon_top";                       //顶板
    private static final String SMALL_FOLDER_BG_ICON_NAME = "folder_bg";      //小文件夹背景
    private ZipXThemeIconMatch mXThemeIconMatch;
    /**
     * Image names found in the zip; getIconByName rejects names missing from it only while it is
     * non-null, and updateThemeIconNames can extend it.
     */
    private ArrayList<String> mIconNames;
    private Bitmap mIconMask;
    private Bitmap mIconBackboard;
    private Bitmap mIconTopBoard;
    /**
     * Starts at 0.05 but onCreate replaces it with the invisible-area share of the trimmed mask,
     * so an app icon counts as "transparent" when it has more empty area than the mask.
     */
    private float mTransparentPercentThreshold = 0.05f;
    /**
     * Both mask sizes stay 0 unless onCreate finds a usable mask, and they are passed to
     * getMaskedIcon as the output size.
     */
    private int mMaskW; //遮罩的宽度
    private int mMaskH;  //遮罩的高度
    private static final float mEnlargeRatio = 1.0F;  //放大百分比
    private static final float mShrinkRatio = 0.8F;   //缩小百分比
    /**
     * Written by getFreezerIcon and read by isFreezerTopShow, so it reflects only the last freezer
     * icon request.
     */
    private boolean mIsFreezerTopShow = false;
    private boolean hasCalendarWinkSupport;

    /**
     * onCreate uses mContext and mXThemePluginInfo, so it must run after the base constructor has
     * returned.
     */
    public ZipXTheme(Context context, XThemePluginInfo xThemePluginInfo, LauncherIcon launcherIcon) {
        super(context, xThemePluginInfo, launcherIcon);
        onCreate();
    }

    private void initThemeIconNames() {
        mIconNames = UiEngineFileUtil.getThemeIconNamesFromZip(mXThemePluginInfo.themeFilePath);
    }

    public boolean checkHasCalendarWinkSupport(){
        return false;
    }

    @Override
    public Bitmap getIcon(ComponentName cn) {
        // The matcher falls back to a name derived from the class name, so an empty name here only
        // happens for a null or empty component.
        String iconName = mXThemeIconMatch.getMatchIconName(cn);
        if (!TextUtils.isEmpty(iconName)) {
            Bitmap icon =  getIconByName(cn, iconName);
            return icon;
        }
        return null;
    }

    @Override
    public Bitmap getIconByName(ComponentName cn, String iconName) {
        Bitmap bitmap = null;
        // When the name list is known, an absent name is refused without opening the zip; a null
        // list lets every name through to the zip read.
        if (mIconNames != null && !mIconNames.contains(iconName)) {
            return null;
        }
        try {
            // The theme app's own main activity first tries the online logo and falls through to
            // the zip entry only when that gives null.
            if (cn != null && cn.getClassName().equals("com.transsion.theme.common.XThemeMain")) {
                bitmap = getThemeOnlineLogo();
                if (bitmap != null) {
                    return bitmap;
                }
            }
            if(mXThemePluginInfo != null) {
                bitmap = UiEngineFileUtil.getThemeImageFromZip(mXThemePluginInfo.themeFilePath, iconName);
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getIconByName: e = " + e);
        }
        return bitmap;
    }

    @Override
    public Drawable getAdaptiveIcon(ComponentName cn) {
        return null;
    }

    @Override
    public Bitmap getBigFolderMask(Bitmap folderBitmap, boolean withBackboard) {
        if (!XBitmapUtils.isBitmapAvailable(folderBitmap)) {
            return null;
        }
        // 优先使用底板作为遮罩，没有底板时使用遮罩图案
        Bitmap maskBitmap = null;
        if (XBitmapUtils.isBitmapAvailable(mIconBackboard)) {
            maskBitmap = UIBitmapUtils.copyBitmap(mIconBackboard);
        } else if (XBitmapUtils.isBitmapAvailable(mIconMask)) {
            maskBitmap = UIBitmapUtils.copyBitmap(mIconMask);
        }
        Bitmap scaledBitmap = null;
        Bitmap result = null;
        // The folder image is scaled to exactly the mask's size, so getMaskedIcon runs at scale
        // 1.0 with matching source and target sizes.
        if (XBitmapUtils.isBitmapAvailable(maskBitmap)) {
            scaledBitmap = XBitmapUtils.scaleBitmap(UIBitmapUtils.copyBitmap(folderBitmap), maskBitmap.getWidth(),
                    maskBitmap.getHeight());
            result = UIBitmapUtils.getMaskedIcon(maskBitmap, new BitmapDrawable(getCurrentAppResource(), scaledBitmap),
                    false, 1.0F, 1.0F, scaledBitmap.getWidth(), scaledBitmap.getHeight(), maskBitmap.getWidth(),
                    maskBitmap.getHeight());
        }
        // With withBackboard set and a back board present, the masked folder is centred onto the
        // board; otherwise a copy of the masked result is kept.
        if (XBitmapUtils.isBitmapAvailable(result)) {
            if (withBackboard && XBitmapUtils.isBitmapAvailable(mIconBackboard)) {
                result = UIBitmapUtils.CenterBlend(result, mIconBackboard);
            } else {
                result = UIBitmapUtils.copyBitmap(result);
            }
        }
        // The mask copy and scaled folder are temporaries; the caller's folderBitmap is never
        // recycled here.
        recycle(maskBitmap, scaledBitmap);
        // Without a mask or back board, or when masking yields nothing, the unchanged input folder
        // bitmap is returned.
        return result != null ? result : folderBitmap;
    }

    @Override
    public Object getDynamicIconsAnim(Context context) {
        return super.getDynamicIconsAnim(context);
    }

    @Override
    public Drawable getIconDrawableByName(ComponentName cn, String activityName) {
        return null;
    }

    @Override
    public Bitmap getCalendarIconByDate() {
        // 优先获取完整的日历图标
        Bitmap calendarText = getIconByName(null, "Calendar");
        if (calendarText != null) {
            return calendarText;
        }

        Bitmap finalIcon = null;

        int texWidth = 0;
        int texHeight = 0;

        int date = getDayOfMonth();
        // Splits the day into tens and units digits, e.g. day 7 gives {0, 7} and loads calendar_0
        // and calendar_7, while day 23 loads calendar_2 and calendar_3.
        int[] num = new int[]{date / 10, date % 10};

        Bitmap background = getIconByName(null, "calendar_bg");
        Bitmap first = getIconByName(null, "calendar_" + num[0]);
        Bitmap second = getIconByName(null, "calendar_" + num[1]);
        // 合成条件：背景透明区域不超过一半，且每个数字宽度不超过背景宽度的一半
        if (background != null && first != null && second != null) {
            float ratio = UIBitmapUtils.getBitmapInvisibleAreaPrecent(background, 0.0F);
            ThemeLog.d(TAG, "getCalendarIconByDate bg invisible percentage = " + ratio);
            // On rejection all three loaded bitmaps are recycled and null is returned, so the
            // caller gets no icon at all.
            if (ratio > 0.5 || first.getWidth() > (background.getWidth() / 2)
                    || second.getWidth() > (background.getWidth() / 2)) {
                recycle(background, first, second);
                return null;
            }

            Bitmap finalBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(background, 0, 0, paint);

            texWidth = background.getWidth();
            texHeight = background.getHeight();

            // The subtraction and division are done in int before the float conversion, e.g. a
            // 100-wide background with 30-wide digits gives (100 - 60 - 4) / 2 = 18, so the digits
            // span 18 to 82 with a 4-pixel gap.
            float startX = (texWidth - first.getWidth() * 2 - 4) / 2;
            final float startY = (texHeight - first.getHeight()) / 2;

            canvas.drawBitmap(first, startX, startY, paint);
            // The second digit's x position comes from the first digit's width, so digits of
            // unequal width are not centred as a pair.
            canvas.drawBitmap(second, startX + first.getWidth() + 4, startY, paint);

            // Detaches the canvas from finalBitmap before the bitmap is handed out.
            canvas.setBitmap(null);
            finalIcon = finalBitmap;

            recycle(background, first, second);
        }
        // Null when the background or either digit image is missing from the zip.
        return finalIcon;
    }


    @Override
    public Bitmap getCalendarIcon(ComponentName cn) {

        String iconName = mXThemeIconMatch.getMatchIconName(cn);

        if (TextUtils.isEmpty(iconName)) {
            return null;
        }

        // Keeps the text before the first dot, so only a matched name such as "calendar" or
        // "calendar.png" qualifies; names like "calendar_bg" return null.
        String icPkg = iconName.split("\\.")[0];
        if (icPkg.equals("calendar") && !icPkg.contains("_")) {
            // A complete "calendar" image wins; only its absence leads to composing a date icon.
            Bitmap icon = getIconByName(cn, icPkg);
            if (icon == null) {
                return getCalendarIconByDate();
            }
            return icon;
        }

        return null;
    }

    @Override
    public Bitmap getFolderIcon(boolean isLarge) {
        return getIconByName(null,isLarge ? "large_folder_bg" : SMALL_FOLDER_BG_ICON_NAME);
    }

    @Override
    public Bitmap getThirdAppIcon(Bitmap b, ComponentName cn,boolean supportConsistentIcon, UserHandle user) {
        // The lock serialises use of the shared mask and board bitmaps across threads calling on
        // the same theme.
        synchronized (this)
        {
            if (b == null || b.isRecycled()) {
                ThemeLog.e(TAG, "getThirdAppIcon: originBitmap is null,return null");
                return null;
            }

            // Whitelisted apps keep their original bitmap, untouched and not copied.
            if (UiEngineUtilities.isWhiteListApp(cn)) {
                ThemeLog.d(TAG, "getThirdAppIcon: isWhiteListApp cn = " + cn);
                return b;
            }
            Bitmap originBitmap = UIBitmapUtils.copyBitmap(b);
            // Without a usable mask no reshaping is possible, so the input bitmap is returned as
            // is.
            if (!XBitmapUtils.isBitmapAvailable(mIconMask)) {
                return b;
            }

            Bitmap maskBack = UIBitmapUtils.copyBitmap(mIconMask);
            int iconDrawW = b.getWidth();
            int iconDrawH = b.getHeight();

            // Threshold 0 trims only fully transparent border pixels before the icon's empty area
            // is measured.
            Bitmap cutOffTransparentBitmap = UIBitmapUtils.getIconBitmapTransparentCutOff(originBitmap, 0);
            boolean isTransPozi = false;

            float scale = 1.0F;

            // Example: a mask with 20% invisible area and an icon with 30% gives scale 0.8 and
            // marks it transparent; an icon the utility calls transparent gets 0.6; any other icon
            // is trimmed again with threshold 120 and scaled by 0.8 without the flag.
            if (UIBitmapUtils.getBitmapInvisibleAreaPrecent(cutOffTransparentBitmap, 0.0F) > mTransparentPercentThreshold) {
                scale = mShrinkRatio;
                isTransPozi = true;
            } else if (UIBitmapUtils.isTransparentBitmap(cutOffTransparentBitmap)) {
                scale = 0.6F;
                isTransPozi = true;
            } else {
                Bitmap cutOffBitmap = UIBitmapUtils.getIconBitmapTransparentCutOff(cutOffTransparentBitmap, 120);
                cutOffTransparentBitmap = cutOffBitmap;
                scale = mShrinkRatio;
            }
            // With the system consistency flag on, the caller's opt-in and a flagged icon, the
            // icon gets a background from addIconBackground instead of the mask treatment.
            if (SystemThemeManager.TRAN_ICON_CONSISTENT_SUPPORT && supportConsistentIcon && isTransPozi) {
                recycle(cutOffTransparentBitmap,null);
                return addIconBackground(mContext, b, user);
            } else {
                Bitmap newIcon = null;
                Bitmap rotateBitmat = null;
                Bitmap topIcon = null;
                // Masks the trimmed icon at the chosen scale onto an image of the mask's recorded
                // size.
                Bitmap constrainInfoIcon = UIBitmapUtils.getMaskedIcon(maskBack, new BitmapDrawable(getResources(),cutOffTransparentBitmap), isTransPozi, scale, 1.0F, iconDrawW, iconDrawH, this.mMaskW, this.mMaskH);

                // Blends the masked icon onto a copy of the back board, then the top board over
                // that result; tmpIcon can be recycled because newIcon is always a fresh bitmap
                // from the blend or the copy.
                if (XBitmapUtils.isBitmapAvailable(mIconBackboard)) {
                    rotateBitmat = UIBitmapUtils.copyBitmap(mIconBackboard);
                    newIcon = UIBitmapUtils.CenterBlend(constrainInfoIcon, rotateBitmat);
                    Bitmap tmpIcon = newIcon;
                    if (XBitmapUtils.isBitmapAvailable(mIconTopBoard)) {
                        topIcon = UIBitmapUtils.copyBitmap(mIconTopBoard);
                        newIcon = UIBitmapUtils.CenterBlend(topIcon, newIcon);
                    } else {
                        newIcon = UIBitmapUtils.copyBitmap(newIcon);
                    }
                    recycle(tmpIcon);
                }

                recycle(cutOffTransparentBitmap,constrainInfoIcon,maskBack,rotateBitmat,topIcon);

                // Without a back board newIcon stays null, so the masked icon is discarded and the
                // original bitmap is returned.
                if (newIcon == null)
                    return b;
                else
                {
                    return newIcon;
                }
            }
        }
    }

    @Override
    public int getType() {
        return XThemeType.XTHEME_TYPE_ZIP;
    }

    public String getMatchIconNameInDefault(ComponentName cn) {
        // Uses only the bundled package map, ignoring the zip's own configuration.
        return mXThemeIconMatch.getMatchIconNameInDefault(cn);
    }

    @Override
    public Bitmap getFreezerIcon(Bitmap ori) {
        // Cleared at the start so it stays false when a full freezer_bg image exists or no folder
        // image can be used.
        mIsFreezerTopShow = false;
        Bitmap largeIcon = getIconByName(null, FREEZER_FOLDER_BG);
        if (largeIcon != null) {
            return largeIcon;
        }
        if (ori == null) {
            return null;
        }
        // Composes the icon by sizing the trimmed original to the folder's visible content, e.g.
        // folder 120x120 with 100x100 content and a trimmed 80x90 icon gives a 100x100 icon
        // centred on a blank 120x120 bitmap.
        Bitmap folder = getIconByName(null, SMALL_FOLDER_BG_ICON_NAME);
        if (folder != null) {
            ThemeLog.d(TAG, "getFreezerIcon: folderIcon size is " + folder.getWidth() + "," + folder.getHeight());
            int folderWidth = folder.getWidth();
            int folderHeight = folder.getHeight();
            Bitmap folderIconBitmap = UIBitmapUtils.getIconBitmapTransparentCutOff(folder);
            int width = folderIconBitmap.getWidth();
            int height = folderIconBitmap.getHeight();
            // Only the sizes of the folder images are needed, so both are recycled before
            // composing.
            if (!folderIconBitmap.isRecycled()) {
                folderIconBitmap.recycle();
            }
            if (!folder.isRecycled()) {
                folder.recycle();
            }
            ThemeLog.d(TAG, "getFreezerIcon: oriWidth is " + ori.getWidth() + ",oriHeight is " + ori.getHeight());
            Bitmap cutOri = UIBitmapUtils.getIconBitmapTransparentCutOff(ori);
            int iWidth = cutOri.getWidth();
            int iHeight = cutOri.getHeight();
            ThemeLog.d(TAG, "getFreezerIcon: after cut freezerWidth is " + iWidth
                    + ",freezerHeight is " + iHeight
                    + ", widthScale is " + width * 1.0f / iWidth
                    + ", heightScale is " + height * 1.0f / iHeight);
            Bitmap scaleFreezerBitmap = Bitmap.createScaledBitmap(cutOri, width, height, true);
            Bitmap icon = Bitmap.createBitmap(folderWidth, folderHeight, Bitmap.Config.ARGB_8888);
            Bitmap temp = UIBitmapUtils.CenterBlend(scaleFreezerBitmap, icon);
            Bitmap res = UIBitmapUtils.copyBitmap(temp);
            recycle(scaleFreezerBitmap, icon, temp);
            // The trim can return the input itself, so it is recycled only when it is a separate
            // bitmap, leaving the caller's ori intact.
            if (cutOri != ori) {
                recycle(cutOri);
            }
            mIsFreezerTopShow = true;
            return res;
        }
        return null;
    }

    @Override
    public Object getFreezerAnim(boolean isBigFolder, Context context) {
        return super.getFreezerAnim(isBigFolder, context);
    }

    @Override
    public Bitmap getFreezerBg(Context context) {
        Bitmap iconByName = getIconByName(null, FREEZER_SCREEN_BG);
        // Falls back to the base class background when the zip has no freezer screen image.
        return iconByName == null ? super.getFreezerBg(context) : iconByName;
    }

    @Override
    public boolean isFreezerTopShow(Context context) {
        return mIsFreezerTopShow;
    }

    @Override
    public String getLockWallpaperName() {
        return "lockscreen_wallpaper";
    }

    @Override
    public String getIdleWallpaperName(int screenSize) {
        return "wallpaper";
    }

    @Override
    public boolean onCreate() {
        // Order matters: the matcher and name list must exist before the getIconByName calls
        // below, which filter on mIconNames.
        mXThemeIconMatch = new ZipXThemeIconMatch(mContext,mXThemePluginInfo.themeFilePath);
        initThemeIconNames();
        mIconMask = getIconByName(null, ICON_MASK);
        mIconBackboard = getIconByName(null, ICON_BG);
        mIconTopBoard = getIconByName(null, ICON_TOP);
        // The mask's own share of invisible area, measured after trimming its transparent border,
        // becomes the threshold getThirdAppIcon compares icons against.
        if (XBitmapUtils.isBitmapAvailable(mIconMask)) {
            Bitmap originBitmap = UIBitmapUtils.copyBitmap(mIconMask);
            Bitmap cutOffTransparentBitmap = UIBitmapUtils.getIconBitmapTransparentCutOff(originBitmap, 0);
            mTransparentPercentThreshold = UIBitmapUtils.getBitmapInvisibleAreaPrecent(cutOffTransparentBitmap, 0.0F);
            if (cutOffTransparentBitmap != null) {
                cutOffTransparentBitmap.recycle();
            }
        }
        if (XBitmapUtils.isBitmapAvailable(mIconMask)) {
            mMaskW = mIconMask.getWidth();
            mMaskH = mIconMask.getHeight();
        }

        // The check always answers false here, so the stored flag is false unless a subclass
        // overrides it.
        this.hasCalendarWinkSupport = checkHasCalendarWinkSupport();

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared name list; the cached mask and board bitmaps are left as they are.
        if (mIconNames != null) {
            mIconNames.clear();
        }
        ThemeLog.d(TAG, "onDestroy: ----------");
    }

    @Override
    public Bitmap getLauncherGuidePreview() {
        return getIconByName(null, "launcher_guide_preview");
    }

    @Override
    public Bitmap getCleanerWidgetBg() {
        return getIconByName(null, "cleaner_widget_bg");
    }

    @Override
    public Bitmap getCleanerWidgetPreview() {
        return getIconByName(null, "cleaner_widget_preview_icon");
    }

    @Override
    public Bitmap getCleanerWidgetInternalIcon() {
        Bitmap internalIcon = getIconByName(null, "cleaner_widget_internal_icon");
        if (XBitmapUtils.isBitmapAvailable(internalIcon)) {
            float ratio = UIBitmapUtils.getBitmapInvisibleAreaPrecent(internalIcon);
            // An icon more than 95% invisible is returned untrimmed; otherwise a trimmed bitmap is
            // returned and the loaded one recycled.
            if (ratio > 0.95F) {
                return internalIcon;
            }
            Bitmap result = UIBitmapUtils.getIconBitmapTransparentCutOff(internalIcon,0);
            XBitmapUtils.recycleBitmap(internalIcon);
            return result;
        }

        return null;
    }

    @Override
    public Bitmap getWallPaper(Context context) {
        Bitmap bitmap = getIconByName(null, "wallpaper");
        // Uses the zip's "wallpaper" entry and falls back to the base class wallpaper when it is
        // absent.
        return bitmap == null ? super.getWallPaper(context) : bitmap;
    }

    @Override
    public boolean hasCalendarWinkSupport(Context ctx){
        return this.hasCalendarWinkSupport;
    }

    /**
     * Adds a name so getIconByName stops refusing it; duplicates and empty names are ignored, and
     * a null list already lets every name through.
     */
    public void updateThemeIconNames(String item){
        if(mIconNames == null){
            return;
        }

        if(!TextUtils.isEmpty(item) && !mIconNames.contains(item)){
            mIconNames.add(item);
        }
    }
}
