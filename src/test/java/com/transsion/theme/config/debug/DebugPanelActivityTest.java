/*
 * Opens DebugPanelActivity with debug panel mode on and drives its RecyclerView rows by position.
 * Row 0 switches the base URL between the address from the gslb.theme.example property and the
 * test host, and row 4 closes the panel. HttpUrlUtils.useTestServer is static and shared between
 * tests, so tearDown sets it back to false. Each check runs after settle(300) so the click's work
 * has finished.
 */
package com.transsion.theme.config.debug;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.IdRes;
import app.util.AppEnvironment;
import app.util.HttpUrlUtils;
import example.StandIns;

import static example.Screen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The debug panel: its first row switches the theme server to the test host and back, and its
 * last row turns the panel off and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelActivityTest {

    /**
     * Depth-first search that returns the first CompoundButton in the row, which may be the row
     * itself, or null if there is none.
     */
    private static CompoundButton toggleOf(View row) {
        if (row instanceof CompoundButton) {
            return (CompoundButton) row;
        }
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                CompoundButton found = toggleOf(((ViewGroup) row).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        // Without this reset, a test that leaves the test server on would change getBaseUrl() for
        // the next test.
        HttpUrlUtils.useTestServer = false;
    }

    @Test
    public void testServerRowSwitchesTheHostAndBack_closeRowTurnsThePanelOff() throws Exception {
        StandIns.start();
        String standIn = System.getProperty("gslb.theme.example") + "/api";
        AppEnvironment.setDebugPanelMode(true);
        DebugPanelActivity activity = Robolectric.buildActivity(DebugPanelActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(IdRes.recyclerView);
        // Before any click, the base URL is the property's address followed by "/api".
        assertEquals(standIn, HttpUrlUtils.getBaseUrl());

        rows.getChildAt(0).performClick();
        settle(300);
        assertEquals("https://test-theme.example/api", HttpUrlUtils.getBaseUrl());
        assertTrue(toggleOf(rows.getChildAt(0)).isChecked());
        // The stored setting is switched on as well, not just the in-memory flag.
        assertTrue(AppEnvironment.isDebugTestEnv());

        rows.getChildAt(0).performClick();
        settle(300);
        assertEquals(standIn, HttpUrlUtils.getBaseUrl());
        assertFalse(toggleOf(rows.getChildAt(0)).isChecked());

        // Index 4 is the close row. The rows are found by position, so reordering them breaks this
        // test.
        rows.getChildAt(4).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(AppEnvironment.isDebugPanelMode());
    }

    @Test
    public void aStoredTestServerIsShownOnTheFirstRowInANewProcess() throws Exception {
        StandIns.start();
        // Stores the setting as true, and the next line clears the in-memory flag to match a fresh
        // process.
        AppEnvironment.setDebugTestEnv(true);
        // A new process has the stored setting, not yet the in-memory flag the rows are built from.
        HttpUrlUtils.useTestServer = false;
        DebugPanelActivity activity = Robolectric.buildActivity(DebugPanelActivity.class).setup().get();
        settle(300);
        RecyclerView rows = activity.findViewById(IdRes.recyclerView);
        // The toggle is checked and the URL is switched, so the screen took the stored value on
        // start.
        assertTrue(toggleOf(rows.getChildAt(0)).isChecked());
        assertEquals("https://test-theme.example/api", HttpUrlUtils.getBaseUrl());
    }
}
