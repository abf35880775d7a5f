/*
 * Gives a view rounded-corner clipping and state-based background drawables on top of
 * BackgroundHelper. clipCorners writes a rounded rectangle the size of the view into a path that
 * is created once and reused, then clips the canvas to it. createBackground picks between flat
 * color drawables and a rounded, inset press shape with a per-state normal drawable, based on the
 * disable flag and the current theme. It stores both drawables on the base helper and returns
 * either the base helper's background or a selection-aware StateListDrawable.
 */
package app.theme.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

import text.BackgroundHelper;
import background.ThemeColors;
import ui.animation.ThemeConfig;

public class CornerBackgroundHelper extends BackgroundHelper {
    private Path clipPath;
    private RectF clipRect;
    /**
     * Eight values as x and y radius pairs in Path order: top-left, top-right, bottom-right,
     * bottom-left; so indices 0 to 3 are the top corners and 4 to 7 the bottom corners.
     */
    private float[] cornerRadii;

    public CornerBackgroundHelper(Context context, View view) {
        super(context, view);
    }

    public void clipDefaultCorners(Canvas canvas, View view, int corner) {
        this.clipCorners(canvas, view, corner, this.context.getResources().getDimension(DimenIds.defaultRadius));
    }

    // corner: 1 = all corners, 2 = top corners, 3 = bottom corners, anything else = no rounding
    public void clipCorners(Canvas canvas, View view, int corner, float radius) {
        // The path, rect and radii are created together on first use and reused on later calls, so
        // checking the path alone is enough.
        if (this.clipPath == null) {
            this.clipPath = new Path();
            this.clipRect = new RectF();
            this.cornerRadii = new float[8];
        }

        if (corner == 1) {
            Arrays.fill(this.cornerRadii, radius);
        } else if (corner == 2) {
            Arrays.fill(this.cornerRadii, 0, 4, radius);
            Arrays.fill(this.cornerRadii, 4, this.cornerRadii.length, 0.0F);
        } else if (corner == 3) {
            Arrays.fill(this.cornerRadii, 0, 4, 0.0F);
            Arrays.fill(this.cornerRadii, 4, this.cornerRadii.length, radius);
        } else {
            Arrays.fill(this.cornerRadii, 0.0F);
        }

        // The reset is needed because addRoundRect appends, and without it shapes from earlier
        // calls would pile up; the rect is rebuilt from the current view size in the view's own
        // coordinates.
        this.clipPath.reset();
        this.clipRect.set(0.0F, 0.0F, (float) view.getWidth(), (float) view.getHeight());
        this.clipPath.addRoundRect(this.clipRect, this.cornerRadii, Path.Direction.CCW);
        // The clip stays in effect for later drawing on this canvas until the caller restores a
        // saved canvas state.
        canvas.clipPath(this.clipPath);
    }

    public Drawable createBackground(int style, int state, boolean disable) {
        int pressColor = ContextCompat.getColor(this.context, ColorIds.backgroundColor);
        // Color int 0 is fully transparent, so style 0 makes the press state invisible.
        if (style == 0) {
            pressColor = 0;
        }
        Drawable normalDrawable;
        Drawable pressDrawable;
        // Flat colors are used only when disable is false and the current theme name differs,
        // ignoring case, from the first entry of ThemeConfig.defaultThemeNames.
        if (!disable && !ThemeConfig.defaultThemeNames[0].equalsIgnoreCase(ThemeConfig.getCurrentTheme())) {
            normalDrawable = new ColorDrawable(ThemeColors.getDefaultColor(this.context));
            this.setDrawableNormal(normalDrawable);
            pressDrawable = new ColorDrawable(pressColor);
        } else {
            float[] radii = new float[8];
            Arrays.fill(radii, this.context.getResources().getDimension(DimenIds.largeRadius));
            // Null inset and inner radii make RoundRectShape a solid rounded rectangle with
            // largeRadius on all four corners.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, (RectF) null, (float[]) null));
            shapeDrawable.getPaint().setColor(pressColor);
            pressDrawable = new InsetDrawable(shapeDrawable, (int) this.context.getResources().getDimension(DimenIds.smallPadding));
            // The state argument picks the normal drawable: 1 selected, 2 focused, 3 pressed, and
            // any other value disabled.
            if (state == 1) {
                normalDrawable = ContextCompat.getDrawable(this.context, DrawableIds.selectedDrawable);
            } else if (state == 2) {
                normalDrawable = ContextCompat.getDrawable(this.context, DrawableIds.focusedDrawable);
            } else if (state == 3) {
                normalDrawable = ContextCompat.getDrawable(this.context, DrawableIds.pressedDrawable);
            } else {
                normalDrawable = ContextCompat.getDrawable(this.context, DrawableIds.disabledDrawable);
            }

            this.setDrawableNormal(normalDrawable);
        }

        this.setDrawablePress(pressDrawable);
        // For style 2 the press drawable is stored on the helper but left out of the returned
        // list.
        if (style != 2) {
            return this.getBackground();
        } else {
            StateListDrawable stateList = new StateListDrawable();
            ColorDrawable selectedBackground = new ColorDrawable(ContextCompat.getColor(this.context, ColorIds.selectedColor));
            // Selected goes first because StateListDrawable uses the first matching entry, and the
            // empty state set matches every state, so it must stay last.
            stateList.addState(new int[]{android.R.attr.state_selected}, selectedBackground);
            stateList.addState(new int[0], normalDrawable);
            return stateList;
        }
    }

    /**
     * Always passes state 0; e.g. style 1 with disable true takes the rounded branch, uses the
     * disabled drawable as normal, and returns the base helper's background.
     */
    public Drawable createDefaultBackground(int style, boolean disable) {
        return this.createBackground(style, 0, disable);
    }
}
