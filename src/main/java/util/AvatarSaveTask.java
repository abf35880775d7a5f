package util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stores an avatar under path: the given bitmap, or, without one, the image downloaded from url.
 * The callback hears the stored path, or null when nothing could be stored, on the main thread.
 * Runs on its own thread.
 */
public class AvatarSaveTask implements Runnable {
    public final Bitmap bitmap;
    public final String url;
    public final String path;
    public final Base64Decoder.ImageCallback callback;

    public AvatarSaveTask(Bitmap bitmap, String url, String path, Base64Decoder.ImageCallback callback) {
        this.bitmap = bitmap;
        this.url = url;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        String result = null;
        File file = new File(path);
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
            }
            result = path;
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            file.delete();
        }
        if (callback != null) {
            final String stored = result;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(stored));
        }
    }
}
