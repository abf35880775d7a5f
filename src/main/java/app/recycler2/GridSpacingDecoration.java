/*
 * Grid item decoration that adds a top gap only above items whose span index equals the configured
 * one. Layout positions 0 and 1 are skipped, so the first row stays flush, and items without
 * GridLayoutManager params get no offset.
 */
package app.recycler2;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int topSpacing;
    private int firstSpanIndex ;

    public GridSpacingDecoration(int spanCount, int topSpacing,int firstSpanIndex) {
        this.topSpacing = topSpacing;
        this.spanCount = spanCount;
        this.firstSpanIndex = firstSpanIndex;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) lp;
            int position = parent.getChildViewHolder(view).getLayoutPosition();
            int spanIndex = layoutParams.getSpanIndex();
            // Example: with firstSpanIndex 0 in a two-column grid, the item at position 2 in span
            // 0 gets topSpacing, while position 3 in span 1 and position 0 get nothing.
            if(spanIndex == firstSpanIndex) {
                if ((position != 0) && (position != 1)) {
                    outRect.top = topSpacing;
                }
            }
        }

    }

}
