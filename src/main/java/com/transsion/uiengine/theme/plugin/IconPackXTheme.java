/*
 * Supplies launcher icons from an icon pack. Construction runs onCreate, and
 * IconPackHelper.parseIconPack fills this object's maps and resource ids. getIcon and
 * getCalendarIcon look up pack icons by component, and return null if parsing failed.
 * getThirdAppIcon instead restyles a given bitmap: it centers the bitmap on the back layer, clips
 * the result with the mask, then overlays the upon layer. The three layer bitmaps are decoded on
 * first use, capped at 192 pixels wide, and cached in fields until onDestroy clears them.
 */
package com.transsion.uiengine.theme.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.SparseIntArray;

import com.transsion.uiengine.graphics.UIBitmapUtils;
import com.transsion.uiengine.theme.SystemThemeManager;
import com.transsion.uiengine.theme.plugin.base.AbsXTheme;
import com.transsion.uiengine.theme.plugin.bean.LauncherIcon;
import com.transsion.uiengine.theme.utils.ThemeLog;
import com.transsion.uiengine.theme.utils.UiEngineUtilities;
import com.transsion.uiengine.theme.utils.XBitmapUtils;

import java.util.Map;

public class IconPackXTheme extends AbsXTheme {
    private static final String TAG = "IconPackXTheme";
    /**
     * Width limit in decodeMaxIcon; a wider layer is rescaled to exactly this size in both
     * dimensions.
     */
    private static final int MAX_ICON_SIZE = 192;

    private Bitmap iconMask;
    private Bitmap iconBack;
    private Bitmap iconUpon;

    private int mIconBackSize;
    /**
     * Set only by onCreate; while false, the icon lookups return null without touching the maps.
     */
    private boolean mValide = false;

    Resources mResources;
    Map<ComponentName, Integer> iconPacks; // 普通图标映射资源id
    /**
     * Fraction of the back layer's size that the app icon fills in getThirdAppIcon; 1.0 covers the
     * whole back.
     */
    float iconScale = 1.0f;
    /**
     * A value of 0 means the pack has no such layer, so the lazy getters below never decode it.
     */
    int iconBackResId;
    int iconUponResId;
    int iconMaskResId;
    /**
     * Each array maps day-of-month minus one, 0 to 30, to a drawable resource id.
     */
    Map<ComponentName, SparseIntArray> calendarPacks;
    private ComponentName defaultCalendarComponent = ComponentName.unflattenFromString("com.android.calendar/com.android.calendar.AllInOneActivity");

    public IconPackXTheme(Context context, XThemePluginInfo info, LauncherIcon icon) {
        super(context, info, icon);
        // The fields are populated here, so lookups work right after construction only if parsing
        // succeeds.
        onCreate();
    }

    // Draws src full size, then top scaled by the given factor into its center.
    private static Bitmap centerBlend(Bitmap top, Bitmap src, float scale) {
        int width = src.getWidth();
        int height = src.getHeight();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, paint);

        Rect srcRect = new Rect(0, 0, top.getWidth(), top.getHeight());
        // For example, with a 192x192 src and scale 0.75, top is stretched into 144x144 at offset
        // 24,24; the result always has src's size.
        int scaledWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);
        int left = (width - scaledWidth) / 2;
        int dstTop = (height - scaledHeight) / 2;
        Rect dstRect = new Rect(left, dstTop, left + scaledWidth, dstTop + scaledHeight);

        canvas.drawBitmap(top, srcRect, dstRect, paint);
        // Detaches the result from the canvas before returning it.
        canvas.setBitmap(null);
        return result;
    }

    /**
     * Passes null through, and checks only width; for example, a 256-pixel-wide layer becomes
     * 192x192 and the full-size decode is recycled so only the scaled copy is kept.
     */
    private Bitmap decodeMaxIcon(int resId) {
        Bitmap bm = decodeBitmap(resId);
        if (bm != null && bm.getWidth() > MAX_ICON_SIZE) {
            Bitmap sbm = XBitmapUtils.scaleBitmap(bm, MAX_ICON_SIZE, MAX_ICON_SIZE);
            bm.recycle();
            bm = sbm;
        }
        return bm;
    }

    /**
     * Decodes the back layer only to read its width, then frees it; gives 0 when resources or the
     * back id are missing.
     */
    private int getResourceIconBackSize() {
        int width = 0;
        if (mResources != null && iconBackResId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(mResources, iconBackResId);
            if (bitmap != null) {
                width = bitmap.getWidth();
            }
            XBitmapUtils.recycleBitmap(bitmap);
        }
        return width;
    }

    /**
     * The output takes the smaller width and height of the two inputs, and both are stretched onto
     * it. For example, a 192 icon with a 160 mask yields 160x160. DST_IN keeps the icon's pixels
     * only where the mask is opaque, scaled by the mask's alpha.
     */
    private static Bitmap maskBitmap(Bitmap bitmap, Bitmap mask) {
        int width = Math.min(bitmap.getWidth(), mask.getWidth());
        int height = Math.min(bitmap.getHeight(), mask.getHeight());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect dst = new Rect(0, 0, width, height);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, dst, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        src.set(0, 0, mask.getWidth(), mask.getHeight());
        canvas.drawBitmap(mask, src, dst, paint);
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public int getType() {
        return XThemeType.XTHEME_TYPE_ICON_PACK;
    }

    @Override
    public Drawable getAdaptiveIcon(ComponentName name) {
        return null;
    }


    @Override
    public boolean onCreate() {
        // Passes this so the helper can fill the package-private maps, scale and resource ids.
        mValide = IconPackHelper.parseIconPack(mContext, mXThemePluginInfo.packageName,this);
        if (!mValide) {
            ThemeLog.e(TAG, "onCreate parseIconPack error");
            return false;
        }
        mIconBackSize = getResourceIconBackSize();
        ThemeLog.d(TAG, "onCreate iconScale=" + iconScale + "\niconBackResId=" + iconBackResId
                + ", iconUponResId=\n" + iconUponResId + ", iconMaskResId=" + iconMaskResId);
        return true;
    }

    /**
     * Any decoding exception is logged and turned into a null result.
     */
    public Bitmap decodeBitmap(int resId) {
        Bitmap result = null;
        try {
            result = XBitmapUtils.getOriginalImage(mResources, resId);
        } catch (Exception e) {
            ThemeLog.e(TAG, "decodeBitmap: e = " + e);
        }
        return result;
    }

    @Override
    public Bitmap getIcon(ComponentName name) {
        if (!mValide) {
            return null;
        }
        // A component absent from the map and one mapped to 0 both yield null.
        Integer id = iconPacks.get(name);
        if (id != null) {
            if (id == 0)
                return null;
            return XBitmapUtils.getOriginalImage(mResources, id);
        }
        return null;
    }


    @Override
    public Drawable getIconDrawableByName(ComponentName componentName, String name) {
        return null;
    }

    @Override
    public Bitmap getIconByName(ComponentName componentName, String name) {
        return null;
    }

    public Bitmap getIconBack() {
        // Decoded on first call and again whenever the cached bitmap fails isBitmapAvailable.
        if (!isBitmapAvailable(iconBack) && iconBackResId != 0) {
            iconBack = decodeMaxIcon(iconBackResId);
        }
        return iconBack;
    }

    public Bitmap getIconMask() {
        if (!isBitmapAvailable(iconMask) && iconMaskResId != 0) {
            iconMask = decodeMaxIcon(iconMaskResId);
        }
        return iconMask;
    }

    public Bitmap getIconUpon() {
        if (!isBitmapAvailable(iconUpon) && iconUponResId != 0) {
            iconUpon = decodeMaxIcon(iconUponResId);
        }
        return iconUpon;
    }

    @Override
    public Bitmap getCalendarIcon(ComponentName name) {
        if (!mValide) {
            return null;
        }
        SparseIntArray array = calendarPacks.get(name);
        if (array == null) {
            return null;
        }
        // Day 1 reads index 0; a day with no entry gives 0 from SparseIntArray, and so null.
        int day = getDayOfMonth();
        int resId = array.get(day - 1);
        if (resId == 0) {
            return null;
        }
        return XBitmapUtils.getOriginalImage(mResources, resId);
    }

    @Override
    public Bitmap getCalendarIconByDate() {
        return getCalendarIcon(defaultCalendarComponent);
    }

    @Override
    public boolean isFreezerTopShow(Context context) {
        return false;
    }

    @Override
    public Bitmap getBigFolderMask(Bitmap icon, boolean needBlend) {
        // An unusable input gives null here rather than the icon itself.
        if (!XBitmapUtils.isBitmapAvailable(icon))
            return null;
        Bitmap backBitmap = getIconBack();
        Bitmap maskBitmap = getIconMask();
        Bitmap maskSrc = null;
        // The back layer is preferred over the mask as the shape source; copies are taken so the
        // recycle below never frees the cached layers.
        if (XBitmapUtils.isBitmapAvailable(backBitmap)) {
            maskSrc = UIBitmapUtils.copyBitmap(backBitmap);
        } else if (XBitmapUtils.isBitmapAvailable(maskBitmap)) {
            maskSrc = UIBitmapUtils.copyBitmap(maskBitmap);
        }
        Bitmap resultBitmap = null;
        Bitmap scaledSrc = null;
        if (XBitmapUtils.isBitmapAvailable(maskSrc)) {
            // The icon is copied before scaling, so the caller's bitmap is left intact.
            scaledSrc = XBitmapUtils.scaleBitmap(UIBitmapUtils.copyBitmap(icon), maskSrc.getWidth(), maskSrc.getHeight());
            resultBitmap = UIBitmapUtils.getMaskedIcon(maskSrc, new BitmapDrawable(SystemThemeManager.getInstance().getsContext().getResources(), scaledSrc), false, 1.0f,
                    1.0f, scaledSrc.getWidth(), scaledSrc.getHeight(), maskSrc.getWidth(), maskSrc.getHeight());
        }
        if (XBitmapUtils.isBitmapAvailable(resultBitmap)) {
            // The back is blended on top only when requested and available; otherwise the masked
            // result is copied.
            if (needBlend && XBitmapUtils.isBitmapAvailable(backBitmap)) {
                resultBitmap = UIBitmapUtils.CenterBlend(resultBitmap, backBitmap);
            } else {
                resultBitmap = UIBitmapUtils.copyBitmap(resultBitmap);
            }
        }
        recycle(maskSrc, scaledSrc);
        // Without a back or mask layer, the caller's icon is returned unchanged.
        return resultBitmap != null ? resultBitmap : icon;
    }

    @Override
    public Bitmap getThirdAppIcon(Bitmap icon, ComponentName componentName, boolean isPreload, UserHandle user) {
        Bitmap mask = getIconMask();
        // With no mask, or for a whitelisted app, the icon is returned untouched even if back or
        // upon layers exist.
        if (mask == null || UiEngineUtilities.isWhiteListApp(componentName)) {
            return icon;
        }
        Bitmap back = getIconBack();
        Bitmap upon = getIconUpon();
        float scale = iconScale;
        Bitmap res = null;

        Bitmap bitmap = icon;
        // Past this point the input icon is always recycled, directly here or as bitmap below, so
        // callers must not reuse it.
        if (back != null) {
            bitmap = centerBlend(icon, back, scale);
            icon.recycle();
        }
        res = maskBitmap(bitmap, mask);
        bitmap.recycle();
        // The upon layer is stretched over the whole masked result at full scale.
        if (upon != null) {
            Bitmap temp = centerBlend(upon, res, 1.0f);
            res.recycle();
            res = temp;
        }
        return res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the caches means a later getter call decodes again as long as the resource ids
        // are still set.
        iconBack = null;
        iconMask = null;
        iconUpon = null;
        ThemeLog.d(TAG, "onDestroy: -----------");
    }
}
