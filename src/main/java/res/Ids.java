/*
 * View ids copied out of R.id into static fields when the class first initializes, one field per
 * id with the same spelling. They are plain static ints rather than constants, so they can't be
 * switch case labels. A findViewById with one of them returns the first matching view in the
 * hierarchy it searches.
 */
package res;

import com.transsion.theme.R;

/**
 * View ids, taken from R so they follow the build.
 */
public abstract class Ids {
    public static int address_default_sel_switch = R.id.address_default_sel_switch;
    public static int address_label_layout = R.id.address_label_layout;
    public static int address_label_select = R.id.address_label_select;
    public static int address_label_select_list_layout = R.id.address_label_select_list_layout;
    public static int address_list = R.id.address_list;
    public static int address_list_add_button = R.id.address_list_add_button;
    public static int address_list_button_layout = R.id.address_list_button_layout;
    public static int address_scrollview = R.id.address_scrollview;
    public static int bottom_space = R.id.bottom_space;
    public static int confirm_button = R.id.confirm_button;
    public static int confirm_password_input = R.id.confirm_password_input;
    public static int contact_input = R.id.contact_input;
    public static int contact_input_error = R.id.contact_input_error;
    public static int country_input_error = R.id.country_input_error;
    public static int detail_input = R.id.detail_input;
    public static int district_input = R.id.district_input;
    public static int email_container = R.id.email_container;
    public static int feedback_view = R.id.feedback_view;
    public static int forgot_password_button = R.id.forgot_password_button;
    public static int lay_bottom_padding = R.id.lay_bottom_padding;
    public static int loading_icon = R.id.loading_icon;
    public static int menu_postmail_save = R.id.menu_postmail_save;
    public static int nested_scroll_view = R.id.nested_scroll_view;
    public static int old_password_input = R.id.old_password_input;
    public static int password_format = R.id.password_format;
    /**
     * Holds R.id.password_input, the same value as ViewIds.password_input and as
     * IdRes.password_input in package resource, so all three fields name one view id.
     */
    public static int password_input = R.id.password_input;
    public static int password_tips = R.id.password_tips;
    public static int phone_container = R.id.phone_container;
    public static int phone_input = R.id.phone_input;
    public static int phone_input_error = R.id.phone_input_error;
    public static int post_mail_country_layout = R.id.post_mail_country_layout;
    public static int post_mail_country_tv = R.id.post_mail_country_tv;
    public static int postcode_input = R.id.postcode_input;
    public static int province_input = R.id.province_input;
    public static int switch_account_button = R.id.switch_account_button;
    /**
     * title is a generic id name: every layout that declares a view with id title yields this same
     * number, so the root being searched decides which view is found.
     */
    public static int title = R.id.title;
    public static int verify_button = R.id.verify_button;
    public static int verify_password_account = R.id.verify_password_account;
    /**
     * Shares its spelling with Strings.verify_password_account, but that field is an R.string id.
     * The two numbers come from different resource types and can't be swapped for each other.
     */
    public static int verify_password_input = R.id.verify_password_input;
}
