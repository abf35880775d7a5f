/*
 * Tests LoginActivity as UserCenterActivity opens it when no one is signed in, under Robolectric
 * with the StandIns server running. openLogin takes the for-result intent the centre started,
 * checks that it targets LoginActivity, builds it and waits for it to load. The tests cover
 * SMS-code login with a wrong and then the right code, a password login the server refuses and
 * after which a new captcha is fetched, and the country picker returning a dialling code to the
 * login.
 */
package com.transsion.xuanniao.account.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.common.res.StringRes;
import example.StandIns;
import res.IdRes;
import res.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static example.Screen.settle;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen as the user centre opens it, against the account-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Application context for building intents.
     */
    private Context app;

    /**
     * Starts the server before each test so the centre and login requests are answered.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.onWifi();
    }

    /** The login the user centre opens when no one is signed in. */
    private LoginActivity openLogin(ActivityController<UserCenterActivity> center) throws Exception {
        // Only the intent is used; the request code is not needed here because the test builds the
        // login itself.
        ShadowActivity.IntentForResult started = shadowOf(center.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        // Waits for the login screen's start-up requests, such as its captcha, before fields are
        // filled.
        settle(1500);
        return login;
    }

    @Test
    public void smsCodeLoginSignsInAndTheUserCentreShowsTheAccount() throws Exception {
        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class).putExtra("source", "test")).setup();
        LoginActivity login = openLogin(center);

        login.findViewById(ViewIds.switch_button).performClick();
        assertTrue(login.presenter.codeLogin);
        login.agreeCheck.setChecked(true);

        // An empty phone field: the login stays disabled.
        login.smsCodeInput.setText("123456");
        assertFalse(login.loginButton.isEnabled());

        login.accountInput.setText("13800000000");
        // The server's latest captcha, so the SMS code request passes its check.
        login.captchaInput.setText(StandIns.account.lastCaptcha());
        login.smsCodeInput.getCodeButton.performClick();
        settle(1500);
        // The key the server stores the code under, for example "91-13800000000" if the country
        // code were "91".
        String phone = login.presenter.getCountryCode() + "-13800000000";
        String code = StandIns.account.lastCode(phone);
        assertNotNull(code);

        // A wrong code shows the code's error.
        login.smsCodeInput.setText(code.equals("111111") ? "222222" : "111111");
        login.loginButton.performClick();
        settle(1000);
        assertEquals(View.VISIBLE, login.phoneError.getVisibility());
        assertEquals(login.getString(StringRes.sms_code_error),
                ((TextView) login.phoneError.findViewById(IdRes.errorText)).getText().toString());

        login.smsCodeInput.setText(code);
        // All fields are now valid, so the button is enabled again.
        assertTrue(login.loginButton.isEnabled());
        login.loginButton.performClick();
        settle(1500);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Robolectric matches this intent to the started login with Intent.filterEquals, which
        // ignores extras, so a new intent for the same component finds the request.
        shadowOf(center.get()).receiveResult(new Intent(app, LoginActivity.class), Activity.RESULT_OK, null);
        settle(500);
        String username = ((TextView) center.get().findViewById(IdRes.username_text)).getText().toString();
        // The centre's displayed username must be the one in the server's profile JSON for this
        // phone.
        assertTrue(StandIns.account.profile(phone).contains("\"username\":\"" + username + "\""));
    }

    @Test
    public void passwordLoginReachesTheServerAndShowsTheSignatureError() throws Exception {
        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class)).setup();
        LoginActivity login = openLogin(center);
        // Without the switch click, the login starts in password mode.
        assertFalse(login.presenter.codeLogin);
        login.agreeCheck.setChecked(true);
        login.accountInput.setText("someone@mail.example");
        login.passwordInput.setText("secret");
        login.captchaInput.setText(StandIns.account.lastCaptcha());
        // Keeps the captcha ticket sent with this attempt, for comparison after the reply.
        String captcha = login.presenter.ticket;
        login.loginButton.performClick();
        settle(2000);
        assertEquals(login.getString(StringRes.requestFailed), ShadowToast.getTextOfLatestToast());
        // The answer came back and the used captcha was replaced by a new one.
        assertFalse(captcha.equals(login.presenter.ticket));
    }

    @Test
    public void countryPickerSearchesAndReturnsACountry() throws Exception {
        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class)).setup();
        LoginActivity login = openLogin(center);
        // Tapping the country-code part of the account field starts CountrySelectActivity for a
        // result.
        login.accountInput.ccView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        CountrySelectActivity picker = Robolectric.buildActivity(CountrySelectActivity.class, started.intent).setup().get();
        settle(500);

        // The search narrows the list to a single country.
        picker.searchInput.setText("indi");
        RecyclerView list = picker.findViewById(IdRes.countryList);
        assertEquals(1, picker.countryAdapter.getItemCount());
        // Gives the RecyclerView a size and lays it out; without this it creates no view holders
        // and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker returns the dialling code without a plus sign under key_cc.
        assertEquals("91", result.getStringExtra("key_cc"));

        // Passes the picker's result back with the original request code, as the framework would.
        login.onActivityResult(started.requestCode, Activity.RESULT_OK, result);
        assertEquals("91", login.presenter.getCountryCode());
        // The presenter stores "91", while the field shows it with a leading plus.
        assertTrue(login.accountInput.getCc().contains("+91"));
    }
}
