/*
 * Adds no behaviour of its own: both constructors pass through to OverscrollRecyclerView, and the
 * two-argument one uses defStyle 0 so the view can be inflated from XML.
 */
package com.transsion.theme.springview;

import android.content.Context;
import android.util.AttributeSet;

import app.recycler.OverscrollRecyclerView;

public class SpringRecyclerView extends OverscrollRecyclerView {

  public SpringRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SpringRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
