/*
 * Drives the authorize screen (VelbeLorActivity), the consent screen (VelbeLorActivity2) and the
 * continue-as screen (PalmPrevActivity) with requests built as another app's SDK would send them,
 * and checks the answer delivered to that app's callback. Most tests first sign in through
 * LoginActivity with an SMS code read from StandIns. They then open a screen with the serialized
 * request in the auth_request extra and wait with until for the callback. A returned auth code is
 * posted to the server's token endpoint with a client id; it is expected to succeed for the
 * requesting client and fail for any other.
 */
package com.transsion.xuanniao.account.auth.view;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.palmsdk.auth.AuthClient;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import res.IdRes;
import example.StandIns;
import res.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app's authorization request (the auth_request extra) on the authorize, consent and
 * continue-as screens, against the account-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VelbeLorActivityTest {

    /**
     * The number typed on the login screen; the server keys it with a country code prefix, as
     * stored in phone.
     */
    private static final String PHONE = "13600000000";

    private Application app;
    /** The signed-in account's phone as the stand-in keys it. */
    private String phone;

    /** The calling app's side of the request: the answer it gets back. */
    static class Answer extends AuthClient.Callback {
        /**
         * Null until onResult runs; it then holds token_info, user_info or error_code as the tests
         * read them.
         */
        Bundle result;
        boolean cancelled;

        @Override
        public void onCancel() {
            cancelled = true;
        }

        @Override
        public void onResult(Bundle extras) {
            result = extras;
        }

        /**
         * True once either callback has run, so until can wait on a result or a cancel alike.
         */
        boolean answered() {
            return result != null || cancelled;
        }

        /**
         * token_info is a JSON string inside the bundle, and a missing key yields null; call only
         * after onResult, as result must be non-null.
         */
        String token(String key) throws Exception {
            return new JSONObject(result.getString("token_info")).optString(key, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.onWifi();
        // The SDK is one per process; each test runs in a new application.
        Field instance = PalmID.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes the next PalmID.getInstance build a new instance for
        // this test's application.
        instance.set(null, null);
    }

    /** Runs the main looper while background work goes on, until done holds (at most 20 s). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Returns quietly when time runs out, leaving the caller's next assertion to report the
        // failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Signs in with an SMS code on the login screen, as LoginActivity.start opens it. */
    private void signIn() throws Exception {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("isFinish", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Waits for the presenter's ticket to arrive before touching the form.
        until(() -> login.presenter.ticket != null);
        login.findViewById(ViewIds.switch_button).performClick();
        login.agreeCheck.setChecked(true);
        login.accountInput.setText(PHONE);
        login.captchaInput.setText(StandIns.account.lastCaptcha());
        // The server keys codes and profiles by country code, a dash, then the number typed in.
        phone = login.presenter.getCountryCode() + "-" + PHONE;
        // Recording the code held before the request lets the wait below end only on a newly
        // issued code, not one left by an earlier sign-in.
        String earlier = StandIns.account.lastCode(phone);
        login.smsCodeInput.getCodeButton.performClick();
        until(() -> !Objects.equals(earlier, StandIns.account.lastCode(phone)));
        login.smsCodeInput.setText(StandIns.account.lastCode(phone));
        login.loginButton.performClick();
        // The login screen finishing marks the end of sign-in; the SDK must then report a session.
        until(login::isFinishing);
        assertTrue(PalmID.getInstance(app).isLoggedIn());
    }

    /** The request JSON another app's SDK puts in the auth_request extra. */
    private static String request(String params, Answer answer) {
        // The tests write this JSON with single quotes and unquoted names, which Gson's fromJson
        // accepts.
        VelbeLorParam param = new Gson().fromJson(params, VelbeLorParam.class);
        return new PalmAuthRequest(param, true, answer).serialize();
    }

    private Intent intent(Class<?> screen, String request) {
        return new Intent(app, screen).putExtra("auth_request", request);
    }

    /** 200 when the stand-in takes the code from that client, as the calling app's server would. */
    private static int redeem(String code, String clientId) throws Exception {
        // Posts the code and client id as a JSON body to /client/token-crypt under the base URL in
        // the gslb.login.service.example property, and returns only the HTTP status.
        URL url = new URL(System.getProperty("gslb.login.service.example") + "/client/token-crypt");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"code\":\"" + code + "\",\"clientId\":\"" + clientId + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    private String shownName() {
        JsonObject profile = JsonParser.parseString(StandIns.account.profile(phone)).getAsJsonObject();
        // has guards against a profile without a nickname; an empty nickname also falls back to
        // the username below.
        String nickname = profile.has("nickname") ? profile.get("nickname").getAsString() : null;
        return TextUtils.isEmpty(nickname) ? profile.get("username").getAsString() : nickname;
    }

    @Test
    public void authorizeReturnsACodeIssuedForTheCallingApp() throws Exception {
        signIn();
        Answer answer = new Answer();
        VelbeLorActivity screen = Robolectric.buildActivity(VelbeLorActivity.class,
                intent(VelbeLorActivity.class, request("{clientId:'com.other.app',appPackage:'com.other.app',state:'s1'}", answer)))
                .setup().get();
        until(answer::answered);

        // With no scope requested, the authorize screen answers and finishes with no user action.
        assertTrue(screen.isFinishing());
        String code = answer.token("auth_code");
        assertNotNull(code);
        assertNotNull(answer.token("open_id"));
        assertTrue(answer.result.getString("user_info").contains(AccountManager.getInstance().getAccount(app).username));
        // The code was issued for com.other.app, so redeeming it as another client must fail.
        assertNotEquals(200, redeem(code, "com.someone.else"));
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheCodeIsIssued() throws Exception {
        signIn();
        AccountManager.getInstance().loadConfig(app);
        // The token is read before expiry so the comparison at the end can show it was replaced.
        String token = AccountManager.getInstance().getConfig().token;
        StandIns.account.expireTokens();

        Answer answer = new Answer();
        Robolectric.buildActivity(VelbeLorActivity.class,
                intent(VelbeLorActivity.class, request("{clientId:'com.other.app',state:'s2'}", answer))).setup();
        until(answer::answered);

        assertEquals(200, redeem(answer.token("auth_code"), "com.other.app"));
        AccountManager.getInstance().loadConfig(app);
        // A code that redeems plus a changed stored token shows the refresh ran before the code
        // was issued.
        assertNotEquals(token, AccountManager.getInstance().getConfig().token);
    }

    @Test
    public void consentListsTheScopesAndAllowingReturnsTheCode() throws Exception {
        signIn();
        Answer answer = new Answer();
        Robolectric.buildActivity(VelbeLorActivity.class, intent(VelbeLorActivity.class,
                request("{clientId:'com.scoped.app',state:'s3',scope:'profile email'}", answer))).setup();
        // With scopes, the authorize screen starts the consent screen instead of answering, so no
        // result exists yet.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(VelbeLorActivity2.class.getName(), consent.getComponent().getClassName());
        assertNull(answer.result);

        VelbeLorActivity2 screen = Robolectric.buildActivity(VelbeLorActivity2.class, consent).setup().get();
        ListView list = screen.findViewById(IdRes.scopeList);
        // The scope string "profile email" gives two rows, the second titled "email".
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("email", ((TextView) second.findViewById(IdRes.scopeTitle)).getText().toString());
        assertEquals(shownName(), ((TextView) screen.findViewById(IdRes.nickname)).getText().toString());

        screen.findViewById(IdRes.allow).performClick();
        until(answer::answered);
        assertTrue(screen.isFinishing());
        assertEquals(200, redeem(answer.token("auth_code"), "com.scoped.app"));

        // Denying on the consent screen of another app cancels its request.
        Answer denied = new Answer();
        Robolectric.buildActivity(VelbeLorActivity.class, intent(VelbeLorActivity.class,
                request("{clientId:'com.denied.app',state:'s4',scope:'profile'}", denied))).setup();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        VelbeLorActivity2 deny = Robolectric.buildActivity(VelbeLorActivity2.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        deny.findViewById(IdRes.reject).performClick();
        // No wait is needed: rejecting cancels the request before the click returns.
        assertTrue(denied.cancelled);
        assertNull(denied.result);
    }

    @Test
    public void continueAsShowsTheAccountAndContinues() throws Exception {
        signIn();
        Answer answer = new Answer();
        PalmPrevActivity screen = Robolectric.buildActivity(PalmPrevActivity.class,
                intent(PalmPrevActivity.class, request("{clientId:'com.other.app',state:'s5'}", answer))).setup().get();
        // resources.ViewIds is written out because ViewIds alone names the imported res.ViewIds.
        assertEquals(shownName(), ((TextView) screen.findViewById(resources.ViewIds.nameText)).getText().toString());

        // backButton is the control that continues as the shown account; the code it yields must
        // redeem for the calling client.
        screen.findViewById(resources.ViewIds.backButton).performClick();
        until(answer::answered);
        assertTrue(screen.isFinishing());
        assertEquals(200, redeem(answer.token("auth_code"), "com.other.app"));

        Answer cancelled = new Answer();
        PalmPrevActivity other = Robolectric.buildActivity(PalmPrevActivity.class,
                intent(PalmPrevActivity.class, request("{clientId:'com.other.app',state:'s6'}", cancelled))).setup().get();
        other.findViewById(resources.ViewIds.cancelButton).performClick();
        // Cancel also answers at once, with no wait.
        assertTrue(cancelled.cancelled);
    }

    @Test
    public void withoutAnAccountTheLoginOpensAndABadRequestFails() throws Exception {
        Answer answer = new Answer();
        VelbeLorActivity screen = Robolectric.buildActivity(VelbeLorActivity.class,
                intent(VelbeLorActivity.class, request("{clientId:'com.other.app',state:'s7'}", answer))).setup().get();
        // Signed out, the authorize screen finishes at once and starts LoginActivity, handing the
        // request on in its auth_request extra.
        assertTrue(screen.isFinishing());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNotNull(login.getStringExtra("auth_request"));
        assertNull(answer.result);

        signIn();
        Answer failed = new Answer();
        Robolectric.buildActivity(VelbeLorActivity.class,
                intent(VelbeLorActivity.class, request("{state:'s8'}", failed))).setup();
        until(failed::answered);
        assertEquals(40101, failed.result.getInt("error_code"));
    }
}
