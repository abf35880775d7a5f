/*
 * Walks through sign-in from the mine tab. The main screen opens on the mine tab, and the login is
 * first refused for low storage. It then goes through PalmPrevActivity and LoginActivity, where
 * the test fills in a phone number, the captcha and the SMS code recorded by StandIns.account.
 * until() alternates real sleeps with main-looper time, so both background threads and posted UI
 * work move forward. The PalmID singleton is reset by reflection before the main screen is built.
 */
package com.transsion.theme.mine;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.transsion.palmsdk.PalmID;
import com.transsion.theme.MainActivity;
import com.transsion.theme.R;
import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import app.dialog.AppDialog;
import example.StandIns;
import res.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab's sign-in: the header's login goes through the Palm ID SDK and then shows the
 * account; signed in, the header opens the account centre.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /** Runs the main looper while background work goes on, until done holds (at most 20 s). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Runs up to 400 rounds of a 50 ms sleep plus 50 ms of looper time. On timeout it returns
        // without failing, which leaves the next step to fail.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // The sleep lets worker threads run in real time, while idleFor advances the paused
            // main looper's clock so that its delayed messages run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void signInFromTheHeaderShowsTheAccount() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        StandIns.onWifi();
        // A device with 400 MB free: the login first checks for 100 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The SDK is one per process; each test runs in a new application.
        Field instance = PalmID.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a new SDK bound to this test's
        // application.
        instance.set(null, null);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("current_tab_name", "mine")).setup();
        MainActivity main = controller.get();
        // Waits until the mine fragment's view exists, because it is not yet there when setup
        // returns.
        until(() -> main.findViewById(R.id.tvLogin) != null);
        TextView name = main.findViewById(R.id.tvNickName);
        assertEquals(main.getString(R.string.tv_please_login), name.getText().toString());
        // Drops activities started so far, so that the null check below sees only what the refused
        // login starts.
        shadowOf(app).clearNextStartedActivities();

        // With under 100 MB free the login shows only the storage error.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        main.findViewById(R.id.tvLogin).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof AppDialog && error.isShowing());
        error.dismiss();
        // Low storage must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

        main.findViewById(R.id.tvLogin).performClick();
        // The click starts the pre-activity only after background work, so the test waits for it;
        // building that activity must start LoginActivity directly.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent prev = shadowOf(app).getNextStartedActivity();
        assertEquals(PalmPrevActivity.class.getName(), prev.getComponent().getClassName());
        Robolectric.buildActivity(PalmPrevActivity.class, prev).setup();
        Intent loginIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // The form is filled only after the presenter's ticket has arrived.
        until(() -> login.presenter.ticket != null);
        login.findViewById(ViewIds.switch_button).performClick();
        login.agreeCheck.setChecked(true);
        login.accountInput.setText("13500000000");
        login.captchaInput.setText(StandIns.account.lastCaptcha());
        // Codes are keyed by country code, a dash and the number: if the code were 86, the key
        // would be "86-13500000000".
        String phone = login.presenter.getCountryCode() + "-13500000000";
        // The previous code is kept so that the wait below ends only when a new code is issued.
        String earlier = StandIns.account.lastCode(phone);
        login.smsCodeInput.getCodeButton.performClick();
        until(() -> !Objects.equals(earlier, StandIns.account.lastCode(phone)));
        login.smsCodeInput.setText(StandIns.account.lastCode(phone));
        login.loginButton.performClick();
        // Sign-in counts as done once the header name no longer shows the please-login text.
        until(() -> !main.getString(R.string.tv_please_login).equals(name.getText().toString()));

        assertTrue(login.isFinishing());
        // The expected nickname is read from the profile JSON held for this phone.
        String nickname = JsonParser.parseString(StandIns.account.profile(phone)).getAsJsonObject().get("nickname").getAsString();
        assertEquals(nickname, name.getText().toString());
        assertTrue(PalmID.getInstance(app).isLoggedIn());

        // A new account has no avatar: the header loads the default one, also after a resume.
        controller.pause().resume();
        assertEquals(nickname, name.getText().toString());
        // Glide keeps the request under its custom target tag; the request's string form must name
        // default_icon as its model.
        Object avatar = main.findViewById(R.id.rcivAvatar).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(String.valueOf(avatar).contains("[model=" + R.drawable.default_icon + ","));

        // Signed in, the header opens the account centre.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.tvLogin).performClick();
        // Once signed in, the same view opens UserCenterActivity instead of the login flow.
        assertEquals(UserCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
