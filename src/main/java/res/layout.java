package res;

import com.transsion.theme.R;

/**
 * Layout ids, taken from R so they follow the build.
 */
public abstract class layout {
    public static int reload_view = R.layout.reload_view;
}
