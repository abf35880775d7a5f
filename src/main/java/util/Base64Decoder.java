package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Turns the base64 images of the account server (captchas, avatars) into bitmaps.
 */
public abstract class Base64Decoder {

    /**
     * Hears where an avatar image was stored, or null when it could not be.
     */
    public interface ImageCallback {
        void onResult(String path);
    }

    /**
     * Null for empty or undecodable input. A "data:image/...;base64," prefix is skipped.
     */
    public static Bitmap decode(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
