package com.transsion.theme.service;

import android.app.Application;
import android.content.Intent;

import com.transsion.push.tracker.Tracker;
import com.transsion.theme.MainActivity;
import com.transsion.theme.theme.view.DiyThemeOnlineDetails;
import com.transsion.theme.theme.view.ThemeOnlineDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push notification's click, as the push SDK broadcasts it, opens the screen its action names. */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {

    @Test
    public void eachActionOpensItsScreenAndTheClickIsTracked() {
        Intent opened = click(new Intent("action_fcm_theme_click").putExtra("resourceId", 11).putExtra("messageId", 501L));
        assertEquals(ThemeOnlineDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(11, opened.getIntExtra("resourceId", 0));
        assertTrue(Tracker.getInstance().getClicks().contains(501L));

        opened = click(new Intent("action_fcm_theme_click").putExtra("resourceId", 12).putExtra("isDiy", true));
        assertEquals(DiyThemeOnlineDetails.class.getName(), opened.getComponent().getClassName());
        opened = click(new Intent("action_fcm_theme_click").putExtra("current_tab_name", "wallpaper"));
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("wallpaper", opened.getStringExtra("current_tab_name"));

        opened = click(new Intent("action_fcm_launcher_click").putExtra("linkUrl", " https://theme.example/topic?id=3 "));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://theme.example/topic?id=3", opened.getDataString());

        opened = click(new Intent("action_trial_theme_click").putExtra("resourceId", 13).putExtra("messageId", 502L));
        assertEquals(13, opened.getIntExtra("resourceId", 0));
        assertTrue(!Tracker.getInstance().getClicks().contains(502L));

        opened = click(new Intent("action_fcm_font_click").putExtra("resourceId", 14));
        assertEquals("ACTION_TOFCMNOTYFICATION_FONT", opened.getAction());
        assertEquals(14, opened.getIntExtra("fontId", 0));

        opened = click(new Intent("action_fcm_wallpaper_click").putExtra("jumpUrl", "theme://wallpaper/detail?id=15"));
        assertEquals("theme://wallpaper/detail?id=15", opened.getDataString());
        assertEquals("pre_fcm", opened.getStringExtra("preScreen"));

        // A launcher click without a link opens nothing.
        assertNull(click(new Intent("action_fcm_launcher_click")));
    }

    private static Intent click(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }
}
