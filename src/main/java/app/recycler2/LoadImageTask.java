package app.recycler2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import app.resources.ImagePickerCallback;
import app.util.FileUtil;

/**
 * Turns the result of an image pick (the intent's uri) into a file path off the main thread: a
 * file uri gives its path, content is copied into the avatar cache folder. The path goes to the
 * callback on the main thread, while the callback is still alive.
 */
public class LoadImageTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final WeakReference<ImagePickerCallback> callbackRef;
    private final Uri uri;
    private boolean copied;

    public LoadImageTask(Context context, ImagePickerCallback callback, Intent data) {
        this.context = context.getApplicationContext();
        this.callbackRef = new WeakReference<>(callback);
        this.uri = data == null ? null : data.getData();
    }

    @Override
    protected String doInBackground(Void... params) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(FileUtil.getAvatarCacheDir(context), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            copied = true;
            return file.getPath();
        } catch (Exception e) {
            Log.e("LoadImageTask", "copy failed: " + e);
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        ImagePickerCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onImagePicked(path, copied);
        }
    }
}
