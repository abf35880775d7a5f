/*
 * Holds view ids as static fields that the rest of the app reads instead of R.id. Each field is
 * copied from R.id once, when the class is first loaded. None is final, so an assignment anywhere
 * changes the id that every later reader sees.
 */
package app.common.res;

import com.transsion.theme.R;

/**
 * View ids, taken from R so they follow the build.
 */
public abstract class IdRes {
    public static int accountIdInput = R.id.accountIdInput;
    public static int accountIdTip = R.id.accountIdTip;
    public static int addressDetail = R.id.addressDetail;
    public static int addressEdit = R.id.addressEdit;
    public static int addressName = R.id.addressName;
    public static int addressPhone = R.id.addressPhone;
    public static int bottom_margin = R.id.bottom_margin;
    public static int captcha_input = R.id.captcha_input;
    public static int captcha_tag = R.id.captcha_tag;
    public static int clear_list = R.id.clear_list;
    public static int confirm_button = R.id.confirm_button;
    public static int error_view = R.id.error_view;
    /**
     * Each of facebook, google, line and vk is followed by a matching _state field that copies its
     * own separate R.id entry.
     */
    public static int facebook = R.id.facebook;
    public static int facebook_state = R.id.facebook_state;
    public static int formatView = R.id.formatView;
    public static int google = R.id.google;
    public static int google_state = R.id.google_state;
    public static int line = R.id.line;
    public static int line_state = R.id.line_state;
    public static int nav_bar = R.id.nav_bar;
    public static int next = R.id.next;
    public static int option_1 = R.id.option_1;
    public static int option_2 = R.id.option_2;
    public static int option_3 = R.id.option_3;
    public static int phone_input = R.id.phone_input;
    public static int phone_tag = R.id.phone_tag;
    /**
     * scroll and scroll_view copy two separate R.id entries, so a lookup must use the one the
     * inflated layout declares.
     */
    public static int scroll = R.id.scroll;
    public static int scroll_view = R.id.scroll_view;
    public static int skip_button = R.id.skip_button;
    public static int skip_divider = R.id.skip_divider;
    public static int sms_code_input = R.id.sms_code_input;
    public static int sync_message = R.id.sync_message;
    public static int vk = R.id.vk;
    public static int vk_state = R.id.vk_state;
}
