package com.transsion.palmsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.transsion.xaccounter.Profile;
import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import account.AccountCallback;
import account.AccountManager;
import example.StandIns;
import res.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own sign-in (AccountManager.login, which the mine tab calls) through the Palm ID SDK,
 * against the account-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PalmIdImplTest {

    private Application app;

    /** What AccountCallback heard: the profile, an error code, or a cancel. */
    static class Outcome implements AccountCallback {
        Profile profile;
        Integer errorCode;
        boolean cancelled;

        @Override
        public void onSuccess(Profile profile) {
            this.profile = profile;
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // The SDK is one per process; each test runs in a new application.
        Field instance = PalmID.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void online(Context app, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs the main looper while background work goes on, until done holds (at most 20 s). */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The next activity the app starts, waiting for background work to start it. */
    private Intent nextStarted() throws InterruptedException {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signInGoesThroughTheSdkAndTheLoginScreen() throws Exception {
        online(app, true);
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome outcome = new Outcome();
        AccountManager.getInstance().login(mine, outcome);

        // No account: the SDK's local sign-in opens continue-as, which asks for a login first.
        Intent prev = nextStarted();
        assertEquals(PalmPrevActivity.class.getName(), prev.getComponent().getClassName());
        Robolectric.buildActivity(PalmPrevActivity.class, prev).setup();
        Intent loginIntent = nextStarted();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        assertNotNull(loginIntent.getStringExtra("auth_request"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        until(() -> login.presenter.ticket != null);
        login.findViewById(ViewIds.switch_button).performClick();
        login.agreeCheck.setChecked(true);
        login.accountInput.setText("13700000000");
        login.captchaInput.setText(StandIns.account.lastCaptcha());
        String phone = login.presenter.getCountryCode() + "-13700000000";
        String earlier = StandIns.account.lastCode(phone);
        login.smsCodeInput.getCodeButton.performClick();
        until(() -> !Objects.equals(earlier, StandIns.account.lastCode(phone)));
        login.smsCodeInput.setText(StandIns.account.lastCode(phone));
        assertNull(outcome.profile);
        login.loginButton.performClick();
        until(() -> outcome.profile != null);

        assertTrue(login.isFinishing());
        assertNotNull(outcome.profile);
        assertTrue(StandIns.account.profile(phone).contains("\"username\":\"" + outcome.profile.username + "\""));
        assertTrue(PalmID.getInstance(app).isLoggedIn());
        assertEquals(outcome.profile.username, PalmID.getInstance(app).getProfile().username);

        // Signed in, a second sign-in answers at once with the same account.
        Outcome again = new Outcome();
        AccountManager.getInstance().login(mine, again);
        assertEquals(outcome.profile.username, again.profile.username);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signInOfflineFailsWithoutOpeningAScreen() throws Exception {
        online(app, false);
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome outcome = new Outcome();
        AccountManager.getInstance().login(mine, outcome);
        until(() -> outcome.errorCode != null);
        assertEquals(Integer.valueOf(40103), outcome.errorCode);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
