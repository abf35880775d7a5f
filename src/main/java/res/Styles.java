package res;

import com.transsion.theme.R;

/**
 * Style ids, taken from R so they follow the build.
 */
public abstract class Styles {
    public static int dialog_theme = R.style.dialog_theme;
}
