// Stand-in for the maker's widgetslib FootOperationBar: a bottom tab bar. The code adds the items;
// tapping one selects it and reports its index to the listener.
package com.transsion.widgetslib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FootOperationBar extends LinearLayout {
    private static final ColorStateList ITEM_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}},
            new int[]{0xFF2F6FED, 0xFF757575});

    public interface OnFootOptBarClickListener {
        void onFootOptBarClick(int index);
    }

    private OnFootOptBarClickListener listener;

    public FootOperationBar(Context context) {
        this(context, null);
    }

    public FootOperationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the items: one per icon and title resource, in order. */
    public void setTabItems(int[] iconIds, int[] titleIds) {
        removeAllViews();
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titleIds.length; i++) {
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            item.setText(titleIds[i]);
            item.setTextColor(ITEM_COLORS);
            item.setCompoundDrawablesWithIntrinsicBounds(0, iconIds[i], 0, 0);
            item.setCompoundDrawableTintList(ITEM_COLORS);
            final int index = i;
            item.setOnClickListener(v -> {
                setItemSelectState(index);
                if (listener != null) {
                    listener.onFootOptBarClick(index);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnFootOptBarClickListener(OnFootOptBarClickListener listener) {
        this.listener = listener;
    }

    /** Shows the item at index as selected, without reporting it. */
    public void setItemSelectState(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
