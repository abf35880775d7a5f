package com.transsion.theme.local.view;

import android.app.Activity;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.MainActivity;
import com.transsion.theme.MainActivityTest;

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
 * taps on the version row close the screen and add the debug panel entry to the mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static RecyclerView rows() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(IdRes.recyclerView);
    }

    @Test
    public void updateToggleIsStoredAndShownAgain() {
        CompoundButton toggle = rows().getChildAt(0).findViewById(IdRes.settingSwitch);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals(false, PreferenceUtils.getPreference(toggle.getContext(), "xTheme_pref", "isAcceptThemeUpdate", true));
        assertFalse(((CompoundButton) rows().getChildAt(0).findViewById(IdRes.settingSwitch)).isChecked());
    }

    @Test
    public void sevenTapsOnTheVersionRowAddTheDebugEntryToTheMineTab() throws Exception {
        StandIns.start();
        MainActivity main = MainActivityTest.launch(true);
        MainActivityTest.select(main, 3);
        assertFalse(MainActivityTest.texts(main.getWindow().getDecorView()).contains("Debug panel"));

        RecyclerView rows = rows();
        Activity settings = (Activity) rows.getContext();
        for (int tap = 1; tap <= 6; tap++) {
            rows.getChildAt(4).performClick();
        }
        assertFalse(settings.isFinishing());
        rows.getChildAt(4).performClick();
        assertTrue(settings.isFinishing());

        main = MainActivityTest.launch(true);
        MainActivityTest.select(main, 3);
        assertTrue(MainActivityTest.texts(main.getWindow().getDecorView()).contains("|About|Debug panel|"));
    }
}
