/*
 * Holds a large and a small bitmap so callers can release their native memory separately.
 */
package app.theme.list;

import android.graphics.Bitmap;

public class RecyclableBitmaps {
    private Bitmap largeBitmap;
    private Bitmap smallBitmap;

    public Bitmap getLargeBitmap() {
        return largeBitmap;
    }

    public Bitmap getSmallBitmap() {
        return smallBitmap;
    }

    public void recycleLargeBitmap() {
        // Recycles only a live bitmap and then clears the field, so a repeated call does nothing
        // and the getter returns null afterwards.
        if (largeBitmap != null && !largeBitmap.isRecycled()) {
            largeBitmap.recycle();
            largeBitmap = null;
        }
    }

    public void recycleSmallBitmap() {
        if (smallBitmap != null && !smallBitmap.isRecycled()) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
    }

    public void setLargeBitmap(Bitmap bitmap) {
        largeBitmap = bitmap;
    }

    public void setSmallBitmap(Bitmap bitmap) {
        smallBitmap = bitmap;
    }

}
