/*
 * Maps an avatar URL to a file under the app's private Pictures/OriPicture/avatar directory by
 * taking the text from the URL's last slash onward. loadAvatar decodes that file on the calling
 * thread. saveAvatar and downloadAvatar first create the directory, then hand the work to an
 * AvatarSaveTask on a new thread, which reports through the callback.
 */
package app.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import util.AvatarSaveTask;
import util.Base64Decoder;

import java.io.File;

public class AvatarImageStore {

    /**
     * Both fields refer to the same eagerly created instance.
     */
    public static abstract class Holder {
        public static AvatarImageStore INSTANCE = new AvatarImageStore();
        public static AvatarImageStore instance = INSTANCE;
    }

    /**
     * The directory is only named here, not created; writers must call mkdirs on the subfolder
     * first, as saveAvatar does.
     */
    public static File getPicturesDir(Context context) {
        return new File(context.getFilesDir(), "Pictures");
    }

    /**
     * Returns null when the URL is empty or there is no files directory; otherwise it returns
     * whatever decodeFile yields, which is null for a missing or unreadable file.
     */
    public Bitmap loadAvatar(Context context, String avatarUrl) {
        Bitmap image = null;
        if (!TextUtils.isEmpty(avatarUrl) && context.getFilesDir() != null) {
            // Keeps the slash: for a/b/photo.png the name is /photo.png.
            String fileName = avatarUrl.substring(avatarUrl.lastIndexOf("/"));
            String path = getPicturesDir(context).getAbsolutePath() + "/OriPicture/avatar/" + fileName;
            try {
                image = BitmapFactory.decodeFile(path);
                return image;
            } catch (Exception e) {
                e.printStackTrace();
                return image;
            }
        } else {
            return null;
        }
    }

    public void saveAvatar(Context context, Bitmap bitmap, String avatarUrl, Base64Decoder.ImageCallback callback) {
        // Without a slash there is no file name to derive, so the callback gets null at once, on
        // the caller's thread.
        if (TextUtils.isEmpty(avatarUrl) || avatarUrl.lastIndexOf("/") == -1 || context.getFilesDir() == null) {
            callback.onResult(null);
            return;
        }
        String fileName = avatarUrl.substring(avatarUrl.lastIndexOf("/"));
        File file = new File(getPicturesDir(context).getAbsolutePath() + "/OriPicture/avatar");
        String path = file + "/" + fileName;
        if (!file.exists()) {
            file.mkdirs();
        }
        // Returns before the write is done; the callback is invoked by AvatarSaveTask, not here.
        new Thread(new AvatarSaveTask(bitmap, avatarUrl, path, callback)).start();
    }

    public void downloadAvatar(Context context, String avatarUrl, Base64Decoder.ImageCallback callback) {
        if (TextUtils.isEmpty(avatarUrl) || avatarUrl.lastIndexOf("/") == -1 || context.getFilesDir() == null) {
            callback.onResult(null);
            return;
        }
        String fileName = avatarUrl.substring(avatarUrl.lastIndexOf("/"));
        File file = new File(getPicturesDir(context).getAbsolutePath() + "/OriPicture/avatar");
        String path = file + "/" + fileName;
        if (!file.exists()) {
            file.mkdirs();
        }
        // Uses the same target path as saveAvatar, but passes no bitmap to the task.
        new Thread(new AvatarSaveTask(null, avatarUrl, path, callback)).start();
    }
}
