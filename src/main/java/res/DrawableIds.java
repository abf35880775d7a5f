package res;

import com.transsion.theme.R;

/**
 * Drawable ids, taken from R so they follow the build.
 */
public abstract class DrawableIds {
    public static int captcha_placeholder = R.drawable.captcha_placeholder;
    public static int ic_third_login = R.drawable.ic_third_login;
    public static int ic_vk_login = R.drawable.ic_vk_login;
}
