// Stand-in for PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase (not served
// by any registry): a view that holds a refreshable view and reports a pull-down at its top to
// an OnRefreshListener; the gesture and spinner are androidx SwipeRefreshLayout's.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final SwipeRefreshLayout swipeLayout;
    private final T refreshableView;
    private OnRefreshListener<T> onRefreshListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        // The inner view may read this view's layout attributes, but not its id.
        refreshableView.setId(View.NO_ID);
        swipeLayout = new SwipeRefreshLayout(context);
        swipeLayout.addView(refreshableView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(swipeLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeLayout.setOnRefreshListener(this::callRefreshListener);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    /** Views declared inside this one in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (swipeLayout != null && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Drops the refresh listener, so a pull no longer reports. */
    public void clearOnRefreshListener() {
        onRefreshListener = null;
    }

    /** Shows the refreshing state and reports it to the listener, as a pull does. */
    public void setRefreshing() {
        swipeLayout.setRefreshing(true);
        post(this::callRefreshListener);
    }

    public boolean isRefreshing() {
        return swipeLayout.isRefreshing();
    }

    public void onRefreshComplete() {
        swipeLayout.setRefreshing(false);
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }
}
