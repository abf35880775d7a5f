// Stand-in for the launcher icon library's com.android.launcher3.icons.BaseIconFactory (AOSP
// iconloaderlib, not published): draws an icon into a square bitmap of the launcher's icon size,
// badged by the platform for another user's profile.
package com.android.launcher3.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

public class BaseIconFactory {

    public static class IconOptions {
        UserHandle user;

        public IconOptions setUser(UserHandle user) {
            this.user = user;
            return this;
        }
    }

    protected final Context context;
    protected final int fillResIconDpi;
    protected final int iconBitmapSize;

    public BaseIconFactory(Context context, int fillResIconDpi, int iconBitmapSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.fillResIconDpi = fillResIconDpi;
        this.iconBitmapSize = iconBitmapSize;
    }

    public BitmapInfo createBadgedIconBitmap(Drawable icon, IconOptions options) {
        Drawable drawable = icon;
        if (options != null && options.user != null && !Process.myUserHandle().equals(options.user)) {
            drawable = context.getPackageManager().getUserBadgedIcon(icon, options.user);
        }
        // The drawable is stretched over the whole bitmap, with none of the normalizing, shadow or
        // adaptive-icon wrapping that the AOSP factory applies.
        Bitmap bitmap = Bitmap.createBitmap(iconBitmapSize, iconBitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, iconBitmapSize, iconBitmapSize);
        drawable.draw(canvas);
        return new BitmapInfo(bitmap);
    }
}
