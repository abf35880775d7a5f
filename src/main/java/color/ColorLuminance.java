package color;

import android.graphics.Color;

/**
 * Whether a colour is light enough that dark bar icons stay readable on it.
 */
public abstract class ColorLuminance {

    /** Fully transparent counts as light: the light window background shows through. */
    public static boolean isLight(int color) {
        if (Color.alpha(color) == 0) {
            return true;
        }
        return Color.luminance(color) >= 0.5f;
    }
}
