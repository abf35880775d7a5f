/*
 * Bitmap helpers for decoding, cropping, scaling, blurring and saving images, plus size
 * calculations based on the screen. cropWallpaper is the core: it scales an image to cover a
 * target size, center-crops it, and recycles the intermediate bitmap and the source. Both resource
 * loaders route through it after looking up a drawable, trying a country-specific name first.
 * blurView renders an ImageView through a blur RenderNode into an ImageReader surface and delivers
 * the pixels to a callback later. cropWallpaper and saveBitmapToFile recycle their inputs, so
 * callers must stop using those bitmaps.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.media.ImageReader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import wallpaper.download.BitmapCallback;

/**
 * 关于bitmap、Drawable相关的处理
 *
 */
public abstract class ImageUtils {

    /**
     * 把 ByteBuffer 转换成 byte[]
     *
     * @param buffer 源buffer
     * @return byte [ ]
     */
    public static byte[] toByteArray(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        // Bytes are read from position to limit. A buffer with a nonzero position is flipped
        // first, so one written up to position 10 yields those 10 bytes; a buffer at position 0
        // yields everything up to its limit. Afterwards the buffer's position sits at its limit.
        if (buffer.position() != 0) {
            buffer.flip();
        }
        int len = buffer.limit() - buffer.position();
        byte[] bytes = new byte[len];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = buffer.get();
        }
        return bytes;
    }

    /**
     * 缩放图片
     *
     * @param opt       图片options
     * @param reqWidth  要求的宽
     * @param reqHeight 要求的高
     * @return 获取压缩的样式比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options opt, int reqWidth,
                                            int reqHeight) {
        // Null options or a non-positive requested size disable subsampling by returning 1.
        if (opt == null) {
            return 1;
        }
        if (reqHeight <= 0 || reqWidth <= 0) {
            return 1;
        }
        int inSampleSize = 1;
        final int height = opt.outHeight;
        final int width = opt.outWidth;
        Log.d("ImageUtil", "calculateInSampleSize: width = " + width + ", height = " + height +
                ", reqWidth = " + reqWidth + ", reqHeight = " + reqHeight);

        // Example: a 4000x3000 image requested at 1000x750 halves to 2000x1500. The loop doubles
        // to 2 (2000>=1000, 1500>=750), then to 4 (1000>=1000, 750>=750), then stops because
        // 500<1000. So 4 decodes to 1000x750, never below the request.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 取使一半宽高仍不小于要求宽高的最大2的幂
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        Log.d("ImageUtil", "calculateInSampleSize: inSampleSize = " + inSampleSize);

        return inSampleSize;
    }

    /**
     * 裁剪壁纸
     *
     * @param srcBitmap    source 原图
     * @param targetWidth  要求的宽
     * @param targetHeight 要求的高
     * @return 新图
     */
    public static Bitmap cropWallpaper(Bitmap srcBitmap, int targetWidth, int targetHeight) {
        // Scales to cover the target while keeping the aspect ratio, then center-crops. Once past
        // this check, the source bitmap is recycled unless it is the result itself, so callers must
        // not use it afterwards.
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            return null;
        }
        if (DebugConfig.debugEnabled)
            Log.d("ImageUtil", "cropWallpaper targetWidth=" + targetWidth + "   &&&&targetHeight=" + targetHeight);
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        if (DebugConfig.debugEnabled)
            Log.d("ImageUtil", "cropWallpaper srcWidth=" + srcWidth + "   &&&&srcHeight=" + srcHeight);
        float scaleWidth = targetWidth / (float) srcWidth;
        float scaleHeight = targetHeight / (float) srcHeight;
        if (DebugConfig.debugEnabled)
            Log.d("ImageUtil", "cropWallpaper scaleWidth=" + scaleWidth + "   &&&&scaleHeight=" + scaleHeight);
        int scaleLongerWidth;
        int scaleLongerHeight;
        // Taking the larger scale makes the scaled image cover the target on both axes. Example: a
        // 2000x1000 source for 1080x1920 gives 0.54 and 1.92, so the height becomes 1920 and the
        // width 2000*1920/1000 = 3840.
        if (scaleWidth >= scaleHeight) {
            scaleLongerWidth = targetWidth;
            scaleLongerHeight = (srcHeight * targetWidth) / srcWidth;
        } else {
            scaleLongerHeight = targetHeight;
            scaleLongerWidth = (srcWidth * targetHeight) / srcHeight;
        }
        if (DebugConfig.debugEnabled)
            Log.d("ImageUtil", "scaledWidth=" + scaleLongerWidth + "   &&&&scaledHeight=" + scaleLongerHeight);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, scaleLongerWidth, scaleLongerHeight, true);
        // An offset stays 0 on any axis whose scaled size does not exceed the target. Continuing
        // the example, startX = (3840-1080)/2 = 1380 and startY = 0; integer division drops the
        // odd pixel when the excess is odd.
        int startX = 0;
        int startY = 0;
        if (targetWidth > scaleLongerWidth) {
            // 目标宽度大于缩放后的宽度，直接使用缩放后的宽度
            targetWidth = scaleLongerWidth;
        } else {
            // 从缩放后的宽度中裁剪所需的宽度
            startX = (scaleLongerWidth - targetWidth) / 2;
        }
        if (targetHeight > scaleLongerHeight) {
            // 目标高度大于缩放后的高度，直接使用缩放后的高度
            targetHeight = scaleLongerHeight;
        } else {// 从缩放后的高度中裁剪所需的高度
            startY = (scaleLongerHeight - targetHeight) / 2;
        }
        if (DebugConfig.debugEnabled)
            Log.d("ImageUtil", "x=" + startX + "   &&&&y=" + startY);
        // Bitmap.createBitmap may hand back scaledBitmap itself when the crop covers all of it,
        // which is why identity checks guard both recycles below.
        Bitmap result = Bitmap.createBitmap(scaledBitmap, startX, startY, targetWidth, targetHeight);
        if (DebugConfig.debugEnabled)
            Log.d("ImageUtil", "result=" + result + "   &&&&original=" + scaledBitmap);
        if (result != null) {
            if (result != scaledBitmap) {
                recycleBitmap(scaledBitmap);
            }
            scaledBitmap = result;
        }
        // Callers that recycle the source again depend on recycleBitmap ignoring bitmaps that are
        // already recycled. A source already of the target size is the result and stays.
        if (srcBitmap != scaledBitmap) {
            recycleBitmap(srcBitmap);
        }
        if (DebugConfig.debugEnabled)
            Log.d("ImageUtil", "srcBitmap=" + srcBitmap + "   %%%%%result =" + scaledBitmap);
        return scaledBitmap;
    }

    /**
     * 从 Drawable 对象中获取 Bitmap
     *
     * @param drawable the drawable
     * @return the bitmap
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The cast requires a BitmapDrawable; any other Drawable type throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Drawable 转 bitmap
     *
     * @param drawable the drawable
     * @return 图片
     */
    public static Bitmap drawToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Intrinsic width and height must be positive, because Bitmap.createBitmap rejects zero or
        // negative sizes, and drawables without an intrinsic size report -1.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        boolean isOpaque = drawable.getOpacity() == PixelFormat.OPAQUE;
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888 but has no alpha, so it is chosen
        // only when the drawable reports OPAQUE.
        Bitmap.Config config = isOpaque ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The view must already be laid out, since its width and height size the ImageReader, which
     * rejects values below 1. The result reaches the caller later through the callback, not on
     * return.
     */
    public static void blurView(final ImageView imageView, final BitmapCallback callback, float blurRadius) {
        if (imageView == null) {
            return;
        }
        // A maxImages of 1 lets the reader hold a single frame, which is enough for the one draw
        // posted below.
        ImageReader imageReader = ImageReader.newInstance(imageView.getWidth(),
                imageView.getHeight(), PixelFormat.RGBA_8888, 1);

        // Runs after unlockCanvasAndPost delivers the frame; because the handler is null, it is
        // called on the looper of the thread that registered it.
        ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                final Image image = reader.acquireLatestImage();
                // With no usable frame, the callback still receives a bitmap: the view's drawable
                // drawn without blur through drawToBitmap.
                if (image == null || image.getPlanes() == null || image.getPlanes().length <= 0) {
                    if (callback != null) {
                        callback.onBitmapLoaded(drawToBitmap(imageView.getDrawable()));
                    }
                    reader.close();
                    return;
                }
                final Image.Plane plane = image.getPlanes()[0];
                final int width = reader.getWidth();
                final int height = reader.getHeight();
                final int bytesPerPixel = 4;
                final int rowStride = plane.getRowStride();
                final int rowBytes = width * bytesPerPixel;
                Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
                // Example: a width of 1080 gives rowBytes 4320. With a rowStride of 4352, each row
                // copies its first 4320 bytes and skips 32 bytes of padding, giving the tightly
                // packed rows that copyPixelsFromBuffer reads in sequence.
                if (rowStride != rowBytes) {
                    // 行有填充时逐行拷贝，去掉填充字节
                    byte[] src = toByteArray(plane.getBuffer());
                    byte[] data = new byte[height * rowBytes];
                    // If the buffer converts to null, the bitmap stays blank but is still passed
                    // to the callback.
                    if (src == null) {
                        Log.e("ImageUtil", "onImageAvailable: source is null");
                    } else {
                        for (int i = 0; i < height; i++) {
                            System.arraycopy(src, i * rowStride, data, i * rowBytes, rowBytes);
                        }
                        ByteBuffer buffer = ByteBuffer.wrap(data);
                        bitmap.copyPixelsFromBuffer(buffer);
                    }
                } else {
                    ByteBuffer buffer = plane.getBuffer();
                    bitmap.copyPixelsFromBuffer(buffer);
                }
                if (callback != null) {
                    callback.onBitmapLoaded(bitmap);
                }
                // Closing releases the reader after this single capture, so no further frames can
                // be acquired.
                reader.close();
            }
        };
        imageReader.setOnImageAvailableListener(imageAvailableListener, null);


        // The view is recorded into a RenderNode that carries the blur RenderEffect, which needs
        // API level 31. Drawing that node onto the reader surface's hardware canvas applies the
        // blur.
        RenderNode blurNode = new RenderNode("tempBlur");
        //模糊效果
        RenderEffect blurEffect = RenderEffect.createBlurEffect(blurRadius, blurRadius,
                Shader.TileMode.CLAMP);
        blurNode.setRenderEffect(blurEffect);
        blurNode.setPosition(0, 0, imageView.getWidth(), imageView.getHeight());
        Canvas tempCanvas = blurNode.beginRecording(imageView.getWidth(), imageView.getHeight());
        //把原View绘制到离屏缓冲区
        imageView.draw(tempCanvas);
        blurNode.endRecording();
        Canvas surfaceCanvas = null;
        try {
            // If lockHardwareCanvas throws IllegalStateException, nothing is posted and the
            // listener never fires. Otherwise the finally block posts the canvas, which triggers
            // the listener.
            surfaceCanvas = imageReader.getSurface().lockHardwareCanvas();
            //把经过模糊后的图像，绘制到真正的Canvas中
            surfaceCanvas.drawRenderNode(blurNode);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (surfaceCanvas != null) {
                imageReader.getSurface().unlockCanvasAndPost(surfaceCanvas);
            }
        }
    }

    /**
     * Caps the height at 16:9 of the real width. Example: 1080x2400 has 2.22 > 1.78, giving
     * 1080*16/9 = 1920; 1080x1920 is not above 16/9, so 1920 is returned as is. A null context
     * gives 0.
     */
    public static int getAdaptedHeight(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = systemService.getDefaultDisplay();

        Point point = new Point();
        defaultDisplay.getRealSize(point);
        int h = point.y;
        int w = point.x;
        //高宽比
        double aspect = h * 1.0 / w;
        //最合适尺寸 高宽比例
        double fit = 16.0 / 9.0;
        if (aspect > fit) {
            return w * 16 / 9;
        }
        return h;
    }

    /**
     * Caps the width at 9/16 of the real height. Example: 2400x1080 has 2.22 > 0.5625, giving
     * 1080*9/16 = 607 after integer division; 1080x2400 has 0.45, so 1080 is returned.
     */
    public static int getAdaptedWidth(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = systemService.getDefaultDisplay();

        Point point = new Point();
        defaultDisplay.getRealSize(point);
        int w = point.x;
        int h = point.y;
        //宽高比
        double aspect = w * 1.0 / h;
        //最合适尺寸 宽高比例
        double fit = 9.0 / 16.0;
        if (aspect > fit) {
            return h * 9 / 16;
        }
        return w;
    }

    /**
     * Loads a drawable from the package at resPath through a separate AssetManager and Resources
     * that share the context's display metrics and configuration. A drawable already at reqWidth x
     * reqHeight is returned as decoded; otherwise cropWallpaper produces that size. A missing
     * resource or any exception gives null.
     */
    public static Bitmap loadScaledPluginBitmap(Context context, String resPath,
                                                String pkgName, String resName,
                                                int reqWidth, int reqHeight) {
        try {
            // AssetManager.class.newInstance creates the manager by reflection, and resPath is
            // passed with it to ThemeUtilities.addAssetPathToManager before Resources are built on
            // it.
            AssetManager newAssetManager = AssetManager.class.newInstance();
            ThemeUtilities.addAssetPathToManager(resPath, newAssetManager);
            Resources resources = new Resources(newAssetManager,
                    context.getResources().getDisplayMetrics(),
                    context.getResources().getConfiguration());
            int resId = 0;
            // For system theme paths, the variant named resName + "_" + the lowercase country
            // code takes priority over the plain name.
            if (ThemeUtilities.isSystemThemePath(resPath) && !TextUtils.isEmpty(AppFlags.countryCode)) {
                // 先尝试加载适配平台的资源
                resId = resources.getIdentifier(resName + "_" + AppFlags.countryCode.toLowerCase(), "drawable", pkgName);
            }
            // 加载默认的资源
            if (resId == 0) {
                // Reached when the system-theme check fails or the country variant has no id; for
                // example, resName bg with countryCode IN tries bg_in first and then bg here.
                resId = resources.getIdentifier(resName, "drawable", pkgName);
            }
            if (resId != 0) {
                // decodeResource returns null when the resource cannot be decoded, and the method
                // then falls through to return null.
                Bitmap decodedBitmap = BitmapFactory.decodeResource(resources, resId);
                if (decodedBitmap != null) {
                    if (decodedBitmap.getWidth() == reqWidth
                            && decodedBitmap.getHeight() == reqHeight) {
                        return decodedBitmap;
                    }
                    Bitmap scaledBitmap = cropWallpaper(decodedBitmap, reqWidth, reqHeight);
                    if (scaledBitmap != null) {
                        // cropWallpaper has already recycled decodedBitmap, so this call does
                        // nothing because recycleBitmap checks isRecycled.
                        recycleBitmap(decodedBitmap);
                        return scaledBitmap;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /*
     * 加载模块资源内容的大图
     */
    public static Bitmap loadScaledResourceBitmap(Resources resources, String resPath,
                                                  String pkgName, String resName,
                                                  int reqWidth, int reqHeight) {
        // Uses the same lookup, size check and crop as loadScaledPluginBitmap, but against the
        // caller's Resources; resPath only decides whether the country-specific name is tried.
        try {
            int resId = 0;
            if (ThemeUtilities.isSystemThemePath(resPath) && !TextUtils.isEmpty(AppFlags.countryCode)) {
                // 先尝试加载适配平台的资源
                resId = resources.getIdentifier(resName + "_" + AppFlags.countryCode.toLowerCase(), "drawable", pkgName);
            }
            // 加载默认的资源
            if (resId == 0) {
                resId = resources.getIdentifier(resName, "drawable", pkgName);
            }
            if (resId != 0) {
                Bitmap decodedBitmap = BitmapFactory.decodeResource(resources, resId);
                if (decodedBitmap != null) {
                    if (decodedBitmap.getWidth() == reqWidth
                            && decodedBitmap.getHeight() == reqHeight) {
                        return decodedBitmap;
                    }
                    Bitmap scaledBitmap = cropWallpaper(decodedBitmap, reqWidth, reqHeight);
                    if (scaledBitmap != null) {
                        recycleBitmap(decodedBitmap);
                        return scaledBitmap;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * <p>Returns <code>true</code> if <code>bitmap</code> is neither <code>null</code>
     * nor <code>recycle()</code>.</p>
     *
     * @param bitmap An image.
     */
    public static boolean isBitmapValid(Bitmap bitmap) {
        return !(bitmap == null || bitmap.isRecycled());
    }

    /**
     * <p>Invokes <code>recycle()</code> on <code>bitmap</code> if the value is valid neither
     * <code>null</code> nor recycled yet.</p>
     *
     * @param bitmap An image.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Writes a JPEG at quality 100, replacing any existing file. The bitmap is recycled in finally
     * whether or not writing succeeded, so the caller must not use it afterwards. Errors,
     * including a null bitmap or path, are caught and logged only when DebugConfig.debugEnabled is
     * set.
     */
    public static void saveBitmapToFile(Bitmap resultBitmap, String savePath) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File saveFile = new File(savePath);
            if (saveFile.exists()) {
                saveFile.delete();
            }
            fos = new FileOutputStream(saveFile);
            bos = new BufferedOutputStream(fos);
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            if (DebugConfig.debugEnabled)
                Log.e("ImageUtil", "saveBitmap2File error =" + e);
        } finally {
            FileUtil.closeQuietly(bos);
            FileUtil.closeQuietly(fos);
            recycleBitmap(resultBitmap);
        }
    }

    /**
     * Stretches to exactly reqWidth x reqHeight with separate x and y factors, so the aspect ratio
     * is not kept; for example, 200x100 to 100x100 uses 0.5 and 1.0. inBitmap must be non-null,
     * and it is not recycled.
     */
    public static Bitmap scaleBitmap(Bitmap inBitmap, int reqWidth, int reqHeight) {
        int oldWidth = inBitmap.getWidth();
        int oldHeight = inBitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleX = (float) reqWidth / oldWidth;
        float scaleY = (float) reqHeight / oldHeight;
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(inBitmap, 0, 0, oldWidth, oldHeight,
                matrix, true);
    }
}
