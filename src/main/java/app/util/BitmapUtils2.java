package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Bitmap helpers of the wallpaper, preview and DIY screens, drawn through BitmapUtils and
 * ImageUtils.
 */
public abstract class BitmapUtils2 {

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
        return drawable == null ? null : BitmapUtils.drawableToBitmap(drawable);
    }

    public static Bitmap getDrawableBitmap(Context context, Drawable drawable) {
        return drawableToBitmap(context, drawable);
    }

    public static Bitmap drawableToScaledBitmap(Drawable drawable, int width, int height) {
        return BitmapUtils.createBitmapFromDrawable(drawable, width, height);
    }
}
