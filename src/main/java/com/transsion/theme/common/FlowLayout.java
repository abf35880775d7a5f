/*
 * Arranges child views left to right in rows, starting a new row when the next child would cross
 * the right padding, and mirrors each row under a right-to-left locale. onMeasure measures every
 * non-gone child and adds up the row heights to get its own height. onLayout then runs the same
 * wrap rule over those measured sizes to place the children, so the two loops must stay in step or
 * children land outside the measured height. Spacing comes from dimension resources, which XML
 * attributes can override.
 */
package com.transsion.theme.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import app.resources.AttrIds;
import app.resources.DimenRes;

public class FlowLayout extends ViewGroup {
    /**
     * Gap in pixels added after each child in a row; it is not part of the wrap test, so a child
     * may end flush against the right padding.
     */
    private int horizontalSpacing;
    /**
     * Set from the default locale at the start of each layout pass and read only inside onLayout.
     */
    private boolean rtl;
    private int verticalSpacing;

    public FlowLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FlowLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The resource values are defaults; the styled attributes below replace them only when the
        // XML sets them.
        this.horizontalSpacing = context.getResources().getDimensionPixelSize(DimenRes.flowLayoutHorizontalSpacing);
        this.verticalSpacing = context.getResources().getDimensionPixelSize(DimenRes.flowLayoutVerticalSpacing);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, AttrIds.flowLayout);
        this.horizontalSpacing = attributes.getDimensionPixelSize(AttrIds.flowLayoutHorizontalSpacing, this.horizontalSpacing);
        this.verticalSpacing = attributes.getDimensionPixelSize(AttrIds.flowLayoutVerticalSpacing, this.verticalSpacing);
        // Recycling returns the TypedArray to the shared pool, so it must come after the last
        // read.
        attributes.recycle();
    }

    private boolean isRtl() {
        // The direction comes from the default locale, not from this view's layoutDirection, so a
        // view forced to LTR still mirrors under an RTL locale.
        return View.LAYOUT_DIRECTION_RTL == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.rtl = isRtl();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // paddingLeft is reused below as the running x cursor and paddingTop as the top of the
        // current row.
        int width = right - left;
        int nowLineHeight = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                int measuredWidth = child.getMeasuredWidth();
                int measuredHeight = child.getMeasuredHeight();
                nowLineHeight = Math.max(measuredHeight, nowLineHeight);
                // Wrap to a new line when the child does not fit.
                if ((paddingLeft + measuredWidth) + getPaddingRight() > width) {
                    paddingTop += this.verticalSpacing + nowLineHeight;
                    nowLineHeight = measuredHeight;
                    paddingLeft = getPaddingLeft();
                }
                if (this.rtl) {
                    // Mirrors the cursor, so the child's right edge sits as far from the right
                    // bound as its left edge would sit from the left.
                    int childRight = width - paddingLeft;
                    child.layout(childRight - measuredWidth, paddingTop, childRight, paddingTop + measuredHeight);
                } else {
                    child.layout(paddingLeft, paddingTop, paddingLeft + measuredWidth, paddingTop + measuredHeight);
                }
                paddingLeft += measuredWidth + this.horizontalSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // resolveSize gives the spec size under EXACTLY, min(100, size) under AT_MOST and 100
        // under UNSPECIFIED; the wrap test uses this width.
        int resolvedWidth = View.resolveSize(100, widthMeasureSpec);
        int nowLineHeight = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                // Children are measured against the parent's full spec with zero padding, so their
                // size limit ignores this layout's own padding.
                child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width), getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
                int measuredWidth = child.getMeasuredWidth();
                int measuredHeight = child.getMeasuredHeight();
                nowLineHeight = Math.max(measuredHeight, nowLineHeight);
                // Wrap to a new line when the child does not fit.
                if ((paddingLeft + measuredWidth) + getPaddingRight() > resolvedWidth) {
                    paddingLeft = getPaddingLeft();
                    paddingTop += this.verticalSpacing + nowLineHeight;
                    nowLineHeight = measuredHeight;
                }
                paddingLeft += measuredWidth + this.horizontalSpacing;
            }
        }
        // Height is the last row's top plus its tallest child plus the bottom padding; with no
        // visible children it is just the two paddings, and the height spec then clamps it.
        setMeasuredDimension(resolvedWidth, View.resolveSize((paddingTop + nowLineHeight) + getPaddingBottom(), heightMeasureSpec));
    }
}
