package attr;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads colour attributes from a context's theme.
 */
public abstract class ColorAttributes {

    /** The colour the theme gives attr, or def when it gives none. */
    public static int getColor(Context context, int attr, int def) {
        TypedArray array = context.obtainStyledAttributes(new int[] {attr});
        try {
            return array.getColor(0, def);
        } finally {
            array.recycle();
        }
    }
}
