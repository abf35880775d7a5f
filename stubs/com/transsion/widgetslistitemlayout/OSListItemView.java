// Stand-in for the maker's list item layout (com.transsion.widgetslistitemlayout.OSListItemView): a
// row of a left image, drawn inside a coloured ring, and a title.
package com.transsion.widgetslistitemlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OSListItemView extends LinearLayout {
    private final ImageView leftImage;
    private final TextView title;
    private final GradientDrawable ring = new GradientDrawable();

    public OSListItemView(Context context) {
        this(context, null);
    }

    public OSListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        setPadding(padding, padding, padding, padding);
        leftImage = new ImageView(context);
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke((int) density, Color.TRANSPARENT);
        leftImage.setBackground(ring);
        leftImage.setPadding((int) (4 * density), (int) (4 * density), (int) (4 * density), (int) (4 * density));
        addView(leftImage, new LayoutParams((int) (36 * density), (int) (36 * density)));
        title = new TextView(context);
        title.setPadding(padding, 0, 0, 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** The row has one image, at index 0. */
    public ImageView getImageView(int index) {
        return index == 0 ? leftImage : null;
    }

    public TextView getViewTitle() {
        return title;
    }

    public void setLeftImageStrokeColor(int color) {
        ring.setStroke((int) getResources().getDisplayMetrics().density, color);
    }
}
