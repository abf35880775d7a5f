package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * 图片裁剪工具类
 *
 */
public abstract class BitmapUtils {

    /**
     * 将图片缩放后靠边裁剪（缩略图靠右，否则靠左），竖直方向居中
     *
     * @param bitmap 原始位图
     */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int targetWidth, int targetHeight, boolean isThumb) {
        return cropBitmap(bitmap, targetWidth, targetHeight, true, isThumb);
    }

    /**
     * 将图片缩放到铺满目标尺寸后进行裁剪，竖直方向居中
     *
     * @param bitmap       原图
     * @param targetWidth  目标宽
     * @param targetHeight 目标高
     * @param alignToEdge  水平方向是否靠边裁剪（否则水平居中）
     * @param isThumb      靠边裁剪时是否靠右
     * @return 裁剪后的bitmap
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int targetWidth, int targetHeight, boolean alignToEdge, boolean isThumb) {
        // 原图
        Bitmap srcBitmap = bitmap;
        // source不能为null或者不能已经被recycle()，否则不能正确执行；
        if (hasRecycledOrNull(bitmap)) {
            return null;
        }
        // 原图的宽和高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int scaledWidth;
        int scaledHeight;

        // 宽方向缩放比例
        float scaleWidth = targetWidth / (float) width;
        // 高方向缩放比例
        float scaleHeight = targetHeight / (float) height;

        // Example: 2000x1000 into 500x500 gives scales 0.25 and 0.5, so the bitmap is scaled to
        // 1000x500. Then x is 250 when centered, 500 when right-aligned, or 0 when left-aligned,
        // and y is 0.
        if (scaleWidth >= scaleHeight) {
            // 宽方向缩放比例不小于高方向，则以目标的宽为准，对应的高度需要等比例缩放
            scaledWidth = targetWidth;
            scaledHeight = (height * targetWidth) / width;
        } else {
            // 高方向缩放比例更大，则以目标的高为准，对应的宽度需要等比例缩放
            scaledHeight = targetHeight;
            scaledWidth = (width * targetHeight) / height;
        }

        // 创建缩放后的bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        int x = 0;
        int y = 0;
        if (targetWidth > scaledWidth) {
            // 目标宽度大于缩放后的宽度，直接使用缩放后的宽度
            targetWidth = scaledWidth;
        } else {
            if (!alignToEdge) {
                // 从缩放后的宽度中居中裁剪所需的宽度
                x = (scaledWidth - targetWidth) / 2;
            } else {
                if (isThumb) {
                    // 靠右裁剪
                    x = scaledWidth - targetWidth;
                } else {
                    // 靠左裁剪
                    x = 0;
                }
            }
        }
        if (targetHeight > scaledHeight) {
            // 目标高度大于缩放后的高度，直接使用缩放后的高度
            targetHeight = scaledHeight;
        } else {// 从缩放后的高度中裁剪所需的高度
            y = (scaledHeight - targetHeight) / 2;
        }
        // 根据策略，进行裁剪
        Bitmap result = Bitmap.createBitmap(scaledBitmap, x, y, targetWidth, targetHeight);
        // createBitmap may return scaledBitmap itself when the crop covers it whole, and in that
        // case it must not be recycled.
        if (result != null) {
            if (result != scaledBitmap) {
                recycleBitmapIfValid(scaledBitmap);
            }
            scaledBitmap = result;
        }
        // The input is recycled unless it became the result itself, so afterwards the caller owns
        // only the returned bitmap.
        if (srcBitmap != scaledBitmap) {
            recycleBitmapIfValid(srcBitmap);
        }
        return scaledBitmap;
    }

    /**
     * Drawable转Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // 宽或高小于等于0时返回null
        if (w <= 0 || h <= 0) {
            return null;
        }
        return createBitmapFromDrawable(drawable, w, h);
    }

    /**
     * 将Drawable转换Bitmap
     */
    public static Bitmap createBitmapFromDrawable(Drawable drawable, int w, int h) {
        // 取drawable的颜色格式
        // PixelFormat.OPAQUE 表示像素分辨率不透明的，就是只有RGB通道，没有A通道
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // 建立对应的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应的canvas
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, and they stay set after this call returns.
        drawable.setBounds(0, 0, w, h);
        // 把drawable内容画到canvas中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * <p>Returns <code>true</code> if one of the elements in <code>bitmaps</code> is
     * <code>null</code> or recycled; <code>false</code> if <code>bitmaps</code> is
     * <code>null</code> or empty.</p>
     *
     * @param bitmaps Images.
     */
    public static boolean hasRecycledOrNull(Bitmap... bitmaps) {
        // A single null Bitmap argument arrives as a one-element array holding null, so it yields
        // true. Only a null or empty array yields false.
        if (bitmaps == null || bitmaps.length <= 0) {
            return false;
        }
        for (Bitmap bitmap : bitmaps) {
            if (bitmap == null || bitmap.isRecycled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Invokes <code>recycle()</code> on <code>bitmap</code> if the value is valid and not <code>null</code> yet.</p>
     *
     * @param bitmap An image.
     */
    public static void recycleBitmapIfValid(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Scales the wallpaper to cover the display and crops the middle to its size. The source
     * bitmap is recycled.
     */
    public static Bitmap scaleToMetrics(Bitmap bitmap, DisplayMetrics metrics) {
        return ImageUtils.cropWallpaper(bitmap, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The drawable at its own size; null when it has none.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        return drawable == null ? null : drawableToBitmap(drawable);
    }

    public static Bitmap getDrawableBitmap(Context context, Drawable drawable) {
        return drawableToBitmap(context, drawable);
    }

    public static Bitmap drawableToScaledBitmap(Drawable drawable, int width, int height) {
        return createBitmapFromDrawable(drawable, width, height);
    }
}
