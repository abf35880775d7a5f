/*
 * Wraps one inner Drawable and forwards drawing, sizing, state, level, bounds, alpha, filters and
 * tint to it, so a subclass can override only the calls it needs to change. setWrappedDrawable
 * makes the wrapper the inner drawable's callback. That routes the inner drawable's invalidate and
 * schedule requests through invalidateDrawable, scheduleDrawable and unscheduleDrawable up to
 * whatever hosts the wrapper. Tint, hotspot and auto-mirror calls go through DrawableCompat rather
 * than straight to the inner drawable.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * DrawableWrapper is a Drawable implementation which wraps (delegates
 * operations to) another Drawable.
 */

public abstract class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * The delegate for nearly every method here; those methods dereference it, so it must be
     * non-null when they run.
     */
    private Drawable wrappedDrawable;

    public DrawableWrapper(Drawable drawable) {
        // Going through the setter means the callback link is in place from construction.
        setWrappedDrawable(drawable);
    }

    /**
     * Sets the Drawable which this Drawable wraps.
     */
    public void setWrappedDrawable(Drawable drawable) {
        // Detaching the old drawable stops its later invalidations from redrawing this wrapper
        // after it has been replaced.
        if (wrappedDrawable != null) {
            wrappedDrawable.setCallback(null);
        }
        wrappedDrawable = drawable;
        if (drawable!= null) {
            // With this wrapper as callback, the inner drawable's invalidateSelf lands in
            // invalidateDrawable below.
            drawable.setCallback(this);
        }
    }

    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    public int getChangingConfigurations() {
        return wrappedDrawable.getChangingConfigurations();
    }

    public Drawable getCurrent() {
        return wrappedDrawable.getCurrent();
    }

    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    public int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    public int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    public boolean getPadding(Rect padding) {
        return wrappedDrawable.getPadding(padding);
    }

    public int[] getState() {
        return wrappedDrawable.getState();
    }

    public Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    /**
     * The who argument is ignored; any change reported by the inner drawable redraws the wrapper
     * through the wrapper's own host callback.
     */
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(wrappedDrawable);
    }

    public boolean isStateful() {
        return wrappedDrawable.isStateful();
    }

    public void jumpToCurrentState() {
        wrappedDrawable.jumpToCurrentState();
    }

    /**
     * Keeps the inner drawable drawing into exactly the wrapper's bounds whenever they change.
     */
    protected void onBoundsChange(Rect bounds) {
        wrappedDrawable.setBounds(bounds);
    }

    /**
     * The returned flag tells Drawable.setLevel whether to invalidate, so it reflects whether the
     * inner drawable changed.
     */
    protected boolean onLevelChange(int level) {
        return wrappedDrawable.setLevel(level);
    }

    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrappedDrawable, mirrored);
    }

    public void setChangingConfigurations(int configs) {
        wrappedDrawable.setChangingConfigurations(configs);
    }

    public void setColorFilter(ColorFilter cf) {
        wrappedDrawable.setColorFilter(cf);
    }

    public void setDither(boolean dither) {
        wrappedDrawable.setDither(dither);
    }

    public void setFilterBitmap(boolean filter) {
        wrappedDrawable.setFilterBitmap(filter);
    }

    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrappedDrawable, x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrappedDrawable, left, top, right, bottom);
    }

    public boolean setState(int[] stateSet) {
        return wrappedDrawable.setState(stateSet);
    }

    public void setTint(int tintColor) {
        DrawableCompat.setTint(wrappedDrawable, tintColor);
    }

    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrappedDrawable, tint);
    }

    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrappedDrawable, tintMode);
    }

    public boolean setVisible(boolean visible, boolean restart) {
        // The non-short-circuit | runs both calls, and the result is true if either visibility
        // changed. For example, a wrapper that is already visible gives false, but an inner
        // drawable going from hidden to visible gives true, so the result is true.
        return super.setVisible(visible, restart)
                | wrappedDrawable.setVisible(visible, restart);
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
