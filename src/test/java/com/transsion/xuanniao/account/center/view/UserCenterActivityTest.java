/*
 * Tests the signed-in user centre under Robolectric: logout, the privacy-version prompt, the
 * privacy centre's server pages, and the clear-data screen. signedIn signs 13900000000 in through
 * the SMS-code login that the centre starts, then returns the centre after passing it the login
 * result. CloudSyncService is registered as a content provider under cloud.sync.example, so
 * ClearDataActivity's query and calls land in it and are kept in static fields that the last test
 * reads back.
 */
package com.transsion.xuanniao.account.center.view;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import app.common.res.IdRes;
import example.StandIns;
import res.R;
import res.ViewIds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static example.Screen.settle;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre of a signed-in account: logout, the privacy centre, clearing cloud data.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    /**
     * Application context, set in setUp; used for intents and for the account preferences the
     * assertions read.
     */
    private Context app;

    /**
     * Starts the StandIns server before any screen is built in a test, then calls onWifi.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.onWifi();
    }

    /** Signs in with an SMS code on the login screen the user centre opens; returns the centre. */
    private UserCenterActivity signedIn() throws Exception {
        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class)).setup();
        // The login the centre starts for a result when no one is signed in.
        Intent loginIntent = shadowOf(center.get()).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        settle(1500);
        login.findViewById(ViewIds.switch_button).performClick();
        login.agreeCheck.setChecked(true);
        login.accountInput.setText("13900000000");
        // Uses the server's latest captcha so the code request passes.
        login.captchaInput.setText(StandIns.account.lastCaptcha());
        login.smsCodeInput.getCodeButton.performClick();
        settle(1500);
        // Codes are stored under country code, a dash and the number.
        login.smsCodeInput.setText(StandIns.account.lastCode(login.presenter.getCountryCode() + "-13900000000"));
        login.loginButton.performClick();
        settle(1500);
        // Returns the login's RESULT_OK to the centre, which then shows the account.
        shadowOf(center.get()).receiveResult(loginIntent, Activity.RESULT_OK, null);
        settle(500);
        return center.get();
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        UserCenterActivity center = signedIn();
        SharedPreferences prefs = app.getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE);
        // Signing in sets is_logged_in and stores the token under AccountManager.KEY_TOKEN.
        assertTrue(prefs.getBoolean("is_logged_in", false));
        assertTrue(prefs.contains(AccountManager.KEY_TOKEN));

        // The action-bar menu opens menuPopup, and its list's first item is the logout entry.
        center.getActionBar().getCustomView().findViewById(R.id.action_bar_menu).performClick();
        ListView menu = center.menuPopup.getContentView().findViewById(R.id.menu_list);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        settle(1500);

        // Logout clears the flag and the token and finishes the centre.
        assertFalse(prefs.getBoolean("is_logged_in", false));
        assertFalse(prefs.contains(AccountManager.KEY_TOKEN));
        assertTrue(center.isFinishing());
    }

    @Test
    public void aNewerPrivacyVersionAsksForConsentAtOnce() throws Exception {
        signedIn();
        // The user agreed to version 0 of the privacy policy; the server's is 1.
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putString("privacy_version", "0").commit();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class)).setup().get();
        settle(500);
        assertTrue(center.privacyChecker.dialog.isShowing());
    }

    @Test
    public void privacyCentreOpensTheServersPolicyPages() throws Exception {
        UserCenterActivity center = signedIn();
        // The privacy centre is started with a plain startActivity, not for a result.
        center.findViewById(R.id.privacy_center_layout).performClick();
        Intent started = shadowOf(center).getNextStartedActivity();
        assertEquals(PrivacyCenterActivity.class.getName(), started.getComponent().getClassName());
        PrivacyCenterActivity privacy = Robolectric.buildActivity(PrivacyCenterActivity.class, started).setup().get();

        privacy.findViewById(ViewIds.faqItem).performClick();
        // The FAQ address comes from the server, so the click only leads to a browser intent once
        // the reply arrives.
        settle(1500);
        Intent page = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith(System.getProperty("gslb.gateway.service.example") + "/pages/faq"));

        // With no page address set locally, the policy and the agreement are the server's pages.
        String pages = System.getProperty("gslb.gateway.service.example") + "/pages/";
        privacy.findViewById(ViewIds.privacyPolicyItem).performClick();
        settle(1500);
        assertTrue(shadowOf(privacy).getNextStartedActivity().getDataString().startsWith(pages + "privacy"));
        privacy.findViewById(ViewIds.usageItem).performClick();
        settle(1500);
        assertTrue(shadowOf(privacy).getNextStartedActivity().getDataString().startsWith(pages + "usage"));
    }

    /** The device's cloud sync service, as a provider that answers and keeps what it was asked. */
    public static class CloudSyncService extends ContentProvider {
        /**
         * Records method names in call order. It is static and never cleared, so the index checks
         * below assume no earlier call in the same process.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Categories from the last clear_cloud_data call; null until one arrives.
         */
        static int[] cleared;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Three rows; string_id holds a platform string resource id as text, and category
            // holds "1", "2" and "3".
            MatrixCursor items = new MatrixCursor(new String[] {"string_id", "category"});
            items.addRow(new Object[] {String.valueOf(android.R.string.ok), "1"});
            items.addRow(new Object[] {String.valueOf(android.R.string.cancel), "2"});
            items.addRow(new Object[] {String.valueOf(android.R.string.copy), "3"});
            return items;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Recorded before the branch, so every method called is logged, not just
            // clear_cloud_data.
            calls.add(method);
            if ("clear_cloud_data".equals(method)) {
                // clear_cloud_data must come with extras carrying "categories"; null extras would
                // throw here.
                cleared = extras.getIntArray("categories");
            }
            Bundle result = new Bundle();
            // Every call is answered with code 0.
            result.putInt("code", 0);
            return result;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void clearDataSendsItsRequest() throws Exception {
        // Registered before the activity is built, so the list's first query reaches this
        // provider.
        Robolectric.setupContentProvider(CloudSyncService.class, "cloud.sync.example");
        ClearDataActivity clear = Robolectric.buildActivity(ClearDataActivity.class,
                new Intent(app, ClearDataActivity.class).putExtra("source", "test")).setup().get();
        ListView list = clear.findViewById(IdRes.clear_list);
        // Although the provider returns three rows, the list shows two.
        assertEquals(2, list.getAdapter().getCount());
        // Selects the second row, which decides the categories sent later.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        // next first asks get_sync_state and then starts CloudSyncActivity, without clearing
        // anything yet.
        clear.findViewById(IdRes.next).performClick();
        settle(500);
        assertEquals("get_sync_state", CloudSyncService.calls.get(0));
        assertEquals(CloudSyncActivity.class.getName(), shadowOf(clear).getNextStartedActivity().getComponent().getClassName());

        // The clear request is sent only after request code 2001 comes back with RESULT_OK.
        clear.onActivityResult(2001, Activity.RESULT_OK, null);
        settle(500);
        assertEquals("clear_cloud_data", CloudSyncService.calls.get(1));
        // Only the selected row's category, 2, is sent.
        assertArrayEquals(new int[] {2}, CloudSyncService.cleared);
    }
}
