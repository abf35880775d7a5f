/*
 * Base RecyclerView adapter that, when constructed, stores the context and its resources, the
 * display width in pixels and four spacing sizes. Subclasses then read plain int fields instead of
 * resolving resources on every bind; nothing in this class refreshes these values later.
 */
package app.recycler2;

import android.content.Context;
import android.content.res.Resources;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;

public abstract class BaseThemeAdapter extends RecyclerView.Adapter {
    protected Context context;
    protected Resources resources;

    protected int screenWidth;
    protected int spacingLarge;
    protected int spacingMedium;
    protected int spacingSmall;
    protected int spacingMini;

    public BaseThemeAdapter(Context context) {
        this.context = context;
        this.resources = context.getResources();

        this.screenWidth = resources.getDisplayMetrics().widthPixels;

        spacingLarge = getDimenPixelSize(DimenRes.spacingLarge);
        spacingMedium = getDimenPixelSize(DimenRes.spacingMedium);
        spacingSmall = getDimenPixelSize(DimenRes.spacingSmall);
        spacingMini = getDimenPixelSize(DimenRes.spacingMini);
    }

    /**
     * Converts a dimension resource to whole pixels through getDimensionPixelSize, which rounds
     * the value and keeps any nonzero size at least one pixel.
     */
    protected int getDimenPixelSize(int dimenRes){
        return resources.getDimensionPixelSize(dimenRes);
    }
}
