/*
 * Stores bitmaps as PNG files in a bitmap_cache folder under the app's files directory, keyed by
 * file name. initCacheDir must run first: until then cacheDir is null, deletes are skipped, and
 * reads and saves resolve the bare file name as the path. Read and save failures are swallowed and
 * logged only when DebugConfig.debugEnabled is set.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public abstract class BitmapCacheHelper {
    private static File cacheDir;

    
    public static void deleteFromCache(String fileName) {
        try {
            File file = cacheDir;
            if (file != null && file.isDirectory()) {
                // The outcome is logged at error level in both cases; the caller gets no result.
                Log.e("BitmapCacheHelper", new File(cacheDir, fileName).delete() ? "cache delete success":"cache delete fail");
            }
        } catch (Exception e) {
            Log.e("BitmapCacheHelper", e.toString());
        }

    }

   
    /**
     * Returns null when the file is missing, cannot be decoded, or reading throws.
     */
    public static Bitmap getFromCache(String fileName) {
        Bitmap bitmap = null;
        try {
            File file = new File(cacheDir, fileName);
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(fis);
                }
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.d("BitmapCacheHelper", "getBitmapFromCache = " + e);
            }
        }
        return bitmap;
    }

    
    public static void initCacheDir(Context context) {
        cacheDir = new File(context.getFilesDir(), "bitmap_cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

  
    public static void saveToCache(String fileName, Bitmap bitmap) {
        // A cached file that decodes is kept and never overwritten, and checking for it decodes
        // the whole image.
        if (getFromCache(fileName) != null) {
            return;
        }
        File file = new File(cacheDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.d("BitmapCacheHelper", "saveBitmapToCache = " + e);
            }
        }
    }
}
