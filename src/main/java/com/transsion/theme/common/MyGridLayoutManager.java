/*
 * Grid layout manager that turns off predictive item animations and silently swallows any
 * exception thrown while laying out children, so a failed pass keeps whatever layout the parent
 * class had done before it threw.
 */
package com.transsion.theme.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyGridLayoutManager extends GridLayoutManager {

 public MyGridLayoutManager(Context context, int spanCount) {
  super(context, spanCount);
 }

 public MyGridLayoutManager(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
  super(context, set, defStyleAttr, defStyleRes);
 }

 @Override
 public boolean supportsPredictiveItemAnimations() {
  // Returning false makes RecyclerView skip the pre-layout pass that predictive animations need.
  return false;
 }

 @Override
 public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
  try {
   super.onLayoutChildren(recycler, state);
  } catch (Exception e) {
   // Exceptions during layout are ignored.
  }

 }
}
