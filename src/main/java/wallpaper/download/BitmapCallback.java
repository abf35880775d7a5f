package wallpaper.download;

import android.graphics.Bitmap;

/**
 * Receives a bitmap made off the caller's path, such as a blurred copy of a view's image.
 */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
