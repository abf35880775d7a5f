// Stand-in for the maker's list item layout (com.transsion.widgetslistitemlayout.OSListItemView): a
// row of a left image, drawn inside a coloured ring, a title and, once asked for, a switch at the end.
package com.transsion.widgetslistitemlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class OSListItemView extends LinearLayout {
    private final ImageView leftImage;
    private final TextView title;
    private final GradientDrawable ring = new GradientDrawable();
    private Switch rowSwitch;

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

    /**
     * The switch at the row's end, added on the first call. It only shows the state: a tap goes
     * to the row.
     */
    public Switch getSwitch() {
        if (rowSwitch == null) {
            rowSwitch = new Switch(getContext());
            rowSwitch.setClickable(false);
            rowSwitch.setFocusable(false);
            addView(rowSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return rowSwitch;
    }

    public void setLeftImageStrokeColor(int color) {
        ring.setStroke((int) getResources().getDisplayMetrics().density, color);
    }
}
