package background;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.transsion.theme.R;

/**
 * The default background colour, taken from R so it follows the build.
 */
public abstract class ThemeColors {
    public static int getDefaultColor(Context context) {
        return ContextCompat.getColor(context, R.color.defaultColor);
    }
}
