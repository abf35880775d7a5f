/*
 * Drives the security centre and the screens it leads to under Robolectric, against the account
 * server that StandIns.start() brings up for each test. Most tests sign a different phone number
 * in through the user centre's SMS-code login, and then walk from screen to screen: each step
 * takes the intent the previous activity started and builds it with open, which first checks that
 * the target class is the expected one. settle gives asynchronous requests time to answer between
 * clicks, and lastToast and text read back what a screen showed. Several flows end on
 * requestFailed because the server's reply to that request is refused, so those tests prove that
 * the request went out and was answered, not that the change was stored.
 */
package com.transsion.xuanniao.account.center.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.bind.contact.view.ManageEmergencyContactActivity;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.bind.email.view.ManageEmailActivity;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.SettingVerifyPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import account.AccountManager;
import app.dialog.AppDialog;
import example.StandIns;
import res.R;
import res.ViewIds;
import util.MaskUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static example.Screen.settle;
import static org.robolectric.Shadows.shadowOf;

/**
 * The security centre of an account signed in on the stand-in: password, phone, e-mail,
 * emergency contact, third-party links and the password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeCenterActivityTest {

    /**
     * Application context from Robolectric, set in setUp; used to build intents and to open the
     * shared preferences that the account code reads.
     */
    private Context app;

    /**
     * Runs before every test. StandIns.start() comes first so that the first screen's requests
     * have a server to reach, and app is fetched before StandIns.onWifi() is called.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.onWifi();
    }

    /** Signs in with an SMS code from the user centre and opens its security centre. */
    private SafeCenterActivity signedIn(String phone) throws Exception {
        // With no one signed in, the user centre starts LoginActivity for a result as soon as it
        // is set up, so that pending intent is what the next line reads.
        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class)).setup();
        Intent loginIntent = shadowOf(center.get()).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // Lets the login screen finish loading before its fields are filled; without the wait,
        // lastCaptcha may not yet hold the captcha issued for this screen.
        settle(1500);
        // Switches the login to the SMS-code mode; LoginActivityTest checks that
        // presenter.codeLogin becomes true after this click.
        login.findViewById(ViewIds.switch_button).performClick();
        login.agreeCheck.setChecked(true);
        login.accountInput.setText(phone);
        // Uses the captcha the server issued last, so the code request below passes its captcha
        // check.
        login.captchaInput.setText(StandIns.account.lastCaptcha());
        login.smsCodeInput.getCodeButton.performClick();
        settle(1500);
        // The server keys SMS codes by country code, a dash and the number. For example, if
        // getCountryCode() returned "91", the key would be "91-13600000001".
        login.smsCodeInput.setText(StandIns.account.lastCode(login.presenter.getCountryCode() + "-" + phone));
        login.loginButton.performClick();
        settle(1500);
        // Hands the login's RESULT_OK back to the centre, as the framework would when the login
        // finishes; the centre then shows the signed-in account.
        shadowOf(center.get()).receiveResult(loginIntent, Activity.RESULT_OK, null);
        settle(500);
        center.get().findViewById(R.id.safe_center_layout).performClick();
        // Clears the toasts shown during sign-in, so lastToast in a test only sees what the
        // security-centre flows produced.
        ShadowToast.reset();
        return open(SafeCenterActivity.class, shadowOf(center.get()).getNextStartedActivityForResult().intent);
    }

    /**
     * Building the activity does not follow the intent's component by itself, so the assertion is
     * what proves the previous screen navigated to the expected class. The settle after setup lets
     * requests made in onCreate answer before the test reads the screen.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(1000);
        return activity;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no toast has been shown since the last ShadowToast.reset(). Converting to
     * String lets assertEquals compare the result with getString values.
     */
    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void withoutAPasswordTheCentreGuidesToSetOne() throws Exception {
        // This number has no password and no e-mail on the server, so the centre shows both as not
        // set and the phone in masked form.
        SafeCenterActivity safe = signedIn("13600000001");
        assertEquals(safe.getString(R.string.password_not_set), text(safe, R.id.password_text));
        assertEquals(safe.getString(R.string.not_set), text(safe, R.id.email_text));
        assertTrue(text(safe, R.id.phone_text).contains(MaskUtils.maskPhone(safe.presenter.account.phone)));

        // Without a password, tapping the phone row opens a dialog first; its positive button is
        // what starts SetPwdActivity.
        safe.findViewById(R.id.phone_item).performClick();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(AppDialog.BUTTON_POSITIVE).performClick();
        SetPwdActivity set = open(SetPwdActivity.class, shadowOf(safe).getNextStartedActivityForResult().intent);
        View confirm = set.findViewById(R.id.confirm_button);
        // Two matching but short entries still leave the confirm button disabled, so length is
        // checked before anything is sent.
        set.pwdInput.setText("abc");
        set.confirmPwdInput.setText("abc");
        assertFalse(confirm.isEnabled());
        set.pwdInput.setText("secret12");
        set.confirmPwdInput.setText("secret13");
        // Mismatched entries enable the button, but a click only shows errorView and sends
        // nothing.
        confirm.performClick();
        assertEquals(View.VISIBLE, set.errorView.getVisibility());
        set.confirmPwdInput.setText("secret12");
        assertTrue(confirm.isEnabled());
        settle(600);
        confirm.performClick();
        settle(1500);
        // The new password goes through a -crypt path: the stand-in's unsigned answer is refused.
        assertEquals(set.getString(R.string.requestFailed), lastToast());
    }

    @Test
    public void bindingAPhoneAsksForACaptchaAndACode() throws Exception {
        SafeCenterActivity safe = signedIn("13600000002");
        // Answering request code 1001 with RESULT_OK makes the centre start ManagePhoneActivity,
        // which is read back as its next started activity.
        safe.onActivityResult(1001, Activity.RESULT_OK, null);
        ManagePhoneActivity manage = open(ManagePhoneActivity.class, shadowOf(safe).getNextStartedActivityForResult().intent);
        manage.findViewById(R.id.ACTION_BUTTON).performClick();
        BindingPhoneActivity bind = open(BindingPhoneActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);

        // A wrong captcha with the phone field still empty: the code button stays disabled until a
        // phone number is entered.
        bind.captchaInput.setText("0000");
        assertFalse(bind.smsCodeInput.getCodeButton.isEnabled());
        bind.phoneInput.setText("13911112222");
        // With the wrong captcha the request is still made. The server rejects it, errorView
        // appears and no code is recorded for the number.
        bind.smsCodeInput.getCodeButton.performClick();
        settle(1500);
        assertEquals(View.VISIBLE, bind.errorView.getVisibility());
        assertNull(StandIns.account.lastCode(bind.getFullPhone()));

        // With the captcha the server issued, the same request succeeds and a code is stored under
        // the full phone from getFullPhone.
        bind.captchaInput.setText(StandIns.account.lastCaptcha());
        bind.smsCodeInput.getCodeButton.performClick();
        settle(1500);
        String code = StandIns.account.lastCode(bind.getFullPhone());
        assertNotNull(code);
        bind.smsCodeInput.setText(code);
        bind.findViewById(R.id.ACTION_BUTTON).performClick();
        settle(1500);
        assertEquals(bind.getString(R.string.requestFailed), lastToast());
        // The refused bind leaves the signed-in account's profile without the new number.
        assertFalse(StandIns.account.profile(safe.presenter.account.phone).contains("13911112222"));
    }

    @Test
    public void bindingAnEmailAsksForACaptchaAndACode() throws Exception {
        SafeCenterActivity safe = signedIn("13600000003");
        // Request code 1003 with RESULT_OK leads the centre to ManageEmailActivity.
        safe.onActivityResult(1003, Activity.RESULT_OK, null);
        ManageEmailActivity manage = open(ManageEmailActivity.class, shadowOf(safe).getNextStartedActivityForResult().intent);
        manage.findViewById(R.id.action_button).performClick();
        BindingEmailActivity bind = open(BindingEmailActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);

        bind.captchaInput.setText(StandIns.account.lastCaptcha());
        // An address without a domain suffix keeps the code button disabled, even with a valid
        // captcha; the full address enables it.
        bind.emailInput.setText("someone@mail");
        assertFalse(bind.smsCodeInput.getCodeButton.isEnabled());
        bind.emailInput.setText("someone@mail.example.com");
        assertTrue(bind.smsCodeInput.getCodeButton.isEnabled());
        bind.smsCodeInput.getCodeButton.performClick();
        settle(1500);
        // For e-mail the code is looked up under the address itself, with no country-code prefix.
        String code = StandIns.account.lastCode("someone@mail.example.com");
        assertNotNull(code);
        bind.smsCodeInput.setText(code);
        bind.findViewById(R.id.action_button).performClick();
        settle(1500);
        assertEquals(bind.getString(R.string.requestFailed), lastToast());
    }

    @Test
    public void anEmergencyContactIsAddedAndEdited() throws Exception {
        SafeCenterActivity safe = signedIn("13600000004");
        // Request code 1005 with RESULT_OK leads the centre to the emergency-contact manager.
        safe.onActivityResult(1005, Activity.RESULT_OK, null);
        ManageEmergencyContactActivity manage = open(ManageEmergencyContactActivity.class,
                shadowOf(safe).getNextStartedActivityForResult().intent);
        manage.findViewById(R.id.operate_button).performClick();
        BindingEmergencyContactActivity add = open(BindingEmergencyContactActivity.class,
                shadowOf(manage).getNextStartedActivityForResult().intent);
        add.contactInput.setText("Bob");
        add.emailInput.setText("bob@mail.example.com");
        // Five digits are rejected on the spot with the invalid_phone_number toast. No settle
        // follows, because no request is made.
        add.phoneInput.setText("12345");
        add.findViewById(R.id.operate_button).performClick();
        assertEquals(add.getString(R.string.invalid_phone_number), lastToast());

        add.phoneInput.setText("1234567");
        settle(1000);
        // An expired token is refreshed and the request sent again.
        StandIns.account.expireTokens();
        add.findViewById(R.id.operate_button).performClick();
        settle(2000);
        // Finishing with RESULT_OK shows that the save succeeded after the token refresh.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // A security centre opened again lists the stand-in's contact and edits it.
        SafeCenterActivity again = open(SafeCenterActivity.class, new Intent(app, SafeCenterActivity.class));
        String phone = add.getPhone();
        // The first argument is the failure message and shows both the displayed text and the
        // masked phone being searched for.
        assertTrue(text(again, R.id.emergency_text) + " / " + MaskUtils.maskPhone(phone),
                text(again, R.id.emergency_text).contains(MaskUtils.maskPhone(phone)));
        again.onActivityResult(1005, Activity.RESULT_OK, null);
        manage = open(ManageEmergencyContactActivity.class, shadowOf(again).getNextStartedActivityForResult().intent);
        manage.findViewById(R.id.operate_button).performClick();
        // With a contact already saved, the same operate button opens the binding screen prefilled
        // for editing.
        BindingEmergencyContactActivity edit = open(BindingEmergencyContactActivity.class,
                shadowOf(manage).getNextStartedActivityForResult().intent);
        assertEquals("Bob", edit.contactInput.getText());
        edit.phoneInput.setText("9876543");
        edit.findViewById(R.id.operate_button).performClick();
        settle(1500);
        assertTrue(edit.isFinishing());

        SafeCenterActivity last = open(SafeCenterActivity.class, new Intent(app, SafeCenterActivity.class));
        assertTrue(text(last, R.id.emergency_text).contains(MaskUtils.maskPhone(edit.getPhone())));
    }

    @Test
    public void linkingAThirdPartyOpensTheBrowserWithTheBindPage() throws Exception {
        SafeCenterActivity safe = signedIn("13600000005");
        // Request code 1007 with RESULT_OK leads the centre to TripartiteListActivity.
        safe.onActivityResult(1007, Activity.RESULT_OK, null);
        TripartiteListActivity list = open(TripartiteListActivity.class, shadowOf(safe).getNextStartedActivityForResult().intent);
        list.findViewById(R.id.google).performClick();
        // For an unlinked row, the confirm dialog's positive button reads
        // cloud_third_bind_confirm.
        Button bind = ((AppDialog) ShadowDialog.getLatestDialog()).getButton(AppDialog.BUTTON_POSITIVE);
        assertEquals(list.getString(R.string.cloud_third_bind_confirm), bind.getText().toString());
        bind.performClick();
        settle(1500);
        Intent browser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The bind page URL is built from the gslb.gateway.service.example system property. Its
        // authType=2 matches the "2" that is later written to key_bound_third for the same google
        // row.
        assertTrue(browser.getDataString().startsWith(System.getProperty("gslb.gateway.service.example")
                + "/auth-page/authBind?actionType=1&authType=2&authToken="));

        // The page answers through the palmid link: a failed link shows the code's message.
        list.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("palmid://bind?status=0")));
        assertEquals(list.getString(R.string.account_bind_failed), lastToast());

        // That answer ends the pending link: the user starts it again for the next answer.
        list.findViewById(R.id.google).performClick();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(AppDialog.BUTTON_POSITIVE).performClick();
        settle(1500);

        // A linked row, as the account's login reports it, offers to unbind.
        app.getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet("key_bound_third", Collections.singleton("2")).commit();
        // A successful answer makes the list re-read its state, so the google row now offers
        // cloud_bind_unbind.
        list.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("palmid://bind?status=1")));
        list.findViewById(R.id.google).performClick();
        assertEquals(list.getString(R.string.cloud_bind_unbind),
                ((AppDialog) ShadowDialog.getLatestDialog()).getButton(AppDialog.BUTTON_POSITIVE).getText().toString());
        settle(500);

        // With the server gone, asking for the link's token fails with the code's message.
        StandIns.stop();
        list.findViewById(R.id.google).performClick();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(AppDialog.BUTTON_POSITIVE).performClick();
        settle(1500);
        assertEquals(list.getString(R.string.requestFailed), lastToast());
    }

    @Test
    public void resetByPhoneSendsACodeToTheAccountsOwnNumber() throws Exception {
        SafeCenterActivity safe = signedIn("13600000006");
        // Opened directly while signed in, so the verify screen checks input against the signed-in
        // account's phone.
        SelectResetMethodActivity select = open(SelectResetMethodActivity.class, new Intent(app, SelectResetMethodActivity.class));
        select.findViewById(R.id.phone_container).performClick();
        VerifyPhoneActivity verify = open(VerifyPhoneActivity.class, shadowOf(select).getNextStartedActivity());

        // A number other than the account's fails locally with phone_not_match and sends no
        // request, so no settle is needed before the check.
        verify.phoneInput.setText("13600000099");
        verify.captchaInput.setText(StandIns.account.lastCaptcha());
        verify.smsInput.setText("1234");
        verify.findViewById(R.id.confirm_button).performClick();
        assertEquals(verify.getString(R.string.phone_not_match), ((TextView) verify.errorView.findViewById(R.id.errorText)).getText().toString());

        verify.phoneInput.setText("13600000006");
        verify.smsInput.getCodeButton.performClick();
        settle(1500);
        // The code is looked up under the account's stored phone, the same number the screen was
        // told to match.
        String code = StandIns.account.lastCode(safe.presenter.account.phone);
        assertNotNull(code);
        verify.smsInput.setText(code);
        verify.findViewById(R.id.confirm_button).performClick();
        settle(1500);
        // Checking the code is a -crypt path: the unsigned answer is refused.
        assertEquals(verify.getString(R.string.requestFailed), lastToast());
    }

    @Test
    public void verifyingOpensWhenTheSignedInFlagHasNoStoredAccount() throws Exception {
        // Sets the signed-in flag while saving no account, so getAccount returns null below.
        app.getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("is_logged_in", true).commit();
        assertNull(AccountManager.getInstance().getAccount(app));
        VerifyAccountActivity account = open(VerifyAccountActivity.class, new Intent(app, VerifyAccountActivity.class));
        // In this state the cancel button is INVISIBLE, rather than GONE, so the layout keeps its
        // space.
        assertEquals(View.INVISIBLE, account.findViewById(R.id.cancelButton).getVisibility());
    }

    @Test
    public void aChangeIsVerifiedByPasswordOrByACodeToTheAccount() throws Exception {
        SafeCenterActivity safe = signedIn("13600000007");
        // What the centre opens before a change once a password is set.
        Intent intent = new Intent(app, VerifyPwdActivity.class).putExtra("source", "BP")
                .putExtra("havePhoneOrEmail", true).putExtra("operation", R.string.operation_change_phone)
                .putExtra("accountId", safe.presenter.getUsername());
        VerifyPwdActivity verify = open(VerifyPwdActivity.class, intent);
        verify.pwdInput.setText("secret12");
        verify.findViewById(R.id.verify_button).performClick();
        settle(1500);
        assertEquals(verify.getString(R.string.requestFailed), lastToast());

        // Switches from the password check to verifying by code; VerifyAccountActivity is started
        // for a result.
        verify.findViewById(R.id.switch_account_button).performClick();
        VerifyAccountActivity account = open(VerifyAccountActivity.class, shadowOf(verify).getNextStartedActivityForResult().intent);
        account.accountInput.setText("13600000007");
        account.captchaInput.setText(StandIns.account.lastCaptcha());
        account.smsInput.getCodeButton.performClick();
        settle(1500);
        String code = StandIns.account.lastCode(safe.presenter.account.phone);
        assertNotNull(code);
        // Needed because the password attempt above already left a requestFailed toast; without
        // the reset, the final assertion could pass on that old toast.
        ShadowToast.reset();
        account.smsInput.setText(code);
        account.findViewById(R.id.confirmButton).performClick();
        settle(1500);
        assertEquals(account.getString(R.string.requestFailed), lastToast());
    }

    @Test
    public void settingsVerificationEndsWithSuccessOnceTheAccountIsVerified() throws Exception {
        // A signed-in account that has a password, saved directly instead of through a login.
        app.getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("is_logged_in", true).commit();
        AccountRes account = new AccountRes();
        account.username = "ann";
        account.existPassword = true;
        AccountManager.getInstance().saveAccount(app, account);
        SettingVerifyPwdActivity verify = open(SettingVerifyPwdActivity.class, new Intent(app, SettingVerifyPwdActivity.class));
        // Opening the screen shows no dialog yet.
        assertNull(verify.dialog);
        // A code to the account, in place of the password, comes back as verified.
        verify.onActivityResult(verify.verifyRequestCode, Activity.RESULT_OK, null);
        assertNull(verify.dialog);
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }
}
