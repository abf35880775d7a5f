/*
 * Shapes an image button into a raised oval. The outline provider traces an oval over the view's
 * current width and height, clipping to that outline cuts the content to it, and the elevation
 * casts the shadow.
 */
package com.transsion.theme.common.customview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;

/**
 * A floating action button: an image button clipped to an oval and raised with a shadow.
 */
public class FloatingOvalButton extends ImageButton {

    public FloatingOvalButton(Context context) {
        this(context, null);
    }

    public FloatingOvalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
        // Six density-independent pixels: at density 3.0 the elevation is 18 px.
        setElevation(getResources().getDisplayMetrics().density * 6);
    }
}
