package com.transsion.theme.local.view;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.config.FontState;
import app.resources.IdRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The font settings host with no font app installed: no font package is found, no view is taken
 * from one, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FontSettingActivityTest {

    @Test
    public void withoutAFontAppTheScreenCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        ViewGroup container = activity.findViewById(IdRes.font_container);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertFalse(FontState.fontAppFound);
        assertEquals(0, container.getChildCount());
    }
}
