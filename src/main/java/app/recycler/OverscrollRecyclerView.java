/*
 * Adds an overscroll effect to a RecyclerView, created through OverscrollEffects for the scroll
 * orientation. Setting a layout manager creates the effect, using 1 for vertical and 0 otherwise.
 * A new effect starts disabled, so callers switch it on with setEffectEnabled after a layout
 * manager is in place.
 */
package app.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.overscroll.OverscrollEffect;
import app.overscroll.OverscrollEffects;

public abstract class OverscrollRecyclerView extends RecyclerView {

    private OverscrollEffect overscrollEffect;

    protected OverscrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing until an effect has been created.
     */
    public void setEffectEnabled(boolean enabled) {
        OverscrollEffect effect = overscrollEffect;
        if (effect != null) {
            effect.setEnabled(enabled);
        }
    }

    /**
     * If create returns null, the field is cleared and the view settings stay as they were;
     * otherwise overscroll is forced on and drawing is enabled so the view's own draw pass runs.
     */
    public void initOverscrollEffect(int orientation) {
        overscrollEffect = OverscrollEffects.create(this, orientation);
        if (overscrollEffect != null) {
            setEffectEnabled(false);
            setOverScrollMode(OVER_SCROLL_ALWAYS);
            setWillNotDraw(false);
        }
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);
        if (layoutManager != null) {
            // Each new layout manager replaces the previous effect; one that cannot scroll
            // vertically gets orientation 0.
            initOverscrollEffect(layoutManager.canScrollVertically() ? 1 : 0);
        }
    }

}
