/*
 * Layout ids copied from R.layout into mutable static fields. Most use camelCase names for
 * snake_case files, so accountIdInput holds account_id_input. Some fields keep the file's own
 * snake_case, and two are in upper case. Each value identifies an XML layout to inflate and is
 * read once, when the class initializes.
 */
package res;

import com.transsion.theme.R;

/**
 * Layout ids, taken from R so they follow the build.
 */
public abstract class LayoutRes {
    public static int accountIdInput = R.layout.account_id_input;
    public static int accountInput = R.layout.account_input;
    /**
     * Holds the same id as LayoutIds.action_bar_custom in package res, namely
     * R.layout.action_bar_custom.
     */
    public static int actionBarCustom = R.layout.action_bar_custom;
    public static int actionBarSearch = R.layout.action_bar_search;
    public static int activity_binding_email = R.layout.activity_binding_email;
    public static int activity_binding_emergency_contact = R.layout.activity_binding_emergency_contact;
    public static int activity_manage_email = R.layout.activity_manage_email;
    public static int activity_manage_emergency_contact = R.layout.activity_manage_emergency_contact;
    public static int activity_person_info = R.layout.activity_person_info;
    public static int activity_portrait_preview = R.layout.activity_portrait_preview;
    public static int activity_safe_center = R.layout.activity_safe_center;
    public static int activityCountrySelect = R.layout.activity_country_select;
    public static int activityLoginSuccessfully = R.layout.activity_login_successfully;
    public static int activityPrivacyCenter = R.layout.activity_privacy_center;
    public static int activityVelbeLor = R.layout.activity_velbe_lor;
    public static int activityWebView = R.layout.activity_web_view;
    /**
     * The name is in upper case, but like the others this is a non-final field that can be
     * reassigned at runtime.
     */
    public static int BINDING_PHONE_LAYOUT = R.layout.binding_phone_layout;
    public static int captchaCodeInput = R.layout.captcha_code_input;
    public static int contactInput = R.layout.contact_input;
    public static int dialog_full_name = R.layout.dialog_full_name;
    public static int dialog_nickname = R.layout.dialog_nickname;
    public static int dialog_signature = R.layout.dialog_signature;
    public static int dialogNetworkError = R.layout.dialog_network_error;
    public static int emailAssociation = R.layout.email_association;
    public static int emailInput = R.layout.email_input;
    /**
     * errorView here is a layout, whereas ResId.errorView is R.id.errorView, a view id.
     */
    public static int errorView = R.layout.error_view;
    public static int formatView = R.layout.format_view;
    public static int itemCountry = R.layout.item_country;
    public static int itemScope = R.layout.item_scope;
    public static int MANAGE_PHONE_LAYOUT = R.layout.manage_phone_layout;
    public static int nickNameInput = R.layout.nick_name_input;
    public static int normalInput = R.layout.normal_input;
    /**
     * passwordInput is a layout id. The view ids named password_input in Ids and ViewIds are a
     * different resource type with unrelated values.
     */
    public static int passwordInput = R.layout.password_input;
    public static int phoneInput = R.layout.phone_input;
    public static int popupList = R.layout.popup_list;
    public static int smsCodeInput = R.layout.sms_code_input;
}
