/*
 * Wraps a native image-processing library and adds Canvas-based helpers that compose, filter,
 * mask, crop and measure Android bitmaps. The static initializer must load the native library
 * before any native method can link, so every wrapper that reaches a native routine depends on it.
 * Most public methods either hand the caller's bitmap straight to a native routine, or allocate a
 * new bitmap of the same size and config, draw the source into it and run the native or Canvas
 * step on that copy so the source stays untouched. Larger effects chain these pieces, for example
 * ImageFilter12 runs toGrayscale, toEmboss, eraseGray, CenterBlend and RandomBlendF and recycles
 * each intermediate as it goes. Ownership differs between methods: ImageRotate, ScaledBitmap,
 * transformCircle, getBitmapTopEdge and redrawColorThemeBg can recycle a bitmap the caller passed
 * in, so callers must not reuse those arguments afterwards.
 */
package com.transsion.uiengine.graphics;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.transsion.uiengine.theme.SystemThemeManager;
import com.transsion.uiengine.theme.utils.ThemeLog;
import com.transsion.uiengine.theme.utils.UiEngineFileUtil;

import nativeloader.NativeLibLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class UIBitmapUtils {
    private static final String TAG = "UIBitmapUtils";
    static boolean isMovedTo;

    static {
        // Any Throwable from System.loadLibrary, including UnsatisfiedLinkError, sends control to
        // a second attempt through NativeLibLoader using the context held by SystemThemeManager;
        // if that context is null no load is tried, and every native method declared below then
        // has no library to bind to.
        try {
            System.loadLibrary("transsiontheme");
            ThemeLog.d(TAG, "init transsiontheme so libraby");
        } catch (Throwable throwable) {
            Context context = SystemThemeManager.getInstance().getsContext();
            ThemeLog.d(TAG, "init transsiontheme so libraby, context = " + context);

            // Fall back to loading the library through the application context.
            if (context != null) {
                NativeLibLoader.loadLibrary(context, "transsiontheme");
            }
        }
        isMovedTo = false;
    }

    /**
     * The native routine's float return value is dropped, so callers only see what it writes into
     * the bitmaps they passed.
     */
    public static void BitmapAdd(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapAdd2(bitmap, bitmap2);
    }

    public static void BitmapAdd(Bitmap bitmap, float f) {
        nativeBitmapAdd(bitmap, f);
    }

    /**
     * The int is handed through unchanged as the blend mode selector for the native routine.
     */
    public static void BitmapBlend(Bitmap bitmap, Bitmap bitmap2, int i) {
        nativeLQPSBlendingMode(bitmap, bitmap2, i);
    }

    /**
     * Argument order is swapped on purpose: bitmap2 is drawn first as the destination and bitmap
     * is drawn over it with DST_ATOP, so the result takes its alpha from bitmap and its colors
     * from bitmap2 wherever bitmap2 is opaque, at bitmap2's size and config.
     */
    public static Bitmap BitmapCopyAlpha(Bitmap bitmap, Bitmap bitmap2) {
        return PorterDuffMode(bitmap2, bitmap, new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    }

    /**
     * Each shorter overload fills one default and calls the next; a plain call ends up as density
     * 0.03, second value 0.003 (a tenth of the first), opaque black, flag false and a 45 degree
     * angle.
     */
    public static void BitmapCrosshatch(Bitmap bitmap) {
        BitmapCrosshatch(bitmap, 0.03d);
    }

    public static void BitmapCrosshatch(Bitmap bitmap, double d) {
        BitmapCrosshatch(bitmap, d, d / 10.0d);
    }

    public static void BitmapCrosshatch(Bitmap bitmap, double d, double d2) {
        // Color.BLACK is an int, so the (double, double, int) overload with opaque black is
        // chosen, not the double-angle one.
        BitmapCrosshatch(bitmap, d, d2, android.graphics.Color.BLACK);
    }

    /**
     * The double third value lands in the angle slot, while the color stays black and the flag
     * false.
     */
    public static void BitmapCrosshatch(Bitmap bitmap, double d, double d2, double d3) {
        BitmapCrosshatch(bitmap, d, d2, android.graphics.Color.BLACK, false, d3);
    }

    public static void BitmapCrosshatch(Bitmap bitmap, double d, double d2, int i) {
        BitmapCrosshatch(bitmap, d, d2, i, false);
    }

    public static void BitmapCrosshatch(Bitmap bitmap, double d, double d2, int i, boolean z) {
        BitmapCrosshatch(bitmap, d, d2, i, z, 45.0d);
    }

    /**
     * The angle arrives in degrees and is converted here, so the default 45 reaches the native
     * side as about 0.7854 radians.
     */
    public static void BitmapCrosshatch(Bitmap bitmap, double d, double d2, int i, boolean z, double d3) {
        nativeBitmapCrosshatch(bitmap, d, d2, i, z, (Math.PI * d3) / 180.0d);
    }

    public static void BitmapCrosshatch(Bitmap bitmap, double d, double d2, boolean z) {
        BitmapCrosshatch(bitmap, d, d2, android.graphics.Color.BLACK, z);
    }

    public static void BitmapDenoise(Bitmap bitmap, int i) {
        nativeBitmapDenoise(bitmap, i);
    }

    /**
     * The default range 0 to 255 is the full 8-bit channel range.
     */
    public static void BitmapGrayMapping(Bitmap bitmap) {
        BitmapGrayMapping(bitmap, 0, 255);
    }

    public static void BitmapGrayMapping(Bitmap bitmap, int i, int i2) {
        nativeBitmapGrapMapping(bitmap, i, i2);
    }

    public static float BitmapGetMedian(Bitmap bitmap) {
        return nativeBitmapGetMedian(bitmap);
    }

    /**
     * The BitmapHandle wrappers all pass both bitmaps unchanged to a native routine and return
     * nothing; which bitmap is read and which is written is decided on the native side.
     */
    public static void BitmapHandle10(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle10(bitmap, bitmap2);
    }

    public static void BitmapHandle11(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle11(bitmap, bitmap2);
    }

    public static void BitmapHandle12(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle12(bitmap, bitmap2);
    }

    public static void BitmapHandle13(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle13(bitmap, bitmap2);
    }

    public static void BitmapHandle13B(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle13B(bitmap, bitmap2);
    }

    public static void BitmapHandle13C(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle13C(bitmap, bitmap2);
    }

    public static void BitmapHandle14(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle14(bitmap, bitmap2);
    }

    public static void BitmapHandle14B(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle14(bitmap, bitmap2);
    }

    public static void BitmapHandle15(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle15(bitmap, bitmap2);
    }

    public static void BitmapHandle15B(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle15B(bitmap, bitmap2);
    }

    public static void BitmapHandle16(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle16(bitmap, bitmap2);
    }

    public static void BitmapHandle16B(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle16(bitmap, bitmap2);
    }

    public static void BitmapHandle17(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle17(bitmap, bitmap2);
    }

    public static void BitmapHandle18(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle18(bitmap, bitmap2);
    }

    public static void BitmapHandle19(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle19(bitmap, bitmap2);
    }

    public static void BitmapHandle20(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle20(bitmap, bitmap2);
    }

    public static void BitmapHandle21(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle21(bitmap, bitmap2);
    }

    public static void BitmapHandle22(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle22(bitmap, bitmap2);
    }

    public static void BitmapHandle23(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle23(bitmap, bitmap2);
    }

    public static void BitmapHandle24(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle24(bitmap, bitmap2);
    }

    public static void BitmapHandle3(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle3(bitmap, bitmap2);
    }

    public static void BitmapHandle4(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle4(bitmap, bitmap2);
    }

    public static void BitmapHandle5(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle5(bitmap, bitmap2);
    }

    public static void BitmapHandle5B(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle5B(bitmap, bitmap2);
    }

    /**
     * The two-bitmap form supplies 255 as the native routine's extra int argument.
     */
    public static void BitmapHandle6(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle6(bitmap, bitmap2, 255);
    }

    public static void BitmapHandle6(Bitmap bitmap, Bitmap bitmap2, int i) {
        nativeBitmapHandle6(bitmap, bitmap2, i);
    }

    public static void BitmapHandle7(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle7(bitmap, bitmap2);
    }

    public static void BitmapHandle8(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle8(bitmap, bitmap2);
    }

    public static void BitmapHandle9(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle9(bitmap, bitmap2);
    }

    public static void BitmapHandle9B(Bitmap bitmap, Bitmap bitmap2) {
        nativeBitmapHandle9(bitmap, bitmap2);
    }

    /**
     * Defaults are 0 and 255 for the two int arguments, passed through the three-argument form.
     */
    public static void BitmapPSDesaturate(Bitmap bitmap) {
        BitmapPSDesaturate(bitmap, 0);
    }

    public static void BitmapPSDesaturate(Bitmap bitmap, int i) {
        BitmapPSDesaturate(bitmap, i, 255);
    }

    public static void BitmapPSDesaturate(Bitmap bitmap, int i, int i2) {
        nativeBitmapPSDesaturate(bitmap, i, i2);
    }

    /**
     * The default dot size is the width divided by 23.625 and truncated, so a 189-pixel-wide
     * bitmap gives 8, and any width below 24 gives 0.
     */
    public static void BitmapPolkaDot(Bitmap bitmap) {
        BitmapPolkaDot(bitmap, (int) (((float) bitmap.getWidth()) / 23.625f));
    }

    /**
     * Defaults chain to (size, 1.0f, 0.9f): note the 0.9f given here ends up as the last float,
     * with 1.0f inserted before it.
     */
    public static void BitmapPolkaDot(Bitmap bitmap, int i) {
        BitmapPolkaDot(bitmap, i, 0.9f);
    }

    public static void BitmapPolkaDot(Bitmap bitmap, int i, float f) {
        BitmapPolkaDot(bitmap, i, 1.0f, f);
    }

    public static void BitmapPolkaDot(Bitmap bitmap, int i, float f, float f2) {
        nativeBitmapPolkaDot(bitmap, i, f, f2);
    }

    public static void BitmapSetAlphaPercentage(Bitmap bitmap, float f) {
        nativeBitmapSetAlphaPercentage(bitmap, f);
    }

    public static void BitmapSetBlackAndWhite(Bitmap bitmap, float f) {
        nativeBitmapSetBlackAndWhite(bitmap, f);
    }

    public static Bitmap CenterBlend(Bitmap bitmap, Bitmap bitmap2) {
        return CenterBlend(bitmap, bitmap2, 255);
    }

    /**
     * The output has bitmap2's size and config; bitmap2 is copied at the origin and bitmap is
     * drawn centered over it with alpha i. With bitmap2 at 100x100 and bitmap at 60x40 the offset
     * is (20, 30); a larger bitmap gets negative offsets and is clipped at the edges. Neither
     * input is recycled.
     */
    public static Bitmap CenterBlend(Bitmap bitmap, Bitmap bitmap2, int i) {
        int width = bitmap2.getWidth();
        int height = bitmap2.getHeight();
        Bitmap createBitmap = Bitmap.createBitmap(width, height, bitmap2.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, null);
        Paint paint = new Paint();
        paint.setAlpha(i);
        canvas.drawBitmap(bitmap, ((float) (width - bitmap.getWidth())) / 2.0f, ((float) (height - bitmap.getHeight())) / 2.0f, paint);
        return createBitmap;
    }

    public static Bitmap CenterBlend(Bitmap bitmap, Bitmap bitmap2, int i, int i2) {
        return CenterBlend(bitmap, bitmap2, i, i2, 255);
    }

    /**
     * Here the canvas size is given explicitly and both bitmaps are centered on it, bitmap2
     * underneath at full opacity and bitmap on top with alpha i3.
     */
    public static Bitmap CenterBlend(Bitmap bitmap, Bitmap bitmap2, int i, int i2, int i3) {
        Bitmap createBitmap = Bitmap.createBitmap(i, i2, bitmap2.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap2, ((float) (i - bitmap2.getWidth())) / 2.0f, ((float) (i2 - bitmap2.getHeight())) / 2.0f, null);
        Paint paint = new Paint();
        paint.setAlpha(i3);
        canvas.drawBitmap(bitmap, ((float) (i - bitmap.getWidth())) / 2.0f, ((float) (i2 - bitmap.getHeight())) / 2.0f, paint);
        return createBitmap;
    }

    public static Bitmap CenterBlendExt(Bitmap bitmap, Bitmap bitmap2) {
        return CenterBlendExt(bitmap, bitmap2, 255);
    }

    /**
     * The canvas size is chosen by comparing widths only. When bitmap2 is at least as wide,
     * bitmap2 fills the canvas and bitmap is centered on it; otherwise the canvas takes bitmap's
     * full size, bitmap goes at the origin and bitmap2 is centered under it. With bitmap2 80x80
     * and bitmap 100x60 the canvas is 100x60 and bitmap2 lands at (10, -10).
     */
    public static Bitmap CenterBlendExt(Bitmap bitmap, Bitmap bitmap2, int i) {
        int width = bitmap2.getWidth();
        int height = bitmap2.getHeight();
        int width2 = bitmap.getWidth();
        int height2 = bitmap.getHeight();
        float f = 0.0f;
        float f2;
        float f3;
        float f4;
        if (width >= width2) {
            f2 = ((float) (height - height2)) / 2.0f;
            f3 = ((float) (width - width2)) / 2.0f;
            f4 = 0.0f;
        } else {
            f2 = 0.0f;
            f = ((float) (width2 - width)) / 2.0f;
            width = width2;
            f4 = ((float) (height2 - height)) / 2.0f;
            height = height2;
            f3 = 0.0f;
        }
        Bitmap createBitmap = Bitmap.createBitmap(width, height, bitmap2.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap2, f, f4, null);
        Paint paint = new Paint();
        paint.setAlpha(i);
        canvas.drawBitmap(bitmap, f3, f2, paint);
        return createBitmap;
    }

    /**
     * Draws bitmap centered over bitmap2, then keeps that composite only where bitmap2 has alpha
     * by applying bitmap2 with DST_IN, so the result has bitmap2's outline. The intermediate
     * composite is recycled; both inputs are left alive.
     */
    public static Bitmap CenterDistAlphaBlend(Bitmap bitmap, Bitmap bitmap2) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), bitmap2.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, null);
        canvas.drawBitmap(bitmap, ((float) (bitmap2.getWidth() - bitmap.getWidth())) / 2.0f,
                ((float) (bitmap2.getHeight() - bitmap.getHeight())) / 2.0f, null);
        Bitmap porterDuffMode = PorterDuffMode(createBitmap, bitmap2, new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        createBitmap.recycle();
        return porterDuffMode;
    }

    /**
     * Straight forwards to the native channel routines; the one-bitmap form works on a single
     * bitmap.
     */
    public static void ChannelThrough(Bitmap bitmap, Bitmap bitmap2) {
        nativeChannelThrough(bitmap, bitmap2);
    }

    public static void ChannelThrough2(Bitmap bitmap, Bitmap bitmap2) {
        nativeChannelThrough2(bitmap, bitmap2);
    }

    public static void ChannelThrough3(Bitmap bitmap) {
        nativeChannelThrough3(bitmap);
    }

    public static Bitmap ImageFilter0(Bitmap bitmap) {
        return ImageFilter0(bitmap, 0, 255);
    }

    public static Bitmap ImageFilter0(Bitmap bitmap, int i) {
        return ImageFilter0(bitmap, i, 255);
    }

    /**
     * The source is copied first so the native gray mapping, which works in place, changes only
     * the returned copy; BitmapGrayMapping is the variant that changes the caller's bitmap itself.
     */
    public static Bitmap ImageFilter0(Bitmap bitmap, int i, int i2) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        nativeBitmapGrapMapping(createBitmap, i, i2);
        return createBitmap;
    }

    public static Bitmap ImageFilter1(Bitmap bitmap) {
        return ImageFilter1(bitmap, 2.0f);
    }

    /**
     * The native routine gets the source plus an empty bitmap of the same size and config, and
     * that second bitmap is what is returned.
     */
    public static Bitmap ImageFilter1(Bitmap bitmap, float f) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap createBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        nativeImageFilter1(bitmap, createBitmap, f);
        return createBitmap;
    }

    public static Bitmap ImageFilter10(Bitmap bitmap) {
        return ImageFilter10(bitmap, 90.0f);
    }

    /**
     * The center is the integer half of each dimension and the radius is the smaller half, so a
     * 200x120 bitmap gives center (100, 60), radius 60, and the default 90 degrees is passed as
     * about 1.5708 radians.
     */
    public static Bitmap ImageFilter10(Bitmap bitmap, float f) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        double radians = Math.toRadians((double) f);
        int width = bitmap.getWidth() / 2;
        int height = bitmap.getHeight() / 2;
        nativeImageFilter10(bitmap, createBitmap, (float) width, (float) height, (float) (width < height ? width : height), radians);
        return createBitmap;
    }

    /**
     * Copy-then-modify form of toBitReverse, which instead changes the caller's bitmap in place.
     */
    public static Bitmap ImageFilter11(Bitmap bitmap) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        nativeToBitReverse(createBitmap);
        return createBitmap;
    }

    /**
     * Defaults are a 315 degree light angle, an offset distance of 2, 127 for the eraseGray
     * threshold, and the final shifted blend enabled.
     */
    public static Bitmap ImageFilter12(Bitmap bitmap) {
        return ImageFilter12(bitmap, 315.0f, 2.0f, 127);
    }

    public static Bitmap ImageFilter12(Bitmap bitmap, float f, float f2, int i) {
        return ImageFilter12(bitmap, f, f2, i, true);
    }

    /**
     * The offset is sin(angle) times distance horizontally and minus cos(angle) times distance
     * vertically; for 315 degrees and 2 both come out near -1.414. The gray emboss uses that
     * offset and its mirror, eraseGray gets the emboss as all three of its bitmaps, and
     * CenterBlend lays it at offset zero over the source since the sizes match. With z set, the
     * blend is drawn once more onto a transparent canvas shifted by the opposite offset, about
     * (1.414, 1.414), leaving a thin transparent edge.
     */
    public static Bitmap ImageFilter12(Bitmap bitmap, float f, float f2, int i, boolean z) {
        float sin = ((float) Math.sin(Math.toRadians((double) f))) * f2;
        float cos = -(f2 * ((float) Math.cos(Math.toRadians((double) f))));
        Bitmap toGrayEmboss = toGrayEmboss(bitmap, sin, cos);
        eraseGray(toGrayEmboss, i, toGrayEmboss, toGrayEmboss);
        Bitmap centerBlend = CenterBlend(toGrayEmboss, bitmap);
        recycle(toGrayEmboss);
        if (!z) {
            return centerBlend;
        }
        Bitmap createBitmap = Bitmap.createBitmap(centerBlend.getWidth(), centerBlend.getHeight(), centerBlend.getConfig());
        toGrayEmboss = RandomBlendF(centerBlend, createBitmap, -sin, -cos);
        recycle(centerBlend, createBitmap);
        return toGrayEmboss;
    }

    public static Bitmap ImageFilter12B(Bitmap bitmap) {
        return ImageFilter12B(bitmap, 2.0f);
    }

    /**
     * The shorter overloads default to a one-pixel shift in each direction, the built-in
     * nine-value kernel and a factor of 2.0.
     */
    public static Bitmap ImageFilter12B(Bitmap bitmap, float f) {
        return ImageFilter12B(bitmap, 1, 1, f);
    }

    public static Bitmap ImageFilter12B(Bitmap bitmap, int i, int i2) {
        return ImageFilter12B(bitmap, i, i2, 2.0f);
    }

    public static Bitmap ImageFilter12B(Bitmap bitmap, int i, int i2, float f) {
        return ImageFilter12B(bitmap, i, i2, new float[]{-2.0f, -1.0f, 0.0f, -1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 2.0f}, f);
    }

    public static Bitmap ImageFilter12B(Bitmap bitmap, float[] fArr) {
        return ImageFilter12B(bitmap, fArr, 2.0f);
    }

    public static Bitmap ImageFilter12B(Bitmap bitmap, float[] fArr, float f) {
        return ImageFilter12B(bitmap, 1, 1, fArr, f);
    }

    /**
     * Builds nine full-size shifted copies of the source: the first index picks the vertical shift
     * (-i2, 0, +i2) and the second the horizontal shift (-i, 0, +i). Drawing at (-i, -i2) means
     * pixel (x, y) of that copy holds source pixel (x + i, y + i2), so for i = i2 = 1 each copy
     * presents one neighbor of the 3x3 grid. The draw filter sets anti-aliasing and bitmap
     * filtering. All nine go to the native routine in row order with the kernel and factor; only
     * the unshifted center copy is kept and returned, the other eight are recycled.
     */
    public static Bitmap ImageFilter12B(Bitmap bitmap, int i, int i2, float[] fArr, float f) {
        Bitmap[][] bitmapArr = (Bitmap[][]) Array.newInstance(Bitmap.class, new int[]{3, 3});
        Canvas[][] canvasArr = (Canvas[][]) Array.newInstance(Canvas.class, new int[]{3, 3});
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, 3);
        bitmapArr[0][0] = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        canvasArr[0][0] = new Canvas(bitmapArr[0][0]);
        canvasArr[0][0].setDrawFilter(paintFlagsDrawFilter);
        canvasArr[0][0].drawBitmap(bitmap, (float) (-i), (float) (-i2), paint);
        bitmapArr[1][0] = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        canvasArr[1][0] = new Canvas(bitmapArr[1][0]);
        canvasArr[1][0].setDrawFilter(paintFlagsDrawFilter);
        canvasArr[1][0].drawBitmap(bitmap, (float) (-i), 0.0f, paint);
        bitmapArr[2][0] = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        canvasArr[2][0] = new Canvas(bitmapArr[2][0]);
        canvasArr[2][0].setDrawFilter(paintFlagsDrawFilter);
        canvasArr[2][0].drawBitmap(bitmap, (float) (-i), (float) i2, paint);
        bitmapArr[0][1] = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        canvasArr[0][1] = new Canvas(bitmapArr[0][1]);
        canvasArr[0][1].setDrawFilter(paintFlagsDrawFilter);
        canvasArr[0][1].drawBitmap(bitmap, 0.0f, (float) (-i2), paint);
        bitmapArr[1][1] = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        canvasArr[1][1] = new Canvas(bitmapArr[1][1]);
        canvasArr[1][1].setDrawFilter(paintFlagsDrawFilter);
        canvasArr[1][1].drawBitmap(bitmap, 0.0f, 0.0f, paint);
        bitmapArr[2][1] = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        canvasArr[2][1] = new Canvas(bitmapArr[2][1]);
        canvasArr[2][1].setDrawFilter(paintFlagsDrawFilter);
        canvasArr[2][1].drawBitmap(bitmap, 0.0f, (float) i2, paint);
        bitmapArr[0][2] = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        canvasArr[0][2] = new Canvas(bitmapArr[0][2]);
        canvasArr[0][2].setDrawFilter(paintFlagsDrawFilter);
        canvasArr[0][2].drawBitmap(bitmap, (float) i, (float) (-i2), paint);
        bitmapArr[1][2] = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        canvasArr[1][2] = new Canvas(bitmapArr[1][2]);
        canvasArr[1][2].setDrawFilter(paintFlagsDrawFilter);
        canvasArr[1][2].drawBitmap(bitmap, (float) i, 0.0f, paint);
        bitmapArr[2][2] = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        canvasArr[2][2] = new Canvas(bitmapArr[2][2]);
        canvasArr[2][2].setDrawFilter(paintFlagsDrawFilter);
        canvasArr[2][2].drawBitmap(bitmap, (float) i, (float) i2, paint);
        nativeImageFilter0(bitmapArr[0][0], bitmapArr[0][1], bitmapArr[0][2], bitmapArr[1][0], bitmapArr[1][1], bitmapArr[1][2], bitmapArr[2][0], bitmapArr[2][1], bitmapArr[2][2], i, i2, fArr, f);
        recycle(new Bitmap[]{bitmapArr[0][0], bitmapArr[0][1], bitmapArr[0][2], bitmapArr[1][0], bitmapArr[1][2], bitmapArr[2][0], bitmapArr[2][1], bitmapArr[2][2]});
        return bitmapArr[1][1];
    }

    public static Bitmap ImageFilter2(Bitmap bitmap) {
        // The default block size is the width divided by 40, so 120 pixels gives 3, passed on with
        // 1 and 1 for the two leading ints.
        return ImageFilter2(bitmap, bitmap.getWidth() / 40);
    }

    public static Bitmap ImageFilter2(Bitmap bitmap, int i) {
        return ImageFilter2(bitmap, 1, 1, i);
    }

    /**
     * Follows the same copy-then-native pattern as the ImageFilter variants below: the source is
     * drawn into a new bitmap of equal size and config, the native routine changes that copy, and
     * the source is left as it was.
     */
    public static Bitmap ImageFilter2(Bitmap bitmap, int i, int i2, int i3) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        nativeImageFilter2(createBitmap, i, i2, i3);
        return createBitmap;
    }

    public static Bitmap ImageFilter3(Bitmap bitmap) {
        return ImageFilter3(bitmap, 0.3f);
    }

    public static Bitmap ImageFilter3(Bitmap bitmap, float f) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        nativeImageFilter3(createBitmap, f);
        return createBitmap;
    }

    public static Bitmap ImageFilter4(Bitmap bitmap) {
        // The default int is the width divided by 33, truncated, so widths below 33 pass 0.
        return ImageFilter4(bitmap, bitmap.getWidth() / 33);
    }

    public static Bitmap ImageFilter4(Bitmap bitmap, int i) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        nativeImageFilter4(createBitmap, i);
        return createBitmap;
    }

    public static Bitmap ImageFilter5(Bitmap bitmap) {
        return ImageFilter5(bitmap, 2.0f);
    }

    public static Bitmap ImageFilter5(Bitmap bitmap, float f) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        nativeImageFilter5(createBitmap, f);
        return createBitmap;
    }

    public static Bitmap ImageFilter6(Bitmap bitmap) {
        return ImageFilter6(bitmap, 1.2f);
    }

    public static Bitmap ImageFilter6(Bitmap bitmap, float f) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        nativeImageFilter6(createBitmap, f);
        return createBitmap;
    }

    public static Bitmap ImageFilter7(Bitmap bitmap) {
        // When no array is given, a fixed three-value array and a factor of 1.0 are supplied.
        return ImageFilter7(bitmap, new float[]{153.0f, 114.75f, 76.5f});
    }

    public static Bitmap ImageFilter7(Bitmap bitmap, float f) {
        return ImageFilter7(bitmap, new float[]{153.0f, 114.75f, 76.5f}, f);
    }

    public static Bitmap ImageFilter7(Bitmap bitmap, float[] fArr) {
        return ImageFilter7(bitmap, fArr, 1.0f);
    }

    public static Bitmap ImageFilter7(Bitmap bitmap, float[] fArr, float f) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        nativeImageFilter7(createBitmap, fArr, f);
        return createBitmap;
    }

    public static Bitmap ImageFilter8(Bitmap bitmap) {
        return ImageFilter8(bitmap, 0.0f);
    }

    public static Bitmap ImageFilter8(Bitmap bitmap, float f) {
        // The single-float form supplies a two-value array of 0.5, a three-value int array of
        // zeros and 1.0 as the last argument.
        return ImageFilter8(bitmap, new float[]{0.5f, 0.5f}, new int[]{0, 0, 0}, f, 1.0f);
    }

    public static Bitmap ImageFilter8(Bitmap bitmap, float[] fArr, int[] iArr, float f, float f2) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        nativeImageFilter8(createBitmap, fArr, iArr, f, f2);
        return createBitmap;
    }

    public static Bitmap ImageFilter9(Bitmap bitmap) {
        return ImageFilter9(bitmap, 0.3f, 0.3f);
    }

    public static Bitmap ImageFilter9(Bitmap bitmap, float f, float f2) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        nativeImageFilter9(createBitmap, f, f2);
        return createBitmap;
    }

    /**
     * Camera rotations are in degrees about X, Y and Z; pre- and post-translating by the pivot
     * makes the rotation turn about (f4, f5) instead of the origin. The input bitmap is recycled
     * right after padding, so callers lose it. For a 100x80 input the padded image is 102x82; the
     * rotated result can have any size, is scaled back to 102x82 and then cropped at (1, 1) to
     * 100x80. The identity check before recycling the rotated image stops the returned scaled
     * bitmap from being recycled when scaling handed back the same object.
     */
    public static Bitmap ImageRotate(Bitmap bitmap, float f, float f2, float f3, float f4, float f5) {
        Matrix matrix = new Matrix();
        Camera camera = new Camera();
        camera.rotateX(f);
        camera.rotateY(f2);
        camera.rotateZ(f3);
        camera.getMatrix(matrix);
        matrix.preTranslate(-f4, -f5);
        matrix.postTranslate(f4, f5);
        // Work on a copy with a one pixel border on each side, cropped off again at the end.
        int width = bitmap.getWidth() + 2;
        int height = bitmap.getHeight() + 2;
        Bitmap createBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Bitmap centerBlend = CenterBlend(bitmap, createBitmap);
        recycle(bitmap, createBitmap);
        Bitmap rotated = Bitmap.createBitmap(centerBlend, 0, 0, centerBlend.getWidth(), centerBlend.getHeight(), matrix, true);
        recycle(centerBlend);
        Bitmap scaled = ScaledBitmap(rotated, width, height);
        if (scaled != rotated) {
            recycle(rotated);
        }
        Bitmap result = Bitmap.createBitmap(scaled, 1, 1, width - 2, height - 2);
        recycle(scaled);
        return result;
    }

    public static Bitmap ImageRotateX(Bitmap bitmap, float f) {
        // The default pivot is the integer center converted to float, so a 101-pixel-wide bitmap
        // pivots at x = 50.
        return ImageRotateX(bitmap, f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static Bitmap ImageRotateX(Bitmap bitmap, float f, float f2, float f3) {
        return ImageRotate(bitmap, f, 0.0f, 0.0f, f2, f3);
    }

    public static Bitmap ImageRotateY(Bitmap bitmap, float f) {
        return ImageRotateY(bitmap, f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static Bitmap ImageRotateY(Bitmap bitmap, float f, float f2, float f3) {
        return ImageRotate(bitmap, 0.0f, f, 0.0f, f2, f3);
    }

    public static Bitmap ImageRotateZ(Bitmap bitmap, float f) {
        return ImageRotateZ(bitmap, f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static Bitmap ImageRotateZ(Bitmap bitmap, float f, float f2, float f3) {
        return ImageRotate(bitmap, 0.0f, 0.0f, f, f2, f3);
    }

    /**
     * Shrinks the image by i on every side and pads it back to the original size with color i2: a
     * 100x100 bitmap with i = 10 becomes an 80x80 image drawn at (10, 10) on a canvas filled with
     * i2. If i is at least half the smaller side, the target size is not positive and
     * createScaledBitmap throws. The input is not recycled.
     */
    public static Bitmap KeepSizeScale(Bitmap bitmap, int i, int i2) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int i3 = i * 2;
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, width - i3, height - i3, true);
        Bitmap createBitmap = Bitmap.createBitmap(width, height, createScaledBitmap.getConfig());
        createBitmap.eraseColor(i2);
        Canvas canvas = new Canvas(createBitmap);
        float f = (float) i;
        canvas.drawBitmap(createScaledBitmap, f, f, null);
        if (!createScaledBitmap.isRecycled()) {
            createScaledBitmap.recycle();
        }
        return createBitmap;
    }

    public static Bitmap PorterDuffMode(Bitmap bitmap, Bitmap bitmap2, PorterDuff.Mode mode) {
        return PorterDuffMode(bitmap, bitmap2, new PorterDuffXfermode(mode));
    }

    /**
     * The output has the first bitmap's size and config; the first bitmap is drawn plainly and
     * becomes the destination, and the second is drawn at the origin as the source with the given
     * transfer mode. Neither input is recycled.
     */
    public static Bitmap PorterDuffMode(Bitmap bitmap, Bitmap bitmap2, PorterDuffXfermode porterDuffXfermode) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        paint.setXfermode(porterDuffXfermode);
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, paint);
        return createBitmap;
    }

    public static Bitmap RandomBlend(Bitmap bitmap, Bitmap bitmap2, int i, int i2) {
        return RandomBlend(bitmap, bitmap2, i, i2, 255);
    }

    /**
     * bitmap2 sets the size and config and forms the background; bitmap is drawn over it at (i,
     * i2) with alpha i3, so parts placed outside the canvas are clipped. The float variant below
     * takes sub-pixel offsets.
     */
    public static Bitmap RandomBlend(Bitmap bitmap, Bitmap bitmap2, int i, int i2, int i3) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), bitmap2.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, null);
        Paint paint = new Paint();
        paint.setAlpha(i3);
        canvas.drawBitmap(bitmap, (float) i, (float) i2, paint);
        return createBitmap;
    }

    public static Bitmap RandomBlendF(Bitmap bitmap, Bitmap bitmap2, float f, float f2) {
        return RandomBlendF(bitmap, bitmap2, f, f2, 255);
    }

    public static Bitmap RandomBlendF(Bitmap bitmap, Bitmap bitmap2, float f, float f2, int i) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), bitmap2.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, null);
        Paint paint = new Paint();
        paint.setAlpha(i);
        canvas.drawBitmap(bitmap, f, f2, paint);
        return createBitmap;
    }

    /**
     * Defaults are a square target, filtering on and recycling of the source on.
     */
    public static Bitmap ScaledBitmap(Bitmap bitmap, int i) {
        return ScaledBitmap(bitmap, i, i);
    }

    public static Bitmap ScaledBitmap(Bitmap bitmap, int i, int i2) {
        return ScaledBitmap(bitmap, i, i2, true, true);
    }

    /**
     * The source is recycled only when the size really changed, because createScaledBitmap may
     * return the source itself when the requested size matches, and recycling then would destroy
     * the returned bitmap too.
     */
    public static Bitmap ScaledBitmap(Bitmap bitmap, int i, int i2, boolean z, boolean z2) {
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, i, i2, z);
        if (z2 && !(createScaledBitmap.getWidth() == bitmap.getWidth() && createScaledBitmap.getHeight() == bitmap.getHeight())) {
            bitmap.recycle();
        }
        return createScaledBitmap;
    }

    public static Bitmap TopBlend(Bitmap bitmap, Bitmap bitmap2, int i) {
        return TopBlend(bitmap, bitmap2, i, 255);
    }

    /**
     * Centers bitmap horizontally and places it i pixels from the top: bitmap2 100 wide and bitmap
     * 40 wide gives x = 30.
     */
    public static Bitmap TopBlend(Bitmap bitmap, Bitmap bitmap2, int i, int i2) {
        return RandomBlend(bitmap, bitmap2, (bitmap2.getWidth() - bitmap.getWidth()) / 2, i, i2);
    }

    /**
     * Always allocates a new bitmap of the same size and config, so the copy can be changed in
     * place without touching the source.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, null);
        return createBitmap;
    }

    public static Bitmap drawTopBroad(Bitmap bitmap, Bitmap bitmap2) {
        return drawTopBroad(bitmap, bitmap2, 255);
    }

    /**
     * The canvas has bitmap's size but bitmap2's config. bitmap2 is centered underneath and bitmap
     * drawn on top at the origin, both with alpha i; bitmap 120x120 over bitmap2 100x100 puts
     * bitmap2 at (10, 10), and a larger bitmap2 gets negative offsets and is clipped.
     */
    public static Bitmap drawTopBroad(Bitmap bitmap, Bitmap bitmap2, int i) {
        int width = (bitmap.getWidth() - bitmap2.getWidth()) / 2;
        int height = (bitmap.getHeight() - bitmap2.getHeight()) / 2;
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap2.getConfig());
        ThemeLog.d(TAG, "drawTopBroad: destStartX = " + width + ", destStartY = " + height);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        paint.setAlpha(i);
        canvas.drawBitmap(bitmap2, (float) width, (float) height, paint);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return createBitmap;
    }

    private static void pathAddPoint(Path path, int i, int i2) {
        if (isMovedTo) {
            path.lineTo((float) i, (float) i2);
            return;
        }
        path.moveTo((float) i, (float) i2);
        isMovedTo = true;
    }

    public static Bitmap toEmboss(Bitmap bitmap, float f, float f2) {
        return toEmboss(bitmap, f, f2, -f, -f2);
    }

    /**
     * Works on a copy, so the source is untouched. Two overlays are built, each holding the copy
     * with a second copy drawn over it, once shifted by (f, f2) and once by (f3, f4); the native
     * routine gets the copy and both overlays, and the copy is what comes back. Both overlays are
     * recycled before returning.
     */
    public static Bitmap toEmboss(Bitmap bitmap, float f, float f2, float f3, float f4) {
        Bitmap copyBitmap = copyBitmap(bitmap);
        Bitmap createBitmap = Bitmap.createBitmap(copyBitmap.getWidth(), copyBitmap.getHeight(), copyBitmap.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(copyBitmap, 0.0f, 0.0f, null);
        Paint paint = new Paint();
        canvas.drawBitmap(copyBitmap, f, f2, paint);
        Bitmap createBitmap2 = Bitmap.createBitmap(copyBitmap.getWidth(), copyBitmap.getHeight(), copyBitmap.getConfig());
        Canvas canvas2 = new Canvas(createBitmap2);
        canvas2.drawBitmap(copyBitmap, 0.0f, 0.0f, null);
        canvas2.drawBitmap(copyBitmap, f3, f4, paint);
        nativeToEmboss(copyBitmap, createBitmap, createBitmap2);
        createBitmap.recycle();
        createBitmap2.recycle();
        return copyBitmap;
    }

    /**
     * These native declarations bind through JNI to the library loaded in the static initializer;
     * several return a float that the Java wrappers ignore.
     */
    private static native void nativeToComicGray(Bitmap bitmap);

    private static native void nativeToEmboss(Bitmap bitmap, Bitmap bitmap2, Bitmap bitmap3);

    public static Bitmap toGrayEmboss(Bitmap bitmap, float f) {
        return toGrayEmboss(bitmap, f, false);
    }

    /**
     * z only flips the sign of the offsets: for f = 2 and z false the two offsets are (-2, -2) and
     * (2, 2), and z true swaps them.
     */
    public static Bitmap toGrayEmboss(Bitmap bitmap, float f, boolean z) {
        int i;
        if (z) {
            i = -1;
        } else {
            i = 1;
        }
        float f2 = i * -1 * f;
        float f3 = i * f;
        return toGrayEmboss(bitmap, f2, f2, f3, f3);
    }

    public static Bitmap toGrayEmboss(Bitmap bitmap, float f, float f2) {
        return toGrayEmboss(bitmap, f, f2, -f, -f2);
    }

    /**
     * The grayscale intermediate is always ARGB_8888 and is recycled once embossed, so only the
     * returned emboss needs releasing by the caller.
     */
    public static Bitmap toGrayEmboss(Bitmap bitmap, float f, float f2, float f3, float f4) {
        Bitmap toGrayscale = toGrayscale(bitmap);
        Bitmap toEmboss = toEmboss(toGrayscale, f, f2, f3, f4);
        recycle(toGrayscale);
        return toEmboss;
    }

    public static Bitmap toGrayEmboss2(Bitmap bitmap) {
        return toGrayEmboss2(bitmap, 315.0f);
    }

    public static Bitmap toGrayEmboss2(Bitmap bitmap, float f) {
        return toGrayEmboss2(bitmap, f, 1.5f);
    }

    /**
     * For the defaults 315 degrees and 1.5 both offsets come out near -1.06, and toGrayEmboss then
     * mirrors them to about (1.06, 1.06).
     */
    public static Bitmap toGrayEmboss2(Bitmap bitmap, float f, float f2) {
        float sin = ((float) Math.sin(Math.toRadians((double) f))) * f2;
        return toGrayEmboss(bitmap, sin, -(((float) Math.cos(Math.toRadians((double) f))) * f2));
    }

    /**
     * A color matrix with saturation 0 removes color while leaving alpha alone; the output is
     * always ARGB_8888 whatever the source config.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int height = bitmap.getHeight();
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return createBitmap;
    }

    /**
     * Both steps change the caller's bitmap in place, the native comic gray pass first and then a
     * full-range gray mapping.
     */
    public static void toComicGrayscale(Bitmap bitmap) {
        nativeToComicGray(bitmap);
        BitmapGrayMapping(bitmap, 0, 255);
    }

    /**
     * f2 goes to the native routine with the bitmap and f is the limit the returned fraction must
     * strictly exceed; the one-bitmap overloads use 0.06 and 0.
     */
    public static boolean isIrregularShapedIcon(Bitmap bitmap, float f, float f2) {
        return getBitmapInvisibleAreaPrecent(bitmap, f2) > f;
    }

    private static native float nativeImageFilter2(Bitmap bitmap, int i, int i2, int i3);

    private static native float nativeImageFilter3(Bitmap bitmap, float f);

    private static native float nativeImageFilter4(Bitmap bitmap, int i);

    private static native float nativeImageFilter5(Bitmap bitmap, float f);

    private static native float nativeImageFilter6(Bitmap bitmap, float f);

    private static native float nativeImageFilter7(Bitmap bitmap, float[] fArr, float f);

    private static native float nativeImageFilter8(Bitmap bitmap, float[] fArr, int[] iArr, float f, float f2);

    private static native float nativeImageFilter9(Bitmap bitmap, float f, float f2);

    private static native boolean nativeBitmap2Pixmap(long j, Bitmap bitmap);

    private static native float nativeBitmapAdd(Bitmap bitmap, float f);

    private static native float nativeBitmapAdd2(Bitmap bitmap, Bitmap bitmap2);

    private static native float nativeBitmapContort(Bitmap bitmap, int i);

    private static native float nativeBitmapCrosshatch(Bitmap bitmap, double d, double d2, int i, boolean z, double d3);

    private static native float nativeBitmapDenoise(Bitmap bitmap, int i);

    private static native void nativeBitmapEmboss(Bitmap bitmap);

    private static native float nativeBitmapGetMedian(Bitmap bitmap);

    private static native void nativeBitmapGrapMapping(Bitmap bitmap, int i, int i2);

    private static native void nativeBitmapHandle10(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle11(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle12(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle13(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle13B(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle13C(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle14(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle15(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle15B(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle16(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle17(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle18(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle19(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle20(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle21(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle22(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle23(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle24(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle3(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle4(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle5(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle5B(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle6(Bitmap bitmap, Bitmap bitmap2, int i);

    private static native void nativeBitmapHandle7(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle8(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapHandle9(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeBitmapPSDesaturate(Bitmap bitmap, int i, int i2);

    private static native float nativeBitmapPolkaDot(Bitmap bitmap, int i, float f, float f2);

    private static native void nativeBitmapSetAlphaPercentage(Bitmap bitmap, float f);

    private static native float nativeBitmapSetBlackAndWhite(Bitmap bitmap, float f);

    private static native void nativeChannelThrough(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeChannelThrough2(Bitmap bitmap, Bitmap bitmap2);

    private static native void nativeChannelThrough3(Bitmap bitmap);

    private static native void nativeGetBitmapAverageColorInRect(Bitmap bitmap, int i, int i2, int i3, int i4, int[] iArr, int i5);

    private static native float nativeGetBitmapInvisibleAreaPrecent(Bitmap bitmap, float f);

    private static native int nativeGetBitmapInvisiblePointNum(Bitmap bitmap);

    private static native void nativeGetBitmapTransparentCutOffRect(Bitmap bitmap, int i, int[] iArr);

    private static native int nativeGetBitmapVisiblePointNum(Bitmap bitmap);

    private static native boolean nativeGetIconBitmapInfo(int[] iArr, int[] iArr2);

    private static native void nativeGetSourceSize(boolean z, float f, float f2, int[] iArr, int i, int i2);

    private static native float nativeImageFilter0(Bitmap bitmap, Bitmap bitmap2, Bitmap bitmap3, Bitmap bitmap4, Bitmap bitmap5, Bitmap bitmap6, Bitmap bitmap7, Bitmap bitmap8, Bitmap bitmap9, int i, int i2, float[] fArr, float f);

    private static native float nativeImageFilter1(Bitmap bitmap, Bitmap bitmap2, float f);

    private static native float nativeImageFilter10(Bitmap bitmap, Bitmap bitmap2, float f, float f2, float f3, double d);

    private static native void nativeLQPSBlendingMode(Bitmap bitmap, Bitmap bitmap2, int i);

    private static native void nativePickUpChannel(Bitmap bitmap, int i);

    private static native boolean nativePixmap2Bitmap(Bitmap bitmap, long j);

    private static native void nativeToBitReverse(Bitmap bitmap);

    /**
     * Both point counts come straight from the native routines without further checks.
     */
    public static int getBitmapInvisiblePointNum(Bitmap bitmap) {
        return nativeGetBitmapInvisiblePointNum(bitmap);
    }

    public static int getBitmapVisiblePointNum(Bitmap bitmap) {
        return nativeGetBitmapVisiblePointNum(bitmap);
    }

    private static int getCenterBottomColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int centerX = (int) (((double) width) * 0.5d);
        for (height--; height >= 0; height--) {
            int pixel = bitmap.getPixel(centerX, height);
            if (android.graphics.Color.alpha(pixel) == 255) {
                return pixel;
            }
        }
        return -1;
    }

    private static int getCenterTopColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int y = 0;
        int centerX = (int) (((double) width) * 0.5d);
        while (y < height) {
            int pixel = bitmap.getPixel(centerX, y);
            if (android.graphics.Color.alpha(pixel) == 255) {
                return pixel;
            }
            y++;
        }
        return -1;
    }

    /**
     * Changes the caller's bitmap in place, unlike ImageFilter11.
     */
    public static void toBitReverse(Bitmap bitmap) {
        nativeToBitReverse(bitmap);
    }

    /**
     * Returns null if either bitmap is null, and returns bitmap2 untouched and not recycled when
     * getShader finds no gradient. Otherwise bitmap2 is drawn plainly and the whole canvas is then
     * filled with the gradient using SRC_IN, so the gradient colors appear only where bitmap2 had
     * alpha, following its shape. bitmap2 is recycled on this path, so the caller must use only
     * the returned bitmap.
     */
    public static Bitmap redrawColorThemeBg(Bitmap bitmap, Bitmap bitmap2) {
        if (bitmap == null || bitmap2 == null) {
            return null;
        }
        Shader shader = getShader(bitmap, bitmap2);
        if (shader == null) {
            return bitmap2;
        }
        int width = bitmap2.getWidth();
        int height = bitmap2.getHeight();
        Paint paint = new Paint();
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        // Clearing the transfer mode makes the first draw a normal source-over copy before the
        // SRC_IN fill.
        paint.setXfermode(null);
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, paint);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(new RectF(0.0f, 0.0f, (float) width, (float) height), paint);
        if (!bitmap2.isRecycled()) {
            bitmap2.recycle();
        }
        return createBitmap;
    }

    public static Bitmap toColorBoard(Bitmap bitmap, int i) {
        return toMaskBoard(bitmap, i);
    }

    /**
     * Defaults are opaque black with MULTIPLY, and any single color without a mode uses SRC_ATOP,
     * which paints the color only over the bitmap's non-transparent pixels and keeps its alpha.
     */
    public static Bitmap toMaskBoard(Bitmap bitmap) {
        return toMaskBoard(bitmap, android.graphics.Color.BLACK, PorterDuff.Mode.MULTIPLY);
    }

    public static Bitmap toMaskBoard(Bitmap bitmap, int i) {
        return toMaskBoard(bitmap, i, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The bitmap is copied onto one new bitmap and the other is filled with color i;
     * PorterDuffMode then draws the color layer over the copy with the given mode. Both
     * intermediates are recycled and the input is left alone; null comes back only if either
     * allocation returned null.
     */
    public static Bitmap toMaskBoard(Bitmap bitmap, int i, PorterDuff.Mode mode) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap createBitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        if (createBitmap2 != null && createBitmap != null) {
            createBitmap2.eraseColor(i);
            new Canvas(createBitmap).drawBitmap(bitmap, 0.0f, 0.0f, null);
            Bitmap porterDuffMode = PorterDuffMode(createBitmap, createBitmap2, new PorterDuffXfermode(mode));
            createBitmap.recycle();
            createBitmap2.recycle();
            return porterDuffMode;
        }
        return null;
    }

    /**
     * Mixes the identity matrix with a sepia matrix by f: each diagonal term gets 1 - f added. At
     * f = 1 the green row is 0.299, 0.587, 0.114, the red row is those weights times 1.2 and the
     * blue row those weights times 0.8; at f = 0 the matrix is the identity. For f = 0.5 the red
     * row becomes 0.6794, 0.3522, 0.0684. The alpha row always passes alpha through, and the
     * output is always ARGB_8888.
     */
    public static Bitmap toSepia(Bitmap bitmap, float f) {
        int height = bitmap.getHeight();
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        float f2 = 1.0f - f;
        float f3 = 0.299f * f;
        float f4 = 0.587f * f;
        float f5 = 0.114f * f;
        float f6 = 0.2392f * f;
        float f7 = 0.4696f * f;
        float f8 = 0.0912f * f;
        float[] fArr = new float[20];
        fArr[0] = 0.3588f * f + f2;
        fArr[1] = 0.7044f * f;
        fArr[2] = 0.1368f * f;
        fArr[3] = 0.0f;
        fArr[4] = 0.0f;
        fArr[5] = f3;
        fArr[6] = f2 + f4;
        fArr[7] = f5;
        fArr[8] = 0.0f;
        fArr[9] = 0.0f;
        fArr[10] = f6;
        fArr[11] = f7;
        fArr[12] = f2 + f8;
        fArr[13] = 0.0f;
        fArr[14] = 0.0f;
        fArr[15] = 0.0f;
        fArr[16] = 0.0f;
        fArr[17] = 0.0f;
        fArr[18] = 1.0f;
        fArr[19] = 0.0f;
        colorMatrix.set(fArr);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return createBitmap;
    }

    public static Bitmap transformCircle(Bitmap bitmap) {
        return transformCircle(bitmap, 0);
    }

    /**
     * Crops the centered square whose side is the smaller dimension, then paints it as a circle
     * through a BitmapShader. A 120x100 bitmap gives a 100-pixel square taken from x = 10; with i
     * = 10 the radius is 40 instead of 50, and an i that is not positive or not smaller than the
     * radius keeps the full radius. The input ends up recycled either way: right after cropping,
     * or, when the crop is the same object as the input, when the crop is recycled after drawing.
     */
    public static Bitmap transformCircle(Bitmap bitmap, int i) {
        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - min) / 2, (bitmap.getHeight() - min) / 2, min, min);
        Bitmap createBitmap2 = Bitmap.createBitmap(min, min, bitmap.getConfig());
        if (createBitmap != bitmap) {
            bitmap.recycle();
        }
        Canvas canvas = new Canvas(createBitmap2);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(createBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float f = ((float) min) / 2.0f;
        float f2;
        if (i > 0 && ((float) i) < f) {
            f2 = f - ((float) i);
        } else {
            f2 = f;
        }
        canvas.drawCircle(f, f, f2, paint);
        createBitmap.recycle();
        return createBitmap2;
    }

    /**
     * Looks only at the single center pixel, and only an exact 0 counts, so a pixel with zero
     * alpha but non-zero color bits still reports false.
     */
    public static boolean isTransparentBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return bitmap.getPixel(width / 2, height / 2) == 0;
    }

    public static float getBitmapAverageBrightness(Bitmap bitmap) {
        return getBitmapAverageBrightness(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Weights the normalized average channels by 0.299, 0.587 and 0.114, so the result runs from 0
     * to 1; an average of (255, 128, 0) gives about 0.594.
     */
    public static float getBitmapAverageBrightness(Bitmap bitmap, int i, int i2, int i3, int i4) {
        Color color = getBitmapAverageColorInRect(bitmap, i, i2, i3, i4);
        return color.r * 0.299f + color.g * 0.587f + color.b * 0.114f;
    }

    public static Color getBitmapAverageColorInRect(Bitmap bitmap) {
        return getBitmapAverageColorInRect(bitmap, 0);
    }

    public static Color getBitmapAverageColorInRect(Bitmap bitmap, int i) {
        return getBitmapAverageColorInRect(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), i);
    }

    public static Color getBitmapAverageColorInRect(Bitmap bitmap, int i, int i2, int i3, int i4) {
        return getBitmapAverageColorInRect(bitmap, i, i2, i3, i4, 0);
    }

    /**
     * The native routine fills r, g, b and a in that order as 0 to 255 values, and each is divided
     * by 255 into this class's Color; the last int is handed to the native routine unchanged,
     * defaulting to 0.
     */
    public static Color getBitmapAverageColorInRect(Bitmap bitmap, int i, int i2, int i3, int i4, int i5) {
        int[] iArr = new int[4];
        nativeGetBitmapAverageColorInRect(bitmap, i, i2, i3, i4, iArr, i5);
        Color color = new Color();
        float f = 255.0f;
        color.r = ((float) iArr[0]) / f;
        color.g = ((float) iArr[1]) / f;
        color.b = ((float) iArr[2]) / f;
        color.a = ((float) iArr[3]) / f;
        return color;
    }

    public static float getBitmapInvisibleAreaPrecent(Bitmap bitmap) {
        return getBitmapInvisibleAreaPrecent(bitmap, 0.0f);
    }

    public static float getBitmapInvisibleAreaPrecent(Bitmap bitmap, float f) {
        return nativeGetBitmapInvisibleAreaPrecent(bitmap, f);
    }

    public static UIRect getBitmapTransparentCutOffRect(Bitmap bitmap) {
        return getBitmapTransparentCutOffRect(bitmap, 0);
    }

    /**
     * The native routine fills four ints, which are passed in order to the UIRect constructor.
     */
    public static UIRect getBitmapTransparentCutOffRect(Bitmap bitmap, int i) {
        int[] iArr = new int[4];
        nativeGetBitmapTransparentCutOffRect(bitmap, i, iArr);
        return new UIRect(iArr[0], iArr[1], iArr[2], iArr[3]);
    }

    /**
     * Packs the cut-off rect found with parameter 10 as left, top, width and height, and lets the
     * native routine read and possibly adjust it while filling a second array used as an x, y
     * offset and a width and height. The crop uses the first array after that call. If cropping
     * throws, the error is logged and the original bitmap is returned. When the native routine
     * reports info, the crop is redrawn at that offset onto a canvas of that size and copied once
     * more, with each intermediate recycled. The input is never recycled.
     */
    public static Bitmap getIconBitmapTransparentCutOff(Bitmap bitmap) {
        int[] iArr = new int[4];
        UIRect rect = getBitmapTransparentCutOffRect(bitmap, 10);
        iArr[0] = rect.left;
        iArr[1] = rect.top;
        iArr[2] = rect.width();
        iArr[3] = rect.height();
        int[] iArr2 = {0, 0, 0, 0};
        boolean hasIconInfo = nativeGetIconBitmapInfo(iArr, iArr2);
        Bitmap pickupBitmapRect;
        try {
            pickupBitmapRect = pickupBitmapRect(bitmap, iArr[0], iArr[1], iArr[2], iArr[3]);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getIconBitmapTransparentCutOff error " + e);
            return bitmap;
        }
        if (hasIconInfo && pickupBitmapRect != null) {
            Bitmap createBitmap = Bitmap.createBitmap(iArr2[2], iArr2[3], pickupBitmapRect.getConfig());
            new Canvas(createBitmap).drawBitmap(pickupBitmapRect, (float) iArr2[0], (float) iArr2[1], null);
            pickupBitmapRect.recycle();
            pickupBitmapRect = Bitmap.createBitmap(createBitmap);
            if (createBitmap != null) {
                createBitmap.recycle();
            }
        }
        return pickupBitmapRect;
    }

    /**
     * Same steps as the one-argument form, but the caller's int replaces 10 as the cut-off
     * parameter.
     */
    public static Bitmap getIconBitmapTransparentCutOff(Bitmap bitmap, int i) {
        int[] iArr = new int[4];
        UIRect rect = getBitmapTransparentCutOffRect(bitmap, i);
        iArr[0] = rect.left;
        iArr[1] = rect.top;
        iArr[2] = rect.width();
        iArr[3] = rect.height();
        int[] iArr2 = {0, 0, 0, 0};
        boolean hasIconInfo = nativeGetIconBitmapInfo(iArr, iArr2);
        Bitmap pickupBitmapRect;
        try {
            pickupBitmapRect = pickupBitmapRect(bitmap, iArr[0], iArr[1], iArr[2], iArr[3]);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getIconBitmapTransparentCutOff error " + e);
            return bitmap;
        }
        if (hasIconInfo && pickupBitmapRect != null) {
            Bitmap createBitmap = Bitmap.createBitmap(iArr2[2], iArr2[3], pickupBitmapRect.getConfig());
            new Canvas(createBitmap).drawBitmap(pickupBitmapRect, (float) iArr2[0], (float) iArr2[1], null);
            pickupBitmapRect.recycle();
            pickupBitmapRect = Bitmap.createBitmap(createBitmap);
            if (createBitmap != null) {
                createBitmap.recycle();
            }
        }
        return pickupBitmapRect;
    }

    public static Bitmap getIconBitmapTransparentCutOff(Bitmap bitmap, int i, int i2, int i3, int i4) {
        return getIconBitmapTransparentCutOff(bitmap);
    }

    /**
     * Reads every pixel as a packed ARGB int, turns each into four big-endian bytes and digests
     * them, so two bitmaps with the same size and pixels give the same 16-byte digest. This needs
     * width times height ints plus four times as many bytes in memory. Returns null only if the
     * MD5 algorithm is unavailable.
     */
    public static byte[] getMD5(Bitmap bitmap) {
        byte[] bArr = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            int[] iArr = new int[(width * height)];
            bitmap.getPixels(iArr, 0, width, 0, 0, width, height);
            instance.update(intArray2BytesArray(iArr));
            return instance.digest();
        } catch (NoSuchAlgorithmException e) {
            return bArr;
        }
    }

    /**
     * Returns the last digest byte as 0 to 255, so a byte of -1 becomes 255; if MD5 is unavailable
     * the result is 0.
     */
    private static int getMD5LastByte(Bitmap bitmap) {
        byte b = (byte) 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            int[] iArr = new int[(width * height)];
            bitmap.getPixels(iArr, 0, width, 0, 0, width, height);
            instance.update(intArray2BytesArray(iArr));
            byte[] digest = instance.digest();
            b = digest[digest.length - 1];
        } catch (NoSuchAlgorithmException e) {
        }
        return b & 0xff;
    }

    /**
     * For each column, records the row of the first pixel with non-zero alpha (the top 8 bits of
     * the ARGB int), or -1 if the whole column has zero alpha; a column whose first visible pixel
     * is at row 3 records 3. The input bitmap is recycled before returning, so callers must pass a
     * bitmap they no longer need.
     */
    public static int[] getBitmapTopEdge(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] iArr = new int[(width * height)];
        int[] iArr2 = new int[width];
        bitmap.getPixels(iArr, 0, width, 0, 0, width, height);
        for (int i2 = 0; i2 < width; i2++) {
            boolean z = false;
            iArr2[i2] = -1;
            int i3 = 0;
            while (i3 < height && !z) {
                if ((iArr[(i3 * width) + i2] >>> 24) != 0) {
                    iArr2[i2] = i3;
                    z = true;
                }
                i3++;
            }
        }
        bitmap.recycle();
        return iArr2;
    }

    /**
     * Builds a vertical gradient from two colors taken in bitmap's center column, spanning
     * bitmap2's height. The downward scan steps by one until it meets the first pixel with alpha
     * 255, keeps it as the top color, then steps by five until a different opaque color shows up;
     * if the column runs out first, no shader is made, so a column with one opaque color or none
     * returns null. The bottom color is the lowest opaque pixel in the column.
     */
    public static Shader getShader(Bitmap bitmap, Bitmap bitmap2) {
        if (bitmap == null || bitmap2 == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int centerX = (int) (((double) width) * 0.5d);
        boolean reachedEnd = false;
        boolean foundOpaque = false;
        int topColor = -1;
        int step = 1;
        int y = 0;
        // Scan the center column downwards until a second opaque color is found.
        while (true) {
            if (y >= height) {
                reachedEnd = true;
                break;
            }
            int pixel = bitmap.getPixel(centerX, y);
            if (android.graphics.Color.alpha(pixel) == 255) {
                if (!foundOpaque) {
                    step = 5;
                    foundOpaque = true;
                    topColor = pixel;
                } else if (topColor != pixel) {
                    break;
                }
            }
            y += step;
        }
        if (reachedEnd) {
            return null;
        }
        int bottomColor;
        int bottomY = height - 1;
        while (true) {
            if (bottomY < 0) {
                bottomColor = -1;
                break;
            }
            bottomColor = bitmap.getPixel(centerX, bottomY);
            if (android.graphics.Color.alpha(bottomColor) == 255) {
                break;
            }
            bottomY--;
        }
        // -1 is also the int value of opaque white, so this returns null when both ends are opaque
        // white as well as when neither color was found.
        if (topColor == bottomColor && topColor == -1) {
            return null;
        }
        // With null positions the two colors are spread evenly from y = 0 to bitmap2's height, and
        // CLAMP repeats the end colors beyond that range.
        return new LinearGradient(0.0f, 0.0f, 0.0f, (float) bitmap2.getHeight(), new int[]{topColor, bottomColor}, null, Shader.TileMode.CLAMP);
    }

    public static boolean isDarkBitmap(Bitmap bitmap) {
        return isDarkBitmap(bitmap, 0.8f);
    }

    /**
     * Compares the plain sum of the normalized averages, which runs from 0 to 3, against the
     * limit: an average of (60, 60, 60) sums to about 0.71, which is at most 0.8, so it counts as
     * dark.
     */
    public static boolean isDarkBitmap(Bitmap bitmap, float f) {
        Color color = getBitmapAverageColorInRect(bitmap);
        return f >= color.r + color.g + color.b;
    }

    public static boolean isDarkBitmap2(Bitmap bitmap) {
        return isDarkBitmap2(bitmap, 0.8f);
    }

    /**
     * Uses the weighted brightness from 0 to 1 with the same 0.8 default, so far lighter images
     * count as dark here than in isDarkBitmap: an average of (200, 200, 200) gives about 0.78 and
     * still reports true.
     */
    public static boolean isDarkBitmap2(Bitmap bitmap, float f) {
        if (f >= getBitmapAverageBrightness(bitmap)) {
            return true;
        }
        return false;
    }

    public static boolean isIrregularShapedIcon(Bitmap bitmap) {
        return isIrregularShapedIcon(bitmap, 0.06f);
    }

    public static boolean isIrregularShapedIcon(Bitmap bitmap, float f) {
        return isIrregularShapedIcon(bitmap, f, 0.0f);
    }

    public static boolean shouldAddBackBoard(Bitmap bitmap) {
        return shouldAddBackBoard(bitmap, 0.06f);
    }

    /**
     * Same test as isIrregularShapedIcon, with the same 0.06 default limit.
     */
    public static boolean shouldAddBackBoard(Bitmap bitmap, float f) {
        return isIrregularShapedIcon(bitmap, f);
    }

    /**
     * Writes the int big-endian by shifting right 24, 16, 8 and 0 bits, so 0x11223344 becomes
     * 0x11, 0x22, 0x33, 0x44.
     */
    public static byte[] int2Bytes(int i) {
        int i2 = 0;
        byte[] bArr = new byte[4];
        while (i2 < 4) {
            int i3 = i2 + 1;
            bArr[i2] = (byte) ((i >> (32 - (i3 * 8))) & 0xff);
            i2 = i3;
        }
        return bArr;
    }

    /**
     * Applies the same big-endian split to every element, giving four bytes per int in array
     * order.
     */
    public static byte[] intArray2BytesArray(int[] iArr) {
        int length = iArr.length;
        byte[] bArr = new byte[length * 4];
        for (int i = 0; i < length; i++) {
            int i2 = 0;
            while (i2 < 4) {
                int i3 = i2 + 1;
                bArr[(i * 4) + i2] = (byte) ((iArr[i] >> (32 - (i3 * 8))) & 0xff);
                i2 = i3;
            }
        }
        return bArr;
    }

    public static Bitmap getMaskedIcon(Bitmap bitmap, Bitmap bitmap2, BitmapDrawable bitmapDrawable, boolean z, float f, float f2, int i, int i2, int i3, int i4) {
        return getMaskedIcon(bitmap, bitmapDrawable, z, f, f2, i, i2, i3, i4);
    }

    /**
     * The array starts as (i, i2) and is passed to the native routine, which may replace it with
     * the size to draw the drawable at inside the i3 by i4 output; applyIconMaskBoard then uses
     * those two values.
     */
    public static Bitmap getMaskedIcon(Bitmap bitmap, BitmapDrawable bitmapDrawable, boolean z, float f, float f2, int i, int i2, int i3, int i4) {
        int[] iArr = new int[]{i, i2};
        nativeGetSourceSize(z, f, f2, iArr, i3, i4);
        return applyIconMaskBoard(bitmap, bitmapDrawable, iArr[0], iArr[1], i3, i4);
    }

    /**
     * Passing the output size as the drawable size makes the drawable fill the whole canvas.
     */
    public static Bitmap getMaskedIcon(Bitmap bitmap, BitmapDrawable bitmapDrawable, int i, int i2) {
        return applyIconMaskBoard(bitmap, bitmapDrawable, i, i2, i, i2);
    }

    /**
     * Decodes a raw resource as ARGB_8888 and returns null if anything throws while opening or
     * decoding; the stream is handed to UiEngineFileUtil.close in finally even when it was never
     * opened and is still null.
     */
    public static Bitmap readBitMap(Context context, int i) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream openRawResource = null;
        try {
            openRawResource = context.getResources().openRawResource(i);
            bitmap = BitmapFactory.decodeStream(openRawResource, null, options);
        } catch (Exception ex) {
            ThemeLog.e(TAG, "readBitMap: e = " + ex);
        } finally {
            UiEngineFileUtil.close(openRawResource);
        }

        return bitmap;
    }

    public static Bitmap readBitMap(Resources resources, int i) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream openRawResource = null;
        try {
            openRawResource = resources.openRawResource(i);
            bitmap = BitmapFactory.decodeStream(openRawResource, null, options);
        } catch (Exception ex) {
            ThemeLog.e(TAG, "readBitMap: resource e = " + ex);
        } finally {
            UiEngineFileUtil.close(openRawResource);
        }

        return bitmap;
    }

    /**
     * Only IOException is caught here, so other exceptions from opening or decoding the asset
     * reach the caller after the stream is closed.
     */
    public static Bitmap readBitMap(AssetManager assetManager, String str) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream open = null;
        try {
            open = assetManager.open(str);
            bitmap = BitmapFactory.decodeStream(open, null, options);
        } catch (IOException ex) {
            ThemeLog.e(TAG, "readBitMap: assetManager e = " + ex);
        } finally {
            UiEngineFileUtil.close(open);
        }

        return bitmap;
    }


    /**
     * Null entries and bitmaps already recycled are skipped, so the same bitmap listed twice is
     * recycled only once.
     */
    protected static void recycle(Bitmap... bitmapArr) {
        for (int i = 0; i < bitmapArr.length; i++) {
            if (bitmapArr[i] != null && !bitmapArr[i].isRecycled()) {
                bitmapArr[i].recycle();
            }
        }
    }

    /**
     * A null or empty list is ignored; otherwise each bitmap goes through the varargs helper and
     * the list is cleared afterwards, so it no longer holds recycled bitmaps.
     */
    protected static void recycle(List<Bitmap> list) {
        if (list != null && list.size() > 0) {
            for (Bitmap recycle : list) {
                recycle(recycle);
            }
            list.clear();
        }
    }

    protected static void recycle(Bitmap[]... bitmapArr) {
        for (Bitmap[] bitmapArr2 : bitmapArr) {
            for (Bitmap bitmap : bitmapArr2) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Scales a byte value from 0 to 255 onto the range 0 to i2 - 1 by multiplying and shifting
     * right by 8: byte 200 with range 10 gives 2000 >> 8 = 7. Paired with getMD5LastByte, the same
     * pixels always map to the same value.
     */
    private static int getFixedRandom(int i, int i2) {
        return i2 == 0 ? 0 : (i * i2) >> 8;
    }

    public static int getBitmapFixedRandom(Bitmap bitmap, int i) {
        return getFixedRandom(getMD5LastByte(bitmap), i);
    }

    public static void bitmapContort(Bitmap bitmap, int i) {
        nativeBitmapContort(bitmap, i);
    }

    /**
     * Uses the drawable's intrinsic size without checks, so a drawable that reports a non-positive
     * size makes createBitmap throw; drawableToBmp returns null for that case instead.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBmp(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = null;
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {

            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

        }
        return bitmap;
    }

    /**
     * The ALPHA_8 result holds only coverage, so the drawable's colors are lost and only its shape
     * is kept.
     */
    public static Bitmap drawableToBmpAlpha8(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap bitmap = null;
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private static native void nativeEraseGray(Bitmap bitmap, int i, Bitmap bitmap2, Bitmap bitmap3);

    /**
     * Copies first so the native per-channel step, selected by the int, changes only the returned
     * bitmap.
     */
    public static Bitmap PickUpChannel(Bitmap bitmap, int i) {
        Bitmap copyBitmap = copyBitmap(bitmap);
        nativePickUpChannel(copyBitmap, i);
        return copyBitmap;
    }

    /**
     * ImageFilter12 passes the same bitmap in all three positions.
     */
    public static void eraseGray(Bitmap bitmap, int i, Bitmap bitmap2, Bitmap bitmap3) {
        nativeEraseGray(bitmap, i, bitmap2, bitmap3);
    }


    /**
     * Crops by drawing the source shifted by (-i, -i2) onto an i3 by i4 canvas: (10, 20, 50, 50)
     * takes source columns 10 to 59 and rows 20 to 69, and any area outside the source stays
     * transparent. A non-positive size makes createBitmap throw.
     */
    public static Bitmap pickupBitmapRect(Bitmap bitmap, int i, int i2, int i3, int i4) {
        Bitmap createBitmap = Bitmap.createBitmap(i3, i4, bitmap.getConfig());
        new Canvas(createBitmap).drawBitmap(bitmap, (float) (-i), (float) (-i2), new Paint());
        return createBitmap;
    }

    /**
     * Clamps into the 8-bit channel range, so -5 becomes 0 and 300 becomes 255.
     */
    public static int SAFECOLOR(int i) {
        if (i < 0) {
            return 0;
        }
        if (i > 255) {
            return 255;
        }
        return i;
    }

    /**
     * Draws the drawable centered at size i by i2 on an i3 by i4 canvas, for example left 10 and
     * right 90 when i3 is 100 and i is 80, then stretches bitmap over the whole canvas with DST_IN
     * so the drawable survives only where bitmap has alpha. bitmap is the mask and the drawable is
     * the content. The drawable's earlier bounds are put back after drawing so other users of the
     * same drawable are not moved.
     */
    public static Bitmap applyIconMaskBoard(Bitmap bitmap, Drawable drawable, int i, int i2, int i3, int i4) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap createBitmap = Bitmap.createBitmap(i3, i4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        Rect rect = new Rect((i3 - i) / 2, (i4 - i2) / 2, ((i3 - i) / 2) + i, ((i4 - i2) / 2) + i2);
        Rect bounds = drawable.getBounds();
        drawable.setBounds(rect);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        Rect rect2 = new Rect(0, 0, width, height);
        Rect rect3 = new Rect(0, 0, i3, i4);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(bitmap, rect2, rect3, paint);
        return createBitmap;
    }

    /**
     * Holds normalized channel values from 0 to 1 as filled by getBitmapAverageColorInRect. Inside
     * this class it hides android.graphics.Color, which is why the platform class is always
     * written with its full package name.
     */
    public static class Color {
        public float a;
        public float b;
        public float g;
        public float r;
    }
}
