/*
 * Drawable ids copied from R.drawable into mutable static fields at class initialization. Several
 * camelCase names point at snake_case resources; backIcon, for example, holds
 * R.drawable.back_icon.
 */
package res;

import com.transsion.theme.R;

/**
 * Drawable ids, taken from R so they follow the build.
 */
public abstract class DrawableRes {
    public static int account = R.drawable.account;
    public static int add_button_background = R.drawable.add_button_background;
    public static int backIcon = R.drawable.back_icon;
    public static int BUTTON_BG_BIND = R.drawable.button_bg_bind;
    public static int BUTTON_BG_CHANGE = R.drawable.button_bg_change;
    public static int button_primary_bg = R.drawable.button_primary_bg;
    public static int button_secondary_bg = R.drawable.button_secondary_bg;
    public static int captcha_error = R.drawable.captcha_error;
    public static int captcha_placeholder = R.drawable.captcha_placeholder;
    /**
     * Holds the same resource as captcha_placeholder, so both fields carry one id unless either is
     * reassigned.
     */
    public static int CAPTCHA_PLACEHOLDER = R.drawable.captcha_placeholder;
    public static int default_avatar = R.drawable.default_avatar;
    /**
     * Shares R.drawable.default_avatar with default_avatar, so the two compare equal.
     */
    public static int defaultAvatar = R.drawable.default_avatar;
    public static int edit_button_background = R.drawable.edit_button_background;
    public static int eyeClosed = R.drawable.eye_closed;
    public static int eyeOpen = R.drawable.eye_open;
    public static int mail = R.drawable.mail;
    public static int tagBackground = R.drawable.tag_background;
}
