/*
 * Drives the settings screen under Robolectric through its row list. Each test builds a fresh
 * SettingActivity with rows(), which also drains the main looper so the rows are bound before any
 * child is read by position. Rows are addressed by index: 0 is the update toggle, 2 the privacy
 * agreement and 4 the version row, so reordering the screen's rows changes what these tests click.
 * The debug test reads the mine tab through MainActivityTest's helpers before and after the taps.
 * The agreement test feeds the intent the row starts straight into the viewer activity.
 */
package com.transsion.theme.local.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.MainActivity;
import com.transsion.theme.MainActivityTest;
import com.transsion.theme.local.view.helpservices.HelpAndServicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.recycler2.PreferenceUtils;
import app.resources.IdRes;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the mine tab opens it: the theme-update toggle persists, and seven quick
 * taps on the version row close the screen and add the debug panel entry to the mine tab; an
 * agreement row opens its page in the web viewer, and help and services the find-account page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static RecyclerView rows() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling the main looper runs the posted adapter and layout work, so the RecyclerView has
        // its children before any test reads them by position.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(IdRes.recyclerView);
    }

    @Test
    public void updateToggleIsStoredAndShownAgain() {
        // A fresh screen shows the toggle on.
        CompoundButton toggle = rows().getChildAt(0).findViewById(IdRes.settingSwitch);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // One click must write false under isAcceptThemeUpdate in xTheme_pref; the read uses true
        // as its fallback, so a key that was never written fails this assertion.
        assertEquals(false, PreferenceUtils.getPreference(toggle.getContext(), "xTheme_pref", "isAcceptThemeUpdate", true));
        // A second, newly built screen reads the stored value, so the unchecked state proves the
        // value persisted and not just the old view's state.
        assertFalse(((CompoundButton) rows().getChildAt(0).findViewById(IdRes.settingSwitch)).isChecked());
    }

    @Test
    public void sevenTapsOnTheVersionRowAddTheDebugEntryToTheMineTab() throws Exception {
        StandIns.start();
        // The main screen opens on the tab at index 3, the mine tab; before the taps, its texts
        // must not include the debug entry.
        MainActivity main = MainActivityTest.launch(true);
        MainActivityTest.select(main, 3);
        assertFalse(MainActivityTest.texts(main.getWindow().getDecorView()).contains("Debug panel"));

        RecyclerView rows = rows();
        Activity settings = (Activity) rows.getContext();
        // Six taps must leave the screen open and the seventh must finish it, which pins the
        // threshold at exactly seven.
        for (int tap = 1; tap <= 6; tap++) {
            rows.getChildAt(4).performClick();
        }
        assertFalse(settings.isFinishing());
        rows.getChildAt(4).performClick();
        assertTrue(settings.isFinishing());

        // The mine tab is read from a newly launched main screen, where the joined texts must
        // place the debug entry directly after About.
        main = MainActivityTest.launch(true);
        MainActivityTest.select(main, 3);
        assertTrue(MainActivityTest.texts(main.getWindow().getDecorView()).contains("|About|Debug panel|"));
    }

    @Test
    public void agreementRowOpensItsPageInTheViewer_helpOpensTheFindAccountPage() {
        RecyclerView rows = rows();
        rows.getChildAt(2).performClick();
        // Row 2 starts the viewer with the page title as an extra; the same intent then builds the
        // viewer, so its title and URL come only from these extras.
        Intent page = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
        // As in the first-run privacy dialog, the privacy policy is the page of type 1.
        assertEquals("Privacy policy", page.getStringExtra("title"));
        Activity viewer = Robolectric.buildActivity(UserAgreeMentActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getStringExtra("title"), ((TextView) viewer.findViewById(IdRes.title_text)).getText().toString());
        // The loaded URL is compared whole, so its type and language query values must match
        // exactly.
        assertEquals("https://launcher.example/launcher-agrement/entry.html?type=1&language=en",
                shadowOf((WebView) viewer.findViewById(IdRes.web_view)).getLastLoadedUrl());

        // Help and services is built on its own. Its find-account item must start a VIEW intent
        // whose data begins with the sign-in client address and ends with find-account=true; the
        // client id in between is not checked.
        Activity help = Robolectric.buildActivity(HelpAndServicesActivity.class).setup().get();
        help.findViewById(IdRes.findAccountItem).performClick();
        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://signin.example/auth/client?client-id=")
                && browser.getDataString().endsWith("&find-account=true"));
    }
}
