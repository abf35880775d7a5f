package res;

import com.transsion.theme.R;

/**
 * Layout ids, taken from R so they follow the build.
 */
public abstract class LayoutIds {
    public static int action_bar_custom = R.layout.action_bar_custom;
    public static int activity_login = R.layout.activity_login;
}
