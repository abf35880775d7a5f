package text;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scales an activity's display metrics so that the screen is 360 dp wide whatever the device's
 * density, keeping the user's font scale.
 */
public abstract class DensityHelper {

    public static void setCustomDensity(Activity activity) {
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        float fontScale = appMetrics.scaledDensity / appMetrics.density;
        float density = appMetrics.widthPixels / 360f;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (160 * density);
    }
}
