/*
 * Shares a bitmap as a JPEG through the system chooser. shareImage starts ShareImageTask on a
 * cached pool. In the background, the task can draw a TextView's rendering onto the bottom of a
 * copy of the bitmap, then writes the result into a Theme folder under the external Pictures
 * directory. Back on the main thread, the saved file becomes a FileProvider content URI and is
 * sent with ACTION_SEND. Any exception at that stage shows a share-failed toast.
 */
package app.theme.online;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.recycler2.ToastUtils;
import app.resources.StringRes;
import app.thread.ThreadUtils;
import app.util.FileUtil;
import app.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ThemeSharePresenter {
    private Context context;
    /**
     * setFileName replaces this default, and watermarked saves prefix it with "watermark_".
     */
    private String fileName = "share.jpg";

    public ThemeSharePresenter(Context c) {
        this.context = c;
    }

    private Bitmap drawWatermark(Bitmap b, TextView v) {
        Bitmap tempBmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(tempBmp);
        v.draw(c);
        int bw = b.getWidth();
        int bh = b.getHeight();
        Bitmap resultBmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        c = new Canvas(resultBmp);
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
        c.drawBitmap(b, 0f, 0f, pt);
        // The overlay's bottom edge sits on the image's bottom edge. Example: a 1920-pixel-high
        // image and a 120-pixel-high view put the overlay at y 1800.
        c.drawBitmap(tempBmp, 0f, bh - tempBmp.getHeight(), pt);
        c.save();
        c.restore();
        // Only the temporary view rendering is recycled here; the source bitmap b is left
        // untouched.
        ImageUtils.recycleBitmap(tempBmp);
        return resultBmp;
    }

    private File saveBitmapToFile(Bitmap b, boolean watermark) {
        String dirPath = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator + "Theme";
        FileUtil.createDirectory(dirPath);
        String name = fileName;
        // Example: "share.jpg" with watermark becomes "watermark_share.jpg". An empty name stays
        // unchanged.
        if (!TextUtils.isEmpty(name) && watermark) {
            name = "watermark_" + name;
        }
        Log.d("ThemeSharePresenter", "bitMap2File: mFileName = " + name);
        File file = new File(dirPath, name);
        // Any earlier file with the same name is deleted first, so each share replaces it.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A false return is turned into an exception, so the catch deletes the partial file
            // and returns null.
            if (!b.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("compress failed");
            }
            out.flush();
            out.close();
            // Only the watermarked bitmap is recycled, since drawWatermark created it. In the
            // plain case the caller's bitmap stays usable.
            if (watermark) {
                b.recycle();
            }
        } catch (Exception e) {
            Log.e("ThemeSharePresenter", "bitMap2File: e = " + e);
            file.delete();
            return null;
        } finally {
            // Closes the stream when an exception skipped the close above.
            FileUtil.closeQuietly(out);
        }
        return file;
    }

    public void setFileName(String f) {
        fileName = f;
    }

    public void shareImage(Bitmap b, TextView v, boolean watermark) {
        new ShareImageTask(this, b, v, watermark).executeOnExecutor(ThreadUtils.getCachedPool());
    }

    private static class ShareImageTask extends AsyncTask<Void, Void, File> {
        /**
         * Weak, so the task does not keep the presenter alive. If the presenter is collected, both
         * phases do nothing.
         */
        private WeakReference presenterRef;
        private Bitmap bitmap;
        private TextView view;
        private boolean watermark;

        public ShareImageTask(ThemeSharePresenter presenter, Bitmap b, TextView v, boolean watermark) {
            presenterRef = new WeakReference<>(presenter);
            this.bitmap = b;
            this.view = v;
            this.watermark = watermark;
        }

        private ThemeSharePresenter getPresenter() {
            return (presenterRef != null) ? (ThemeSharePresenter) presenterRef.get() : null;
        }

        @Override
        protected File doInBackground(Void... voids) {
            ThemeSharePresenter p = getPresenter();
            if (p != null) {
                return p.saveBitmapToFile(watermark ?
                        p.drawWatermark(bitmap, view) : bitmap, watermark);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            try {
                ThemeSharePresenter p = getPresenter();
                // Sharing needs the presenter still alive and the file written. The authority
                // passed to getUriForFile must match a FileProvider declared for the app.
                if (p != null && file != null && file.exists()) {
                    Uri uri = FileProvider.getUriForFile(p.context,
                            "com.transsion.theme.shareprovider.fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    p.context.startActivity(Intent.createChooser(intent,
                            p.context.getString(StringRes.shareChooserTitle)));
                }
            } catch (Exception e) {
                ToastUtils.showToastDuration(StringRes.shareFailed);
            }
        }
    }
}
