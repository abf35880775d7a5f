// Stand-in for the maker's launcher icon manager (com.transsion.launcher3.icons.TrIconManager):
// gives an adaptive icon the themed look, its monochrome layer (else its foreground) tinted in the
// system accent colours over a solid background.
package com.transsion.launcher3.icons;

import android.content.Context;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class TrIconManager {
    private static final TrIconManager INSTANCE = new TrIconManager();

    public static TrIconManager getInstance() {
        return INSTANCE;
    }

    public Drawable applyIconColorForAdaptiveIconDrawable(Context context, AdaptiveIconDrawable icon) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return icon;
        }
        Drawable layer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && icon.getMonochrome() != null
                ? icon.getMonochrome() : icon.getForeground();
        if (layer == null) {
            return icon;
        }
        if (layer.getConstantState() != null) {
            layer = layer.getConstantState().newDrawable();
        }
        layer = layer.mutate();
        layer.setTint(context.getColor(android.R.color.system_accent1_800));
        return new AdaptiveIconDrawable(
                new ColorDrawable(context.getColor(android.R.color.system_accent1_100)), layer);
    }
}
