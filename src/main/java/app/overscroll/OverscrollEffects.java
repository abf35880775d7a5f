package app.overscroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns the edge effect of scrolling views on or off. Orientation 0 is vertical, 1 horizontal.
 */
public final class OverscrollEffects {

    private OverscrollEffects() {
    }

    /**
     * Installs an edge effect on the list and returns it, enabled.
     */
    public static OverscrollEffect create(RecyclerView recyclerView, int orientation) {
        OverscrollEffect effect = new OverscrollEffect(orientation);
        recyclerView.setEdgeEffectFactory(effect);
        return effect;
    }

    /**
     * The view shows an edge effect when pulled past its ends.
     */
    public static void apply(View view, int orientation) {
        if (view instanceof RecyclerView) {
            create((RecyclerView) view, orientation);
        }
        view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    public static void disableOverscroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
