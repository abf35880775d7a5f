/*
 * Builds DIY preview bitmaps: a wallpaper preview with a frame on top, and an icon preview that
 * adds a three-by-four grid of app icons. The icons come from a directory when files exist there
 * and from bundled drawables otherwise. Both compose methods read their sizes from the Activity
 * given to setActivity, which is held weakly, so they return null until it is set or after it is
 * collected. The two frame bitmaps are built lazily, kept across calls, and freed only by
 * recycleBitmaps. Helpers scale bitmaps, fill a RecyclableBitmaps holder from a directory or a
 * zip, and save a bitmap as a JPEG.
 */
package diy;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import app.util.DebugConfig;
import com.transsion.uiengine.theme.utils.XBitmapUtils;
import app.util.FileUtil;
import app.util.ImageUtils;
import app.util.ThemeUtilities;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.theme.list.RecyclableBitmaps;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class DiyImageHelper {

    /**
     * Weak so the helper does not keep the Activity alive; stays null until setActivity is called.
     */
    private WeakReference activityRef;
    private Bitmap frameBitmap;
    /**
     * Fallback icon drawables, in the same order as iconNames, so index i - 1 pairs the two
     * arrays.
     */
    private int[] iconResIds = null;
    private String[] iconNames = null;
    /**
     * Built on first use by composeIconWallpaper and reused until recycleBitmaps frees it.
     */
    private Bitmap iconFrameBitmap;

    private Activity getActivity() {
        return activityRef != null ? (Activity) activityRef.get() : null;
    }

    /**
     * The new helper has no Activity, so setActivity must be called before the compose methods can
     * return anything but null.
     */
    public static DiyImageHelper create() {
        return new DiyImageHelper();
    }

    /**
     * Returns a preview of the wallpaper stretched to the preview size, with the icon frame over
     * it and twelve icons on top. The source is originalBitmap when valid, else the file decoded
     * from wallpaperPath. Returns null without an Activity, without any source bitmap, or when the
     * icon frame is not valid. A non-null source, including a caller's originalBitmap, is
     * recycled, so callers must not reuse it.
     */
    public Bitmap composeIconWallpaper(String iconDir, String wallpaperPath, Bitmap originalBitmap) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        int width = activity.getResources().getDimensionPixelSize(DimenRes.diyPreviewWidth);
        int height = activity.getResources().getDimensionPixelSize(DimenRes.diyPreviewHeight);
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        boolean wallpaperReady = true;
        Bitmap sourceBitmap = originalBitmap;
        if (!ImageUtils.isBitmapValid(sourceBitmap)) {
            sourceBitmap = BitmapFactory.decodeFile(wallpaperPath);
        }
        // scaleBitmap recycles sourceBitmap itself whenever it returns a different bitmap; the
        // checks below then free only what is still live.
        Bitmap scaledBitmap = scaleBitmap(sourceBitmap, width, height);
        if (scaledBitmap == null) {
            if (ImageUtils.isBitmapValid(sourceBitmap)) {
                sourceBitmap.recycle();
            }
            return null;
        }
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
        // The scaled copy is already drawn into resultBitmap, so it can be freed here; when
        // scaling returned the source itself, this frees the source too.
        if (ImageUtils.isBitmapValid(scaledBitmap)) {
            scaledBitmap.recycle();
        }
        if (ImageUtils.isBitmapValid(sourceBitmap)) {
            sourceBitmap.recycle();
        }

        if (iconFrameBitmap == null) {
            Drawable frameDrawable = activity.getResources().getDrawable(DrawableIds.diyIconPreviewFrame);
            iconFrameBitmap = XBitmapUtils.drawableToBmp(activity, frameDrawable);
        }
        if (ImageUtils.isBitmapValid(iconFrameBitmap)) {
            canvas.drawBitmap(iconFrameBitmap, 0, 0, paint);
        } else {
            wallpaperReady = false;
        }
        if (!wallpaperReady) {
            return null;
        }

        Resources mRes = activity.getResources();
        if (mRes == null) {
            return null;
        }
        int iconSize = mRes.getDimensionPixelSize(DimenRes.diyIconSize);
        int spaceWidth = mRes.getDimensionPixelSize(DimenRes.diyIconSpacing);
        int topOffsetLine1 = mRes.getDimensionPixelSize(DimenRes.diyIconTop);
        // For example, with top 40, icon size 100, spacing 20 and row gap 30, the three rows start
        // at 40, 160 and 290.
        int topOffsetLine2 = topOffsetLine1 + iconSize + mRes.getDimensionPixelSize(DimenRes.diyIconSpacing);
        int topOffsetLine3 = topOffsetLine2 + iconSize + mRes.getDimensionPixelSize(DimenRes.diyIconRowGap);
        int leftOffset = mRes.getDimensionPixelSize(DimenRes.diyIconLeft);
        // 12 icons laid out in three rows of four
        for (int i = 1; i <= 12; i++) {
            int top;
            int left;
            // Icon i goes in row (i - 1) / 4, column (i - 1) % 4; for example, i = 6 is column 1
            // of row two, so left = leftOffset + (iconSize + spaceWidth).
            if (i <= 4) {
                left = leftOffset + (iconSize + spaceWidth) * (i - 1);
                top = topOffsetLine1;
            } else if (i > 4 && i <= 8) {
                left = leftOffset + (iconSize + spaceWidth) * (i - 5);
                top = topOffsetLine2;
            } else {
                left = leftOffset + (iconSize + spaceWidth) * (i - 9);
                top = topOffsetLine3;
            }

            // The loop checks on every pass, but only the first call fills these, and the fields
            // keep them for later calls.
            if (iconResIds == null) {
                iconResIds = new int[]{DrawableIds.diyIconClock,
                        DrawableIds.diyIconFileManager,
                        DrawableIds.diyIconSettings,
                        DrawableIds.diyIconMusic,
                        DrawableIds.diyIconCamera,
                        DrawableIds.diyIconTheme,
                        DrawableIds.diyIconMessages,
                        DrawableIds.diyIconFmRadio,
                        DrawableIds.diyIconNotes,
                        DrawableIds.diyIconPhone,
                        DrawableIds.diyIconGallery,
                        DrawableIds.diyIconContacts};
            }
            if (iconNames == null) {
                iconNames = new String[]{"Clock",
                        "FileManager",
                        "Settings",
                        "Music",
                        "Camera",
                        "Theme",

                        "Messages",
                        "FMRadio",
                        "Notes",
                        "Phone",
                        "Gallery",
                        "Contacts"
                };
            }
            // Prefer .jpg, then .png, then .webp; otherwise use the built-in icon
            String iconPath = null;
            String separator = File.separator;
            // A later hit overwrites iconPath, so with both Camera.png and Camera.jpg present, the
            // .jpg is used.
            String tempPath = iconDir + separator + iconNames[i - 1] + ".webp";
            if (FileUtil.isPathExisting(tempPath)) {
                iconPath = tempPath;
            }
            tempPath = iconDir + separator + iconNames[i - 1] + ".png";
            if (FileUtil.isPathExisting(tempPath)) {
                iconPath = tempPath;
            }
            tempPath = iconDir + separator + iconNames[i - 1] + ".jpg";
            if (FileUtil.isPathExisting(tempPath)) {
                iconPath = tempPath;
            }

            Bitmap iconBitmap;
            if (iconPath != null) {
                iconBitmap = BitmapFactory.decodeFile(iconPath);
            } else {
                iconBitmap = BitmapFactory.decodeResource(activity.getResources(), iconResIds[i - 1]);
            }
            if (iconBitmap != null) {
                // Scaled to an iconSize square; scaleBitmap may already have recycled iconBitmap,
                // which the validity check below allows for.
                Bitmap iconScaledBitmap = scaleBitmap(iconBitmap, iconSize, iconSize);
                if (iconScaledBitmap != null) {
                    canvas.drawBitmap(iconScaledBitmap, left, top, paint);
                }
                if (ImageUtils.isBitmapValid(iconBitmap)) {
                    iconBitmap.recycle();
                }
                if (iconScaledBitmap != null && !iconScaledBitmap.isRecycled()) {
                    iconScaledBitmap.recycle();
                }
            }
        }
        return resultBitmap;
    }

    /**
     * Returns the wallpaper stretched to the preview size with the wallpaper frame drawn on top.
     * Uses diyBitmap when valid, else decodes wallpaperPath, and returns null without an Activity
     * or a source bitmap. An unusable frame is skipped rather than failing the preview. A non-null
     * source, including diyBitmap, is recycled.
     */
    public Bitmap composeWallpaper(String wallpaperPath, Bitmap diyBitmap) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Resources res = activity.getResources();
        if (res == null) {
            return null;
        }
        int width = res.getDimensionPixelSize(DimenRes.diyPreviewWidth);
        int height = res.getDimensionPixelSize(DimenRes.diyPreviewHeight);

        Bitmap destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(destBitmap);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Bitmap sourceBitmap = diyBitmap;
        if (!ImageUtils.isBitmapValid(sourceBitmap)) {
            sourceBitmap = BitmapFactory.decodeFile(wallpaperPath);
        }
        Bitmap scaledBitmap = scaleBitmap(sourceBitmap, width, height);
        if (scaledBitmap == null) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            return null;
        }
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
        if (!scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }

        if (frameBitmap == null) {
            Drawable frameDrawable = res.getDrawable(DrawableIds.diyWallpaperPreviewFrame);
            frameBitmap = XBitmapUtils.drawableToBmp(activity, frameDrawable);
        }
        if (ImageUtils.isBitmapValid(frameBitmap)) {
            canvas.drawBitmap(frameBitmap, 0, 0, paint);
        }
        return destBitmap;
    }

    /**
     * Nulls both cached frames so the next compose call rebuilds them; a second call does nothing.
     */
    public void recycleBitmaps() {
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        if (iconFrameBitmap != null && !iconFrameBitmap.isRecycled()) {
            iconFrameBitmap.recycle();
            iconFrameBitmap = null;
        }
    }

    /**
     * Files in resPath/wallpaper whose names start with smallFileName or largeFileName come first.
     * When several files match one prefix, each decode replaces the last, and a name that matches
     * both prefixes counts as small. Any slot still null afterwards, including one whose file
     * failed to decode, is taken from the zip at zipPath.
     */
    public void loadWallpapers(String zipPath, String resPath, String smallFileName,
                               String largeFileName, RecyclableBitmaps recyclableBitmaps) {

        File file;
        File[] files;
        if (!TextUtils.isEmpty(resPath)) {
            String wallpaperPath = (resPath + File.separator + "wallpaper");
            file = new File(wallpaperPath);
            if (file.isDirectory() && (files = file.listFiles()) != null && files.length > 0) {
                for (File wallpaperFile : files) {
                    String name = wallpaperFile.getName();
                    if (name.startsWith(smallFileName)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(wallpaperFile.getPath());
                        recyclableBitmaps.setSmallBitmap(bitmap);
                    } else if (name.startsWith(largeFileName)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(wallpaperFile.getPath());
                        recyclableBitmaps.setLargeBitmap(bitmap);
                    }
                }
            }
        }
        if (recyclableBitmaps.getSmallBitmap() == null) {
            recyclableBitmaps.setSmallBitmap(ThemeUtilities.getThemeImageFromZip(zipPath, smallFileName));
        }
        if (recyclableBitmaps.getLargeBitmap() == null) {
            recyclableBitmaps.setLargeBitmap(ThemeUtilities.getThemeImageFromZip(zipPath, largeFileName));
        }
    }

    /**
     * Stretches src to exactly targetWidth by targetHeight with separate x and y factors, so the
     * aspect ratio is not kept; for example, 1080x1920 to 540x1200 uses 0.5 and 0.625. Returns
     * null for a null src; src is recycled whenever a new bitmap is returned.
     */
    public Bitmap scaleBitmap(Bitmap src, int targetWidth, int targetHeight) {
        if (src == null) {
            return null;
        }
        int bitmapWidth = src.getWidth();
        int bitmapHeight = src.getHeight();
        float scaleX = (targetWidth * 1.0f) / bitmapWidth;
        float scaleY = (targetHeight * 1.0f) / bitmapHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY); //长和宽放大缩小的比例
        Bitmap dest = Bitmap.createBitmap(src, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        // createBitmap can return src itself, and recycling it then would destroy the result.
        if (src != dest) {
            src.recycle();
        }
        return dest;
    }

    /**
     * Writes bitmap as a quality-100 JPEG into directory filePath, creating the directory if it is
     * absent. A file whose name without its last extension equals name is replaced under its own
     * full name; otherwise name.jpg is used. Exceptions are only logged, and only when debugging
     * is on.
     */
    public void saveBitmap(Bitmap bitmap, String name, String filePath) {
        FileOutputStream fileOutputStream = null;
        try {
            File newFile;
            File file = new File(filePath);
            String oldName = null;
            if (file.exists()) {
                // Reuse the name of an existing file with the same base name
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        String fileName = f.getName();
                        // contains is a quick pre-filter; the exact base-name check below means
                        // name wall matches wall.png but not wall2.png or wall.old.png.
                        if (fileName.contains(name) && fileName.lastIndexOf(".") >= 0) {
                            String nameTemp = fileName.substring(0, fileName.lastIndexOf("."));
                            if (nameTemp.equals(name)) {
                                oldName = f.getName();
                                break;
                            }
                        }
                    }
                }
            } else {
                file.mkdirs();
            }
            if (TextUtils.isEmpty(oldName)) {
                oldName = File.separator + name + ".jpg";
            }
            newFile = new File(file, oldName);
            if (newFile.exists()) {
                newFile.delete();
            }
            newFile.createNewFile();
            fileOutputStream = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("DiyHelper", "save error" + e.toString());
            }
        } finally {
            // Runs on success and on failure, so the stream is closed either way.
            FileUtil.closeQuietly(fileOutputStream);
        }
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }
}
