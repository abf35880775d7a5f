/*
 * Maps animation progress through a cubic Bézier curve from (0,0) to (1,1) with two control
 * points. It searches the curve's x on a 4096-step grid and returns y at the parameter found.
 */
package ui.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class CubicBezierInterpolator implements Interpolator {


    private final PointF p1 = new PointF();
    private final PointF p2 = new PointF();

    private int lastIndex = 0;

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        p1.x = x1;
        p1.y = y1;
        p2.x = x2;
        p2.y = y2;
    }

    public static double cubicBezier(double t, double p0, double p1, double p2,
                                     double p3) {
        double oneMinusT = 1.0d - t;
        double value = (oneMinusT * oneMinusT * oneMinusT * p0)
                + (oneMinusT * oneMinusT * 3.0d * t * p1)
                + (oneMinusT * 3.0d * (t * t) * p2)
                + (t * t * t * p3);
        return value;
    }

    @Override
    public float getInterpolation(float v) {
        float t = v;
        // Resumes from the last hit, which suits rising inputs; if the previous step already
        // reaches v, the input went back and the search restarts at 0.
        int i = lastIndex;
        if (i > 0 && cubicBezier((float) (i - 1) / 4096f, 0.0d, p1.x, p2.x, 1.0d) >= v) {
            i = 0;
        }
        while (i < 4096) {
            t = (float) i / 4096f;
            if (cubicBezier(t, 0.0d, p1.x, p2.x, 1.0d) >= v) {
                this.lastIndex = i;
                break;

            }
            i++;
        }
        double y = cubicBezier(t, 0.0d, p1.y, p2.y, 1.0d);
        // Snaps values near the end to exactly 1 and clears the cached index, so the next search
        // starts from 0.
        if (y > 0.999d) {
            this.lastIndex = 0;
            y = 1.0d;
        }
        return (float) y;
    }
}
