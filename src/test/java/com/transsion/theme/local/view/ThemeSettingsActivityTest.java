/*
 * Exercises the my-themes screen end to end under Robolectric. Each test starts StandIns, grants
 * storage permissions, resets the folders and places theme files before it builds
 * ThemeSettingsActivity with the internal_jump and from extras. Screen.settle lets the list load.
 * item() then finds rows by their displayed name, while listed() reads the adapter's theme list
 * rather than the views. Detail screens are built from the intent the list starts, and the calls
 * recorded by LauncherThemeProvider show what was applied. Tests that go through the system theme
 * service first set the tran_theme system feature.
 */
package com.transsion.theme.local.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.resource.theme.GlobalThemeServiceManager;
import com.transsion.resource.theme.TranThemeManager;
import com.transsion.theme.R;
import com.transsion.theme.theme.model.ThemeBean;
import com.transsion.theme.theme.view.LocalNormalDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import app.apps.ThemeUtils;
import app.dialog.AppDialog;
import app.theme.list.ThemeLocalListAdapter;
import example.Folders;
import example.LauncherThemeProvider;
import example.Screen;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My themes, opened from the mine tab: the built-in theme, the server's premium themes and a
 * downloaded one are listed; the downloaded one opens in the local detail, which applies it
 * through the launcher; a long press selects it and delete removes its file. With the system
 * theme service, a premium theme downloads in the local detail, installs and applies.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsActivityTest {

    @Test
    public void listsAppliesAndDeletesADownloadedTheme() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Folders.reset();
        // The downloaded theme is a copy of the sample .xth in the app's theme folder; the list
        // shows the underscore in Plain_11 as a space.
        File theme = copy("theme.xth", ThemeUtils.getThemeDir(app), "Plain_11.xth");
        Intent intent = new Intent(app, ThemeSettingsActivity.class).putExtra("internal_jump", true).putExtra("from", 1);
        ThemeSettingsActivity activity = Robolectric.buildActivity(ThemeSettingsActivity.class, intent).setup().get();
        Screen.settle(3000);
        List<String> shown = Screen.texts(activity.getWindow().getDecorView());
        // The expected texts are in display order: the title; the System section with the built-in
        // Default and the two server themes; then the Downloaded section with the copied file.
        assertEquals(List.of("My themes", "System", "Default", "Forest Morning", "Ocean Blue", "Downloaded", "Plain 11"), shown);

        item(activity, "Plain 11").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail receives the theme's file path in normalThemePath, and that is the file it
        // applies.
        assertEquals(LocalNormalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(theme.getPath(), detail.getStringExtra("normalThemePath"));
        LocalNormalDetailActivity detailScreen = Robolectric.buildActivity(LocalNormalDetailActivity.class, detail).setup().get();
        Screen.settle(1000);
        detailScreen.findViewById(R.id.btn_apply).performClick();
        Screen.settle(3000);
        // The last call recorded by the launcher provider must be method_apply_theme, and its
        // theme_path must name an existing file.
        LauncherThemeProvider.Call applied = LauncherThemeProvider.calls.get(LauncherThemeProvider.calls.size() - 1);
        assertEquals("method_apply_theme", applied.method);
        assertTrue(applied.extras.getString("theme_path"), new File(applied.extras.getString("theme_path")).isFile());
        // The built-in theme applies the same way, its file handed to the launcher through the file provider.
        item(activity, "Default").performClick();
        detailScreen = Robolectric.buildActivity(LocalNormalDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Screen.settle(1000);
        detailScreen.findViewById(R.id.btn_apply).performClick();
        Screen.settle(3000);
        applied = LauncherThemeProvider.calls.get(LauncherThemeProvider.calls.size() - 1);
        // For the built-in theme, the launcher receives the relative path of the packaged theme.
        assertEquals("system/theme/PartyTheme/PartyTheme.apk", applied.extras.getString("theme_path"));

        // A long press selects the theme, and delete opens an AppDialog. In this dialog the
        // negative button is the one that carries out the delete, so after settling the file must
        // be gone.
        item(activity, "Plain 11").performLongClick();
        activity.findViewById(R.id.delete_layout).performClick();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.settle(2000);
        assertFalse(theme.exists());
        // listed() checks the adapter's data, so an entry that was only hidden on screen would
        // still fail this check.
        assertFalse(listed(activity).contains("Plain 11"));
    }

    @Test
    public void aThemeWhoseFileIsGoneIsDroppedWithANotice() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Folders.reset();
        File theme = copy("theme.xth", ThemeUtils.getThemeDir(app), "Plain_11.xth");
        Intent intent = new Intent(app, ThemeSettingsActivity.class).putExtra("internal_jump", true).putExtra("from", 1);
        ThemeSettingsActivity activity = Robolectric.buildActivity(ThemeSettingsActivity.class, intent).setup().get();
        Screen.settle(3000);

        // The file is deleted after the list has loaded, so the adapter still holds the entry. The
        // click must then start nothing, show theme_file_not_found and drop only that entry,
        // keeping Default.
        assertTrue(theme.delete());
        item(activity, "Plain 11").performClick();
        Screen.settle(500);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.theme_file_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(listed(activity).contains("Plain 11"));
        assertTrue(listed(activity).contains("Default"));
    }

    @Test
    public void aPremiumThemeDownloadsInstallsAndApplies() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The tran_theme feature selects the system theme service, and the registered stats give
        // external storage 50000 free blocks for the download.
        shadowOf(app.getPackageManager()).setSystemFeature("tran_theme", true);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Folders.reset();
        Intent intent = new Intent(app, ThemeSettingsActivity.class).putExtra("internal_jump", true).putExtra("from", 1);
        ThemeSettingsActivity activity = Robolectric.buildActivity(ThemeSettingsActivity.class, intent).setup().get();
        Screen.settle(3000);

        item(activity, "Forest Morning").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        LocalNormalDetailActivity detailScreen = Robolectric.buildActivity(LocalNormalDetailActivity.class, detail).setup().get();
        Screen.settle(1000);
        Button button = detailScreen.findViewById(R.id.btn_apply);
        // A premium theme that is not installed offers Download on the apply button.
        assertEquals("Download", button.getText().toString());
        button.performClick();
        // Polls for up to 100 rounds of 100 ms until the service reports the package; the version
        // 3 check proves that the server's package is the one that got installed.
        for (int i = 0; i < 100 && GlobalThemeServiceManager.getInstance().getPackageInfo(app, "com.example.theme.forest") == null; i++) {
            Screen.settle(100);
        }
        assertEquals(3, GlobalThemeServiceManager.getInstance().getPackageInfo(app, "com.example.theme.forest").version);
        Screen.settle(1000);
        assertEquals("Apply", button.getText().toString());
        button.performClick();
        Screen.settle(3000);
        // After Apply, the current global theme id must be the forest package and the success
        // toast must show.
        assertEquals("com.example.theme.forest", ThemeUtils.getCurrentGlobalTheme().id);
        assertEquals(app.getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInstalledThemeAndADiyThemeShareOneDownloadedHeader() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature("tran_theme", true);
        Folders.reset();
        // Installs the premium package straight through TranThemeManager and places a DIY .zth in
        // the DIY folder, with no downloaded .xth at all.
        new TranThemeManager(app).install(new File("stubs/themeserver/files/premium.pkg"), false, status -> { },
                new Handler(Looper.getMainLooper()));
        new File(ThemeUtils.getDiyDir(app)).mkdirs();
        copy("diy.zth", ThemeUtils.getDiyDir(app), "Plain_DIY.zth");
        Intent intent = new Intent(app, ThemeSettingsActivity.class).putExtra("internal_jump", true).putExtra("from", 1);
        ThemeSettingsActivity activity = Robolectric.buildActivity(ThemeSettingsActivity.class, intent).setup().get();
        Screen.settle(3000);

        // One Downloaded header covers both entries; once installed, Forest Morning moves under
        // it, leaving Ocean Blue alone in the System section.
        assertEquals(List.of("System", "Default", "Ocean Blue", "Downloaded", "Forest Morning", "Plain DIY"), listed(activity));
    }

    /** The names of the themes the list holds. */
    private static List<String> listed(Activity activity) {
        // The adapter's list also holds the section headers, such as "System" and "Downloaded", so
        // they appear among the names.
        RecyclerView list = activity.findViewById(R.id.theme_list);
        List<String> names = new java.util.ArrayList<>();
        for (ThemeBean bean : ((ThemeLocalListAdapter) list.getAdapter()).getThemesList()) {
            names.add(bean.getName());
        }
        return names;
    }

    /** The thumbnail of the listed theme that bears this name. */
    private static View item(Activity activity, String name) {
        // Screen.row finds the row whose theme_name text equals name; the tests click and
        // long-press that row's thumbnail.
        return Screen.row(activity.findViewById(R.id.theme_list), R.id.theme_name, name).findViewById(R.id.theme_thumbnail);
    }

    static File copy(String name, String dir, String as) throws Exception {
        File to = new File(dir, as);
        // REPLACE_EXISTING overwrites a file left from an earlier copy, so every test starts from
        // the sample's content.
        Files.copy(new File("stubs/themeserver/files", name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }
}
