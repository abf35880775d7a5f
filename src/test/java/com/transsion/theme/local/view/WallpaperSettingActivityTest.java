/*
 * Checks the my-wallpapers screen against one file placed where the downloaded wallpaper with id
 * 2001 is stored. The screen is opened with the copy_wp and internal_jump extras, and its list is
 * found by adapter type. The file's tile is then long-pressed, its selection counted and the file
 * deleted through the confirm dialog. all() flattens the view tree and withText() searches it, so
 * the test reaches views it has no id for.
 */
package com.transsion.theme.local.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.apps.ThemeUtils;
import app.resources.IdRes;
import app.theme.list.WallpaperListAdapter;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static example.Screen.settle;
import static org.robolectric.Shadows.shadowOf;

/** My wallpapers: the downloaded file is listed, selected and deleted. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingActivityTest {

    @Test
    public void downloadedWallpaperIsListedAndDeleted() throws Exception {
        StandIns.start();
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File downloaded = new File(ThemeUtils.getWallpaperFilePath(2001));
        // Files.copy without a replace option fails if the target exists, so the wallpaper folder
        // must not already hold this file.
        Files.copy(new File("stubs/themeserver/files/blue.png").toPath(), downloaded.toPath());
        // Opened as the wallpaper tab's "local" entry opens it (TopicCarouselView.startTargetActivity).
        Intent intent = new Intent(context, WallpaperSettingActivity.class).putExtra("copy_wp", true)
                .putExtra("internal_jump", true);
        Activity activity = Robolectric.buildActivity(WallpaperSettingActivity.class, intent).setup().get();
        settle(2000);
        RecyclerView list = null;
        // The last RecyclerView backed by a WallpaperListAdapter is kept; if there is none, list
        // stays null and the count assertion below throws.
        for (View v : all(activity.getWindow().getDecorView())) {
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof WallpaperListAdapter) {
                list = (RecyclerView) v;
            }
        }
        // Header, the "downloaded" title and the downloaded file's tile.
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 is the file's tile, after the header and the title; a long press selects it.
        list.getChildAt(2).performLongClick();
        settle(300);
        View delete = activity.findViewById(IdRes.delete_button);
        // Both checks are needed: isShown alone does not prove the delete bar was laid out with a
        // height.
        assertTrue(delete.isShown() && delete.getHeight() > 0);
        assertEquals("1 selected", ((TextView) activity.findViewById(IdRes.select_count)).getText().toString());
        delete.performClick();
        settle(300);
        // The dialog is searched from its decor view, and its OK text view is clicked to confirm.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        settle(1000);
        assertFalse(downloaded.exists());
        // The tile and the title, which has nothing left under it, are gone.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(activity.findViewById(IdRes.select_count).isShown());
    }

    /**
     * Walks the tree depth first, adding each view before its children, so the root comes first.
     */
    static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    static View withText(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        // Returns null when no TextView matches, and the caller's click then throws.
        return null;
    }

}
