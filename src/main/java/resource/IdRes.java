package resource;

import com.transsion.theme.R;

/**
 * View ids, taken from R so they follow the build.
 */
public abstract class IdRes {
    public static int error_view = R.id.error_view;
    public static int forgot_password = R.id.forgot_password;
    public static int password_input = R.id.password_input;
}
