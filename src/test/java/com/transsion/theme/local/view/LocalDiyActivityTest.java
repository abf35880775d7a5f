/*
 * Walks through the my DIY themes screen in one test. An archive copied into the Edit folder of
 * the easy DIY directory is listed. A click opens LocalNormalDetailActivity, whose apply calls the
 * launcher provider. A long press followed by delete removes the file, and the create tile starts
 * DiyThemeActivity. The same screen instance is used throughout, so the checks made after deleting
 * see the grid refresh in place.
 */
package com.transsion.theme.local.view;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.R;
import com.transsion.theme.easydiy.view.DiyThemeActivity;
import com.transsion.theme.theme.view.LocalNormalDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.apps.ThemeUtils;
import app.dialog.AppDialog;
import example.Folders;
import example.LauncherThemeProvider;
import example.Screen;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My DIY themes, opened from the mine tab: the DIY archives the editor saved are listed; one opens
 * in the local detail, which applies it through the launcher; a long press selects it and delete
 * removes its file; the new tile starts the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDiyActivityTest {

    @Test
    public void listsAppliesAndDeletesADiyTheme() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Folders.reset();
        // Only archives in the Edit subfolder of the easy DIY directory are expected in this list;
        // the folder is created after Folders.reset.
        File edit = new File(ThemeUtils.getEasyDiyDir(app), "Edit");
        edit.mkdirs();
        File diy = ThemeSettingsActivityTest.copy("diy.zth", edit.getPath(), "Plain_DIY.zth");
        Intent intent = new Intent(app, LocalDiyActivity.class).putExtra("internal_jump", true);
        LocalDiyActivity activity = Robolectric.buildActivity(LocalDiyActivity.class, intent).setup().get();
        Screen.settle(3000);
        // Screen.texts yields only the header and the create tile, and the same pair is expected
        // after deleting, so entries are counted through the adapter instead.
        assertEquals(List.of("My DIY themes", "Create a DIY theme"), Screen.texts(activity.getWindow().getDecorView()));
        RecyclerView grid = activity.findViewById(R.id.diy_recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());

        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalNormalDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the archive's own path in normalThemePath.
        assertEquals(diy.getPath(), detail.getStringExtra("normalThemePath"));
        LocalNormalDetailActivity detailScreen = Robolectric.buildActivity(LocalNormalDetailActivity.class, detail).setup().get();
        Screen.settle(1000);
        detailScreen.findViewById(R.id.btn_apply).performClick();
        Screen.settle(3000);
        // Apply goes through the launcher provider: its newest call is method_apply_diy_theme,
        // with a FileProvider uri for the archive.
        LauncherThemeProvider.Call applied = LauncherThemeProvider.calls.get(LauncherThemeProvider.calls.size() - 1);
        assertEquals("method_apply_diy_theme", applied.method);
        assertEquals(FileProvider.getUriForFile(app, "com.transsion.theme.shareprovider.fileprovider", diy),
                applied.extras.getParcelable("theme_uri"));

        // A long press on the only entry enters selection mode, and the counter reads "1
        // selected".
        grid.getChildAt(0).performLongClick();
        assertEquals("1 selected", ((TextView) activity.findViewById(R.id.diy_select_count)).getText().toString());
        // Delete asks for confirmation; in this dialog the negative button confirms.
        activity.findViewById(R.id.diy_delete).performClick();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.settle(2000);
        assertFalse(diy.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
        // With no archive left, the adapter is empty and the empty layout is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.diy_empty_layout).getVisibility());
        assertEquals(List.of("My DIY themes", "Create a DIY theme"), Screen.texts(activity.getWindow().getDecorView()));

        activity.findViewById(R.id.diy_create).performClick();
        assertEquals(DiyThemeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
