/*
 * Collects the account screens' analytics in one shared tracker. Every getter returns the same
 * instance whatever context is passed, so a user id, region or version set from one screen stays
 * on the events of all others until it is changed. Each report or track method hands an event name
 * and alternating key/value pairs to send. send builds a Bundle from the three shared values plus
 * those pairs and posts it as a TrackEvent. Integer values become int parameters, other non-null
 * values become text, and nulls are dropped.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import tracking.TrackEvent;

/**
 * The account screens' analytics. Each call sends one "account_..." event with its values through
 * TrackEvent under the account SDK's analytics id 7710; the user id, region and policy version set
 * here go along with every event.
 */
public class AccountTracker {
    /**
     * Made once at class load; the getters never use their context argument.
     */
    private static final AccountTracker instance = new AccountTracker();

    /**
     * Sent as user_id on every event while set; bindAccount and unbindAccount also change it, and
     * null keeps it out.
     */
    private String userId;
    /**
     * Sent as region; it stays null, and so absent, until setRegionCode or updateCountryCode runs.
     */
    private String regionCode;
    /**
     * Sent as version; it stays null, and so absent, until setVersion runs.
     */
    private String version;

    /**
     * The context is ignored; get, of and with return this same tracker too.
     */
    public static AccountTracker getInstance(Context context) {
        return instance;
    }

    public static AccountTracker get(Context context) {
        return instance;
    }

    public static AccountTracker of(Context context) {
        return instance;
    }

    public static AccountTracker with(Context context) {
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    /**
     * Same as setRegionCode: the country code becomes the region parameter of later events.
     */
    public void updateCountryCode(String countryCode) {
        setRegionCode(countryCode);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * keyValues alternate a key and its value; null values are left out.
     */
    private void send(String event, Object... keyValues) {
        // The shared values go in first, so a pair in keyValues with the same key, such as region,
        // replaces them for this event only.
        Bundle params = new Bundle();
        put(params, "user_id", userId);
        put(params, "region", regionCode);
        put(params, "version", version);
        // Stepping by two while i + 1 < length drops a trailing key with no value: with five
        // entries the pairs at 0 and 2 are sent and entry 4 is ignored.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Each key must be a String; the cast throws ClassCastException otherwise.
            put(params, (String) keyValues[i], keyValues[i + 1]);
        }
        // The name gets the account_ prefix, so send("page_show") posts account_page_show.
        new TrackEvent("account_" + event, 7710).withParams(params, null).send();
    }

    private static void put(Bundle params, String key, Object value) {
        // Only a boxed Integer becomes an int parameter; a Long, Boolean or other object is stored
        // as its String.valueOf text, and null adds no key at all.
        if (value instanceof Integer) {
            params.putInt(key, (Integer) value);
        } else if (value != null) {
            params.putString(key, String.valueOf(value));
        }
    }

    /**
     * The name already starts with account, so this posts account_account_id_dialog.
     */
    public void reportAccountIdDialog(String value) {
        send("account_id_dialog", "value", value);
    }

    public void reportAccountState(String value) {
        send("account_state", "value", value);
    }

    public void reportAddressEdit() {
        send("address_edit");
    }

    /**
     * value is autoboxed to Integer and so sent as an int, while type stays text and is left out
     * when null.
     */
    public void reportBindClick(String type, int value) {
        send("bind_click", "type", type, "value", value);
    }

    public void reportBindListShow() {
        send("bind_list_show");
    }

    /**
     * result and value both arrive as int parameters under account_bind_result.
     */
    public void reportBindResult(String type, int result, int value) {
        send("bind_result", "type", type, "result", result, "value", value);
    }

    public void reportChoiceDialog(String value) {
        send("choice_dialog", "value", value);
    }

    public void reportClearCategories(String value) {
        send("clear_categories", "value", value);
    }

    public void reportClearDataSource(String value) {
        send("clear_data_source", "value", value);
    }

    public void reportClearStart() {
        send("clear_start");
    }

    public void reportConfirmClick() {
        send("confirm_click");
    }

    public void reportConfirmDialog(String value) {
        send("confirm_dialog", "value", value);
    }

    /**
     * Shares account_facebook_click with trackFacebookClick, which sends no value parameter.
     */
    public void reportFacebookClick(int value) {
        send("facebook_click", "value", value);
    }

    /**
     * Shares account_google_click with trackGoogleClick, which sends no value.
     */
    public void reportGoogleClick(int value) {
        send("google_click", "value", value);
    }

    public void reportLineClick(int value) {
        send("line_click", "value", value);
    }

    /**
     * Posts the same account_login_success as trackLoginSuccess, without a value parameter.
     */
    public void reportLoginSuccess() {
        send("login_success");
    }

    public void reportLoginTimeoutClear() {
        send("login_timeout_clear");
    }

    public void reportNameInputDialog(String value) {
        send("name_input_dialog", "value", value);
    }

    public void reportPageShow() {
        send("page_show");
    }

    /**
     * result is an int and errcode is text; a null errcode is dropped, so a success can carry
     * result alone.
     */
    public void reportResetResult(int result, String errcode) {
        send("reset_result", "result", result, "errcode", errcode);
    }

    public void reportResult(int result, String errcode) {
        send("result", "result", result, "errcode", errcode);
    }

    public void reportSaveClick() {
        send("save_click");
    }

    public void reportSmsAutoFill(String value) {
        send("sms_auto_fill", "value", value);
    }

    public void reportTextInputDialog(String value) {
        send("text_input_dialog", "value", value);
    }

    public void reportVerifyResult(int result, String errcode) {
        send("verify_result", "result", result, "errcode", errcode);
    }

    public void reportVerifySource(String value) {
        send("verify_source", "value", value);
    }

    public void reportVkClick(int value) {
        send("vk_click", "value", value);
    }

    /**
     * This overload posts account_cloud_config; the two-argument track posts account_save.
     */
    public void track(String value) {
        send("cloud_config", "value", value);
    }

    public void track(int result, String errcode) {
        send("save", "result", result, "errcode", errcode);
    }

    public void trackAddAddress() {
        send("add_address");
    }

    public void trackAddressClick() {
        send("address_click");
    }

    /**
     * The count goes as an int parameter named value.
     */
    public void trackAddressCount(int value) {
        send("address_count", "value", value);
    }

    /**
     * Posts account_avatar; trackAvatarClick, trackAvatarDialog and trackAvatarSource post
     * separate names.
     */
    public void trackAvatar(int result, String errcode) {
        send("avatar", "result", result, "errcode", errcode);
    }

    public void trackAvatarClick() {
        send("avatar_click");
    }

    public void trackAvatarDialog() {
        send("avatar_dialog");
    }

    public void trackAvatarSource(String value) {
        send("avatar_source", "value", value);
    }

    public void trackBirthday(int result, String errcode) {
        send("birthday", "result", result, "errcode", errcode);
    }

    public void trackBirthdayClick() {
        send("birthday_click");
    }

    public void trackCaptchaShown() {
        send("captcha_shown");
    }

    public void trackCdClick() {
        send("cd_click");
    }

    public void trackCdVerify() {
        send("cd_verify");
    }

    /**
     * Both trackClick overloads post account_click; this one sends a text value, the other a type
     * plus an int value.
     */
    public void trackClick(String value) {
        send("click", "value", value);
    }

    public void trackClick(String type, int value) {
        send("click", "type", type, "value", value);
    }

    public void trackCodeLoginClick(String value) {
        send("code_login_click", "value", value);
    }

    public void trackCodeMode() {
        send("code_mode");
    }

    public void trackCountryChanged(String value) {
        send("country_changed", "value", value);
    }

    public void trackCountryClick() {
        send("country_click");
    }

    public void trackEditAction(String value) {
        send("edit_action", "value", value);
    }

    public void trackEmailClick() {
        send("email_click");
    }

    public void trackEmailCodeRequest() {
        send("email_code_request");
    }

    public void trackEmailMethod() {
        send("email_method");
    }

    public void trackEmergencyClick() {
        send("emergency_click");
    }

    public void trackErrorDialogShow() {
        send("error_dialog_show");
    }

    /**
     * value is the event name itself: trackEvent("x") posts account_x with only the shared
     * parameters.
     */
    public void trackEvent(String value) {
        send(value);
    }

    /**
     * type names the event; uid and token go as text parameters, each dropped when null.
     */
    public void trackEvent(String type, String uid, String token) {
        send(type, "uid", uid, "token", token);
    }

    public void trackFacebookClick() {
        send("facebook_click");
    }

    public void trackFaqClick() {
        send("faq_click");
    }

    public void trackForgetPwd() {
        send("forget_pwd");
    }

    public void trackForgotPasswordClick() {
        send("forgot_password_click");
    }

    public void trackFullName(int result, String errcode) {
        send("full_name", "result", result, "errcode", errcode);
    }

    public void trackFullNameClick() {
        send("full_name_click");
    }

    public void trackGender(int result, String errcode) {
        send("gender", "result", result, "errcode", errcode);
    }

    public void trackGenderClick() {
        send("gender_click");
    }

    public void trackGoogleClick() {
        send("google_click");
    }

    /** Reports the events that follow as the given account's. */
    public void bindAccount(String accountKey) {
        setUserId(accountKey);
    }

    /**
     * Clears the user id only when accountKey equals the current one, so unbinding an account that
     * is no longer current leaves the newer id; a null key never clears.
     */
    public void unbindAccount(String accountKey) {
        if (accountKey != null && accountKey.equals(userId)) {
            setUserId(null);
        }
    }

    public void trackLogoutClick() {
        send("logout_click");
    }

    public void trackPersonInfoClick() {
        send("person_info_click");
    }

    public void trackPrivacyCenterClick() {
        send("privacy_center_click");
    }

    public void trackSafeCenterClick() {
        send("safe_center_click");
    }

    public void trackUserCenterShow() {
        send("user_center_show");
    }

    public void trackInputEntered(String type, String source) {
        send("input_entered", "type", type, "source", source);
    }

    /**
     * value is sent as an int beside the input type as text.
     */
    public void trackInputLength(String type, int value) {
        send("input_length", "type", type, "value", value);
    }

    public void trackLastLogin(String source, String value) {
        send("last_login", "source", source, "value", value);
    }

    /**
     * Same event name as reportLoginSuccess, here with a text value.
     */
    public void trackLoginSuccess(String value) {
        send("login_success", "value", value);
    }

    public void trackNetworkError() {
        send("network_error");
    }

    public void trackNewPwdPage() {
        send("new_pwd_page");
    }

    public void trackNewPwdSubmit() {
        send("new_pwd_submit");
    }

    public void trackNickname(int result, String errcode) {
        send("nickname", "result", result, "errcode", errcode);
    }

    public void trackNicknameClick() {
        send("nickname_click");
    }

    public void trackOldPwdPage() {
        send("old_pwd_page");
    }

    public void trackOldPwdSubmit() {
        send("old_pwd_submit");
    }

    public void trackPageAction(String source, String value) {
        send("page_action", "source", source, "value", value);
    }

    public void trackPageEnter() {
        send("page_enter");
    }

    public void trackPageExpose() {
        send("page_expose");
    }

    /**
     * All three are text; any that is null is left out of the bundle.
     */
    public void trackPageShow(String source, String app_state, String system_state) {
        send("page_show", "source", source, "app_state", app_state, "system_state", system_state);
    }

    public void trackPageView() {
        send("page_view");
    }

    public void trackPasswordClick() {
        send("password_click");
    }

    public void trackPasswordMode() {
        send("password_mode");
    }

    public void trackPhoneClick() {
        send("phone_click");
    }

    public void trackPhoneCodeRequest() {
        send("phone_code_request");
    }

    public void trackPhoneMethod() {
        send("phone_method");
    }

    public void trackPolicyClick() {
        send("policy_click");
    }

    /**
     * Each of the five policy versions is sent under its own key, and a null one is omitted rather
     * than sent empty.
     */
    public void trackPolicyVersions(String privacy_version, String agreement_version, String ext_privacy_version, String ext_agreement_version, String ext_developer_version) {
        send("policy_versions", "privacy_version", privacy_version, "agreement_version", agreement_version, "ext_privacy_version", ext_privacy_version, "ext_agreement_version", ext_agreement_version, "ext_developer_version", ext_developer_version);
    }

    /**
     * Posts account_result like reportResult, but with type as text and value as an int in place
     * of an errcode.
     */
    public void trackResult(String type, int result, int value) {
        send("result", "type", type, "result", result, "value", value);
    }

    public void trackSendClick() {
        send("send_click");
    }

    public void trackSettingsEntry() {
        send("settings_entry");
    }

    public void trackSignature(int result, String errcode) {
        send("signature", "result", result, "errcode", errcode);
    }

    public void trackSignatureClick() {
        send("signature_click");
    }

    /**
     * Posts the same account_sms_auto_fill as reportSmsAutoFill.
     */
    public void trackSmsAutoFill(String value) {
        send("sms_auto_fill", "value", value);
    }

    public void trackSource(String value) {
        send("source", "value", value);
    }

    /**
     * Posts account_state, unlike reportAccountState, whose name becomes account_account_state.
     */
    public void trackState(int result, String errcode) {
        send("state", "result", result, "errcode", errcode);
    }

    public void trackThirdClick() {
        send("third_click");
    }

    public void trackThirdPartyClick() {
        send("third_party_click");
    }

    public void trackTimeoutCodeMode() {
        send("timeout_code_mode");
    }

    public void trackTimeoutPasswordMode() {
        send("timeout_password_mode");
    }

    public void trackUsageClick() {
        send("usage_click");
    }

    /**
     * Posts account_username with result as an int and errcode as text.
     */
    public void trackUsername(int result, String errcode) {
        send("username", "result", result, "errcode", errcode);
    }

    public void trackUsernameBlocked() {
        send("username_blocked");
    }

    public void trackUsernameClick() {
        send("username_click");
    }

    /**
     * Same name as reportVkClick, which adds an int value.
     */
    public void trackVkClick() {
        send("vk_click");
    }
}
