// Stand-in for the maker's widgetslib OverBoundNestedScrollView: a NestedScrollView that, once
// over-bound is enabled, lets the user pull past its edges and shows the edge effect there.
package com.transsion.widgetslib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class OverBoundNestedScrollView extends NestedScrollView {

    public OverBoundNestedScrollView(Context context) {
        this(context, null);
    }

    public OverBoundNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void enableOverBound() {
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
