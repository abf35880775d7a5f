package res;

import com.transsion.theme.R;

/**
 * View ids, taken from R so they follow the build.
 */
public abstract class id {
    public static int reload_button = R.id.reload_button;
    public static int scroll_view = R.id.scroll_view;
}
