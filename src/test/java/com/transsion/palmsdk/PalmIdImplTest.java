/*
 * Empties the capabilities of the active network and clears the SDK's static instance so that it
 * is built again for this application. Then it signs in from a plain activity and expects
 * onFailure with 40103 and no started activity.
 */
package com.transsion.palmsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.transsion.xaccounter.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;

import account.AccountCallback;
import account.AccountManager;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own sign-in (AccountManager.login, which the mine tab calls) through the Palm ID SDK
 * when there is no network; the sign-in itself is in MineFragmentTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PalmIdImplTest {

    @Test
    public void signInOfflineFailsWithoutOpeningAScreen() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A capabilities object made with no transports, so none of Wi-Fi, cellular, Ethernet or
        // VPN is reported.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // The SDK is one per process; each test runs in a new application.
        Field instance = PalmID.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the anonymous callback record the code; it stays 0 if onFailure is
        // never called.
        int[] failure = new int[1];
        AccountManager.getInstance().login(mine, new AccountCallback() {
            @Override
            public void onSuccess(Profile profile) {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                failure[0] = errorCode;
            }

            @Override
            public void onCancel() {
            }
        });
        // Read right after login returns, so the failure has to be reported before login returns.
        assertEquals(40103, failure[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
