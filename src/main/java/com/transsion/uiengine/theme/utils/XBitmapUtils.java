/*
 * Turns drawables into bitmaps, scales and center-crops bitmaps, encodes bitmaps as PNG input
 * streams, and loads drawables or raw images from resources. Most drawable converters follow one
 * pattern: allocate a bitmap, wrap it in a Canvas, set the drawable's bounds to the bitmap size
 * and draw. Ownership differs by method: bitmapToInputStream and cropWallpaper recycle the bitmap
 * passed in, so callers must not use it afterwards, while bitmap2InputStream leaves it intact.
 * isBitmapAvailable and recycleBitmap are the null-and-recycled guards the other methods share.
 */
package com.transsion.uiengine.theme.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.transsion.uiengine.graphics.UIBitmapUtils;
import com.transsion.uiengine.theme.common.UiEngineConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class XBitmapUtils {

    private static final String TAG = "XBitmapUtils";

    /**
     * Drawable 转 Bitmap
     *
     * @param drawable    Drawable
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables with no intrinsic size report -1, so a non-positive width or height returns
        // null rather than being passed on as a bitmap size.
        if (drawable == null) {
            return null;
        }
        //获取drawable长宽
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width <= 0 || height <= 0) {
            return null;
        } else {
            return drawableToBitmap(drawable, width, height);
        }
    }

    /**
     * Bitmap 缩放
     *
     * @param bitmap Bitmap
     * @param scale  比例
     * @return Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {

        // The same factor is applied to both axes, so a 200x100 bitmap at scale 0.5 becomes
        // 100x50; the final true turns on filtering for smoother resampling.
        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bitmap, 0, 0, bitWidth, bitHeight, matrix, true);

    }

    /**
     * drawable转成bitmap
     *
     * @param drawable Drawable
     * @param width    目标宽
     * @param height   目标高
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        // Opaque drawables get RGB_565 at two bytes per pixel with no alpha; anything translucent
        // or transparent needs ARGB_8888 to keep its alpha.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        Canvas canvas = new Canvas(bitmap);
        // The bounds make the drawable stretch to the requested size whatever its intrinsic size;
        // setBounds changes the drawable itself, so its bounds stay altered after this returns.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Bitmap 缩放
     *
     * @param bitmap       Bitmap
     * @param targetWidth  目标宽
     * @param targetHeight 目标高
     * @return Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Width and height get separate factors, so the aspect ratio can change: 100x50 to 200x200
        // uses factors 2.0 and 4.0.
        matrix.postScale((float) targetWidth / width, (float) targetHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

    }

    /**
     * 适配 8.0的adaptive icon
     *
     * @param context  Context
     * @param drawable Drawable
     * @return bitmap
     */
    public static Bitmap adaptiveDrawableToBmp(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Always ARGB_8888, so the transparent area around the icon's masked shape is kept; the
        // drawable must report a positive intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0,
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap is encoded as PNG, which is lossless, so the quality of 100 has no effect. The
     * result is null if the bitmap is null or recycled, if compress returns false, or if an
     * exception is thrown. The bitmap is not recycled.
     */
    public static InputStream bitmap2InputStream(Bitmap bitmap) {
        if (!isBitmapAvailable(bitmap)) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(
                2048);
        InputStream input = null;
        try {
            if (bitmap.compress(
                    Bitmap.CompressFormat.PNG, 100, bos)) {
                input = new ByteArrayInputStream(bos.toByteArray());
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "bitmap2InputStream error = " + e);
        } finally {
            UiEngineFileUtil.close(bos);
        }
        return input;
    }

    /**
     * Encodes like bitmap2InputStream, but does not check the boolean from compress, and it
     * recycles the bitmap once the bytes are copied.
     */
    public static InputStream bitmapToInputStream(Bitmap bitmap) {
        if (!isBitmapAvailable(bitmap)) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        UiEngineFileUtil.close(baos);
        // Recycling is safe at this point because the stream reads its own byte array copy, not
        // the bitmap's pixels.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return is;
    }

    /**
     * Scales src so it covers the target while keeping its aspect ratio, then cuts a centered
     * targetWidth x targetHeight region. src and the intermediate bitmap are recycled unless one
     * of them is the result.
     */
    public static Bitmap cropWallpaper(Bitmap src, int targetWidth, int targetHeight) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        ThemeLog.d(TAG, "cropWallpaper targetWidth=" + targetWidth + "   &&&&targetHeight=" + targetHeight);
        int scaledWidth;
        int scaledHeight;

        int srcHeight = src.getHeight();
        int srcWidth = src.getWidth();
        ThemeLog.d(TAG, "cropWallpaper srcWidth=" + srcWidth + "   &&&&srcHeight=" + srcHeight);
        float scaleWidth = (float) targetWidth / srcWidth;
        float scaleHeight = (float) targetHeight / srcHeight;
        ThemeLog.d(TAG, "cropWallpaper scaleWidth=" + scaleWidth + "   &&&&scaleHeight=" + scaleHeight);

        // The larger factor wins so both sides reach the target. For a 1000x2000 source and a
        // 1080x1920 target, scaleWidth is 1.08 and scaleHeight is 0.96. The scaled size becomes
        // 1080x2160, and the crop starts at y = (2160-1920)/2 = 120.
        if (scaleWidth >= scaleHeight) {
            scaledWidth = targetWidth;
            // The multiplication comes before the division, so integer truncation happens only
            // once.
            scaledHeight = srcHeight * targetWidth / srcWidth;
        } else {
            scaledHeight = targetHeight;
            scaledWidth = srcWidth * targetHeight / srcHeight;
        }
        ThemeLog.d(TAG, "scaledWidth=" + scaledWidth + "   &&&&scaledHeight=" + scaledHeight);
        Bitmap original = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
        int startX;
        // The crop rectangle is clamped to the scaled bitmap, because createBitmap rejects regions
        // that reach past its edges.
        if (targetWidth > scaledWidth) {
            targetWidth = scaledWidth;
            startX = 0;
        } else {
            startX = (scaledWidth - targetWidth) / 2;
        }
        int startY;
        if (targetHeight > scaledHeight) {
            targetHeight = scaledHeight;
            startY = 0;
        } else {
            startY = (scaledHeight - targetHeight) / 2;
        }
        ThemeLog.d(TAG, "x=" + startX + "   &&&&y=" + startY);
        // When the region covers the whole scaled bitmap, createBitmap may hand back that same
        // object, which is why the identity check below guards the recycle.
        Bitmap result = Bitmap.createBitmap(original, startX, startY, targetWidth, targetHeight);
        ThemeLog.d(TAG, "result=" + result + "   &&&&original=" + original);
        if (result != null) {
            if (result != original) {
                recycleBitmap(original);
            }
            original = result;
        }
        // the source comes back unchanged when neither scaling nor cropping was needed
        if (original != src) {
            recycleBitmap(src);
        }
        ThemeLog.d(TAG, "srcBitmap=" + src + "   %%%%%result =" + original);
        return original;
    }

    /**
     * A BitmapDrawable returns its own backing bitmap, shared with the drawable, so recycling the
     * result also affects the drawable. Other drawables are drawn into an ARGB_8888 bitmap of at
     * least 2x2, which covers -1 intrinsic sizes. A null drawable throws inside the try, so the
     * method logs and returns null.
     */
    public static Bitmap drawableToBitmapForBitmapDrawable(final Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 2), Math.max(
                    drawable.getIntrinsicHeight(), 2), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
            Log.w(TAG, "Failed to create bitmap from drawable!");
        }
        return bitmap;
    }

    public static Bitmap drawableToBmp(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The flag is checked first, so the AdaptiveIconDrawable type test only runs when the flag
        // is set.
        if (UiEngineConstants.ATLEAST_O && drawable instanceof AdaptiveIconDrawable) {
            return adaptiveDrawableToBmp(context, drawable);
        }

        // Unlike drawableToFullBmp, opaque drawables get RGB_565 here; the intrinsic size must be
        // positive.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0,
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Drawable 转full bitmap
     *
     * @param context  context
     * @param drawable Drawable
     * @return Bitmap
     */
    public static Bitmap drawableToFullBmp(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (UiEngineConstants.ATLEAST_O && drawable instanceof AdaptiveIconDrawable) {
            return adaptiveDrawableToBmp(context, drawable);
        }
        // Always ARGB_8888, whatever the drawable's opacity.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0,
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns null, with a log line, when res is null or the lookup throws, for example for an
     * unknown id.
     */
    public static Drawable getDrawableByResId(Resources res, int resId) {
        if (res != null) {
            try {
                return ResourcesCompat.getDrawable(res, resId, null);
            } catch (Exception e) {
                ThemeLog.e(TAG, "getDrawableByResId: e = " + e);
            }
        } else {
            ThemeLog.e(TAG, "getDrawableByResId: resources is null");
        }
        return null;
    }

    /**
     * 获取原始图片
     */
    public static Bitmap getOriginalImage(Resources res, int resId) {
        Bitmap bk = null;
        // The raw resource bytes are decoded first, so bitmap files keep their stored pixel size.
        // Resources that do not decode, such as XML drawables, fall back to drawing the drawable.
        // A null res throws inside the try, and the method returns null.
        try (InputStream is = res.openRawResource(resId)) {
            bk = BitmapFactory.decodeStream(is);
            if (bk == null) {
                Drawable drawable = res.getDrawable(resId, null);
                if (drawable != null) {
                    bk = UIBitmapUtils.drawableToBitmap(drawable);
                } else {
                    ThemeLog.e(TAG, "getOriginalImage: drawable is null");
                }
            }
        } catch (Exception e) {
            ThemeLog.e(TAG, "getOriginalImage: e = " + e);
        }
        return bk;
    }

    public static boolean isBitmapAvailable(Bitmap bitmap) {
        return null != bitmap && !bitmap.isRecycled();
    }

    /**
     * Null and already-recycled bitmaps are skipped, so calling this twice has no further effect.
     */
    public static void recycleBitmap(Bitmap mBitmap) {
        if (null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

}
