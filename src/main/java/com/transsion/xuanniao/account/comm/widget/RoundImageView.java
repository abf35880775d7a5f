/*
 * Draws its image clipped to a circle and then outlines that circle with a one-pixel stroke in a
 * border color from resources.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import res.ColorRes;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final Path path = new Path();
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();
        // The circle is centred on the view and its radius comes from the height alone. A 100x80
        // view gets centre (50,40) and radius 40, which leaves 10px bands at the sides.
        path.addCircle(w / 2, h / 2, h / 2, Path.Direction.CW);
        // The clip is set before super.onDraw, so the image is painted only inside the circle. The
        // border drawn afterwards is clipped as well, so only the inner half of its stroke shows.
        canvas.clipPath(path);
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setColor(getContext().getColor(ColorRes.roundImageBorder));
        canvas.drawPath(path, paint);
    }
}
