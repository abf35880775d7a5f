package resource;

import com.transsion.theme.R;

/**
 * Style ids, taken from R so they follow the build.
 */
public abstract class StyleRes {
    public static int verify_password_dialog = R.style.verify_password_dialog;
}
