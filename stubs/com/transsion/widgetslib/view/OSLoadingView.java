// Stand-in for the maker's widgetslib OSLoadingView: draws an arc that grows with the pull percent
// and spins while the loading animation runs.
package com.transsion.widgetslib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class OSLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float pullPercent;
    private float angle;
    private boolean animating;

    public OSLoadingView(Context context) {
        this(context, null);
    }

    public OSLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        paint.setColor(found && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= TypedValue.TYPE_LAST_COLOR_INT ? accent.data : 0xFF2F6FED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** How far the pull has gone, from 0 (nothing drawn) to 1 (a nearly closed ring). */
    public void setPullPercent(float percent) {
        pullPercent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public void startLoadingAnimation() {
        animating = true;
        postInvalidateOnAnimation();
    }

    public void stopLoadingAnimation() {
        animating = false;
        invalidate();
    }

    /** Stops the animation for good, when the view is thrown away. */
    public void release() {
        stopLoadingAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        animating = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle - 90, 330 * pullPercent, false, paint);
        if (animating) {
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
