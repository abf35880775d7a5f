package res;

import com.transsion.theme.R;

/**
 * Drawable ids, taken from R so they follow the build.
 */
public abstract class ResDrawable {
    public static int captchaPlaceholder = R.drawable.captcha_placeholder;
}
