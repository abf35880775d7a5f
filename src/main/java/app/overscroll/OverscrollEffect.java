package app.overscroll;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The edge effect of one RecyclerView, drawn when the list is pulled past its ends along its
 * orientation (0 vertical, 1 horizontal), and only while enabled.
 */
public class OverscrollEffect extends RecyclerView.EdgeEffectFactory {
    private final int orientation;
    private boolean enabled = true;

    OverscrollEffect(int orientation) {
        this.orientation = orientation;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @NonNull
    @Override
    protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
        boolean vertical = direction == DIRECTION_TOP || direction == DIRECTION_BOTTOM;
        boolean alongOrientation = vertical == (orientation == 0);
        return new EdgeEffect(view.getContext()) {
            @Override
            public boolean draw(Canvas canvas) {
                return enabled && alongOrientation && super.draw(canvas);
            }
        };
    }
}
