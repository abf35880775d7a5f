// Stand-in for the launcher icon library's com.android.launcher3.icons.BitmapInfo (AOSP
// iconloaderlib, not published): the bitmap an icon factory made.
package com.android.launcher3.icons;

import android.graphics.Bitmap;

public class BitmapInfo {

    public final Bitmap icon;

    public BitmapInfo(Bitmap icon) {
        this.icon = icon;
    }
}
