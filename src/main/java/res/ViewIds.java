/*
 * View ids copied from R.id into non-final static fields at class initialization, each named
 * exactly like its id, whether snake_case or camelCase. The id space is app-wide, so a value here
 * equals every other holder of the same R.id name. Lookups resolve against whichever layout the
 * searched root inflated.
 */
package res;

import com.transsion.theme.R;

/**
 * View ids, taken from R so they follow the build.
 */
public abstract class ViewIds {
    /**
     * account_input is a view id, unlike LayoutRes.accountInput, which is the layout
     * account_input.
     */
    public static int account_input = R.id.account_input;
    public static int action_bar_close = R.id.action_bar_close;
    public static int action_bar_title = R.id.action_bar_title;
    public static int agree_check = R.id.agree_check;
    public static int app_icon = R.id.app_icon;
    public static int app_logo_layout = R.id.app_logo_layout;
    public static int auth_app_icon = R.id.auth_app_icon;
    public static int auth_app_layout = R.id.auth_app_layout;
    public static int auth_app_title = R.id.auth_app_title;
    public static int auth_login_divider = R.id.auth_login_divider;
    public static int auth_login_layout = R.id.auth_login_layout;
    public static int avatar = R.id.avatar;
    public static int back_button = R.id.back_button;
    public static int bottom_layout = R.id.bottom_layout;
    /**
     * captcha_input and ResId.captchaInput are different ids despite their similar names, one
     * snake_case and one camelCase.
     */
    public static int captcha_input = R.id.captcha_input;
    public static int close_button = R.id.close_button;
    public static int codeEdit = R.id.codeEdit;
    public static int codeHintEdit = R.id.codeHintEdit;
    public static int codeIcon = R.id.codeIcon;
    public static int codeLine = R.id.codeLine;
    public static int dialogMessage = R.id.dialogMessage;
    public static int dialogUrl = R.id.dialogUrl;
    /**
     * email_error and phone_error are ids distinct from Ids.contact_input_error and
     * Ids.phone_input_error.
     */
    public static int email_error = R.id.email_error;
    public static int email_hint = R.id.email_hint;
    public static int facebook_login = R.id.facebook_login;
    public static int faqDivider = R.id.faqDivider;
    public static int faqGroup = R.id.faqGroup;
    public static int faqItem = R.id.faqItem;
    /**
     * Equals IdRes.forgot_password in package resource, while Ids.forgot_password_button is a
     * separate id.
     */
    public static int forgot_password = R.id.forgot_password;
    public static int getCodeButton = R.id.getCodeButton;
    public static int google_login = R.id.google_login;
    public static int last_facebook_tag = R.id.last_facebook_tag;
    public static int last_google_tag = R.id.last_google_tag;
    public static int last_third_tag = R.id.last_third_tag;
    public static int login_button = R.id.login_button;
    /**
     * Same value as Ids.password_input and resource.IdRes.password_input.
     */
    public static int password_input = R.id.password_input;
    public static int phone_error = R.id.phone_error;
    public static int phone_hint = R.id.phone_hint;
    public static int policy_text = R.id.policy_text;
    public static int policy_text_bottom = R.id.policy_text_bottom;
    public static int privacyPolicyItem = R.id.privacyPolicyItem;
    public static int progressBar = R.id.progressBar;
    public static int remember_check = R.id.remember_check;
    /**
     * scroll_view and scrollView are two distinct ids, R.id.scroll_view and R.id.scrollView, with
     * different values. The id class in this package holds the first as id.scroll_view.
     */
    public static int scroll_view = R.id.scroll_view;
    public static int scrollView = R.id.scrollView;
    public static int skip_button = R.id.skip_button;
    public static int sms_code_input = R.id.sms_code_input;
    public static int switch_button = R.id.switch_button;
    public static int third_login = R.id.third_login;
    public static int top_layout = R.id.top_layout;
    public static int usageItem = R.id.usageItem;
    public static int webView = R.id.webView;
    public static int welcome_text = R.id.welcome_text;
}
