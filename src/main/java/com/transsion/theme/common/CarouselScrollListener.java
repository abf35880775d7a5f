/*
 * Turns RecyclerView scroll events into carousel callbacks. It forwards every scroll-state change.
 * When scrolling settles, it asks the attached SnapHelper which view is snapped and reports that
 * view's adapter position, once per change. setSnapHelper must be called first, because until then
 * scroll-state events are dropped and no callback fires.
 */
package com.transsion.theme.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class CarouselScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Last position passed to onPageSelected. -1 means nothing has been reported yet, so the first
     * idle state always reports, even position 0.
     */
    private int currentPosition = -1;
    private SnapHelper snapHelper;
    private CarouselScrollCallback callback;

    public CarouselScrollListener(CarouselScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (snapHelper == null) {
            return;
        }
        if (callback != null) {
            callback.onScrollStateChanged(recyclerView, newState);
        }
        // Once scrolling stops, report the snapped item if it changed
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Stays 0 when no snap view is found, for example in an empty list. An empty carousel
            // therefore reports page 0 on its first idle state.
            int postion = 0;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            View centerView = snapHelper.findSnapView(layoutManager);
            if (centerView != null) {
                postion = layoutManager.getPosition(centerView);
            }
            // Repeated idle events for the same position are suppressed. With a null callback,
            // currentPosition is never updated.
            if (callback != null && currentPosition != postion) {
                currentPosition = postion;
                callback.onPageSelected(postion);
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    public void setSnapHelper(SnapHelper snapHelper) {
        this.snapHelper = snapHelper;
    }

    public interface CarouselScrollCallback {

        void onScrollStateChanged(RecyclerView view, int newState);

        void onPageSelected(int position);
    }
}
