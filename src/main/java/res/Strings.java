/*
 * String resource ids copied from R.string into static fields when the class initializes. Each
 * field holds an id, not text, so callers resolve it through a Context or Resources, for example
 * getString(Strings.set_password). That lookup also picks the translation for the current locale.
 */
package res;

import com.transsion.theme.R;

/**
 * String ids, taken from R so they follow the build.
 */
public abstract class Strings {
    public static int change_password_title = R.string.change_password_title;
    public static int forget_password_operation = R.string.forget_password_operation;
    public static int new_password_hint = R.string.new_password_hint;
    public static int password_error = R.string.password_error;
    public static int password_format_first = R.string.password_format_first;
    public static int password_format_header = R.string.password_format_header;
    public static int password_format_prefix = R.string.password_format_prefix;
    public static int password_format_second = R.string.password_format_second;
    public static int password_format_third = R.string.password_format_third;
    public static int password_mismatch = R.string.password_mismatch;
    public static int select_reset_method_title = R.string.select_reset_method_title;
    public static int set_password = R.string.set_password;
    public static int setting_operation = R.string.setting_operation;
    public static int verify_dialog_message = R.string.verify_dialog_message;
    public static int verify_dialog_negative = R.string.verify_dialog_negative;
    public static int verify_dialog_positive = R.string.verify_dialog_positive;
    public static int verify_dialog_title = R.string.verify_dialog_title;
    public static int verify_limit_countdown = R.string.verify_limit_countdown;
    /**
     * Shares its spelling with Ids.verify_password_account, but this is an R.string id. Passing it
     * to findViewById, or passing that view id to getString, mixes resource types.
     */
    public static int verify_password_account = R.string.verify_password_account;
    public static int verify_password_title = R.string.verify_password_title;
}
