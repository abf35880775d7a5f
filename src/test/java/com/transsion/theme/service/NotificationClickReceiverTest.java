/*
 * Each test sends a click broadcast to the app's own package, runs the main looper so the receiver
 * handles it, and reads back the activity intent the application then started; click() wraps those
 * three steps and returns null when nothing was started. The first test walks every click action
 * and checks the intent each one produces, including which message ids Tracker records. The second
 * follows a wallpaper link into the real detail screen and waits for its preview to load. Because
 * getNextStartedActivity removes what it returns, each click reads only the start it caused.
 */
package com.transsion.theme.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;

import com.transsion.push.tracker.Tracker;
import com.transsion.theme.MainActivity;
import com.transsion.theme.theme.view.DiyThemeOnlineDetails;
import com.transsion.theme.theme.view.ThemeOnlineDetailActivity;
import com.transsion.theme.wallpaper.detail.WallpaperDetailsActivity;
import com.transsion.theme.wallpaper.detail.WallpaperScrollDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.resources.IdRes;
import example.Screen;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push notification's click, as the push SDK broadcasts it, opens the screen its action names;
 * a wallpaper click's link resolves to the wallpaper detail (the pager's to the pager).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {

    @Test
    public void eachActionOpensItsScreenAndTheClickIsTracked() {
        // A theme click with a resourceId opens the online theme detail carrying that same id
        // (11), and its messageId 501 ends up in Tracker's recorded clicks.
        Intent opened = click(new Intent("action_fcm_theme_click").putExtra("resourceId", 11).putExtra("messageId", 501L));
        assertEquals(ThemeOnlineDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(11, opened.getIntExtra("resourceId", 0));
        assertTrue(Tracker.getInstance().getClicks().contains(501L));

        // Adding isDiy switches the target to the DIY detail; a theme click with only
        // current_tab_name opens the main screen and passes the tab name through unchanged.
        opened = click(new Intent("action_fcm_theme_click").putExtra("resourceId", 12).putExtra("isDiy", true));
        assertEquals(DiyThemeOnlineDetails.class.getName(), opened.getComponent().getClassName());
        opened = click(new Intent("action_fcm_theme_click").putExtra("current_tab_name", "wallpaper"));
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("wallpaper", opened.getStringExtra("current_tab_name"));

        // The link is given with spaces on both sides; the opened ACTION_VIEW intent's data has
        // them trimmed away.
        opened = click(new Intent("action_fcm_launcher_click").putExtra("linkUrl", " https://theme.example/topic?id=3 "));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://theme.example/topic?id=3", opened.getDataString());

        // A trial click still opens with its resourceId 13, but unlike the theme click above its
        // messageId 502 is not tracked.
        opened = click(new Intent("action_trial_theme_click").putExtra("resourceId", 13).putExtra("messageId", 502L));
        assertEquals(13, opened.getIntExtra("resourceId", 0));
        assertTrue(!Tracker.getInstance().getClicks().contains(502L));

        // The font click renames the extra: resourceId 14 arrives as fontId in an intent with its
        // own custom action.
        opened = click(new Intent("action_fcm_font_click").putExtra("resourceId", 14));
        assertEquals("ACTION_TOFCMNOTYFICATION_FONT", opened.getAction());
        assertEquals(14, opened.getIntExtra("fontId", 0));

        // A launcher click without a link opens nothing.
        assertNull(click(new Intent("action_fcm_launcher_click")));
    }

    @Test
    public void wallpaperClickWithItsLinkShowsThatWallpaper() throws Exception {
        // Only this test starts StandIns, since it is the only one that loads real content over
        // the network.
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities(true), starting an intent that no declared activity resolves
        // throws, so the link must match a real manifest entry.
        shadowOf(app).checkActivities(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // One served file is used as both the full image and the thumbnail; its base address comes
        // from the gslb.theme.example system property.
        String file = System.getProperty("gslb.theme.example") + "/files/orange.png";
        // Uri.Builder percent-encodes the file address inside the query, so the receiver has to
        // decode wpUrl and wpThumbnail to load them.
        Uri link = new Uri.Builder().scheme("theme").authority("wallpaper").appendQueryParameter("wpId", "2003")
                .appendQueryParameter("wpUrl", file).appendQueryParameter("wpThumbnail", file).build();
        Intent opened = click(new Intent("action_fcm_wallpaper_click").putExtra("jumpUrl", link.toString()));
        // preScreen set to pre_fcm marks the detail as reached from a notification.
        assertEquals("pre_fcm", opened.getStringExtra("preScreen"));
        Activity detail = Screen.open(opened);
        assertEquals(WallpaperDetailsActivity.class, detail.getClass());
        ImageView preview = detail.findViewById(IdRes.previewImage);
        // Polls at most 100 times, 50 ms each, stopping as soon as the preview has a drawable; the
        // assertion below catches a preview that never loads.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Screen.settle(50);
        }
        assertTrue(preview.isShown() && preview.getDrawable() != null);
        assertEquals("Download", ((Button) detail.findViewById(IdRes.actionButton)).getText().toString());
        // The pager's link differs in its host alone.
        Intent pager = new Intent(Intent.ACTION_VIEW, link.buildUpon().authority("wallpaperscroll").build());
        assertEquals(WallpaperScrollDetailActivity.class, Screen.open(pager).getClass());
    }

    /**
     * setPackage keeps the broadcast inside this app; idleMainLooper then runs the queued
     * onReceive, and the result is null if the receiver started no activity.
     */
    private static Intent click(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }
}
