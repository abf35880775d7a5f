/*
 * Runs the DIY icon editor from end to end under Robolectric. openIcons makes the launcher
 * provider report the given archive as in use, opens the DIY list, clicks "load current" and
 * builds the icons screen from the intent that click started. The first test registers two
 * launchable apps through install and checks that the grid shows the icons of the unpacked copy.
 * It then follows one replacement through DIYReplaceActivity and back into the grid by way of the
 * activity result. The second test follows the wallpaper path through DiyWpReplaceActivity, then
 * checks the repacked archive's entries and the last call the launcher provider recorded.
 */
package com.transsion.theme.local.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.transsion.theme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import app.apps.ThemeUtils;
import app.theme.ui2.ViewIds;
import example.Folders;
import example.Gallery;
import example.LauncherThemeProvider;
import example.Screen;
import example.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Icons of the DIY theme in use: "load current" unpacks it, the icon list shows the installed
 * apps' icons, and replacing one writes the new icon into the unpacked copy; replacing the home
 * wallpaper from there repacks the theme and hands it to the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class DIYIconsActivityTest {

    @Test
    public void listsInstalledAppsAndReplacesAnIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both apps are registered before openIcons builds the icons screen. The grid is then
        // expected as Camera, Phone, Themes, which puts Camera in the first cell, the one
        // shownIcon reads.
        install(new ComponentName("com.android.dialer", "com.android.dialer.Main"), "Phone");
        install(new ComponentName("com.android.camera", "com.android.camera.Camera"), "Camera");
        // The returned File, Plain_DIY.zth in the DIY folder, is the path the launcher provider
        // reports, and the parent of the unzip folder checked below.
        File theme = ThemeSettingsActivityTest.copy("diy.zth", ThemeUtils.getDiyDir(app), "Plain_DIY.zth");
        DIYIconsActivity icons = openIcons(theme);
        GridView grid = icons.findViewById(R.id.icons_grid);
        assertEquals(List.of("Camera", "Phone", "Themes"), Screen.texts(grid));
        // The unpacked copy sits under unzip/Plain_DIY beside the archive, so "Plain_DIY.zth"
        // loses its extension. icons/camera.png there is the icon the theme holds for the camera.
        File copy = new File(theme.getParent(), "unzip/Plain_DIY/icons/camera.png");
        byte[] themeIcon = Files.readAllBytes(copy.toPath());
        // Bitmap.sameAs compares dimensions and pixels, so the first cell must show exactly the
        // theme's own camera icon.
        assertTrue(shownIcon(grid).sameAs(BitmapFactory.decodeByteArray(themeIcon, 0, themeIcon.length)));

        // Clicking cell 0 starts the replacer for a result; its className extra names the camera's
        // launcher activity.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent replace = shadowOf(icons).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.Camera", replace.getStringExtra("className"));
        DIYReplaceActivity replacer = Robolectric.buildActivity(DIYReplaceActivity.class, replace).setup().get();
        Screen.settle(2000);
        // Picking the app-icon option and applying makes the replacer write into camera.png in the
        // unpacked copy and return that path as iconPath.
        replacer.findViewById(R.id.appIconOption).performClick();
        replacer.findViewById(R.id.applyButton).performClick();
        Screen.settle(2000);
        assertEquals(Activity.RESULT_OK, shadowOf(replacer).getResultCode());
        Intent result = shadowOf(replacer).getResultIntent();
        assertEquals(copy.getPath(), result.getStringExtra("iconPath"));
        // The bytes on disk differ from the ones read before, so the file was overwritten rather
        // than left alone.
        assertFalse(Arrays.equals(themeIcon, Files.readAllBytes(copy.toPath())));
        // Feeds the replacer's result back as the answer to the icons screen's request; once the
        // looper settles, cell 0 must decode the same as the new file.
        shadowOf(icons).receiveResult(replace, Activity.RESULT_OK, result);
        Screen.settle(500);
        assertTrue(shownIcon(grid).sameAs(BitmapFactory.decodeFile(copy.getPath())));
    }

    @Test
    public void replacesTheHomeWallpaperAndRepacksTheTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File theme = ThemeSettingsActivityTest.copy("diy.zth", ThemeUtils.getDiyDir(app), "Plain_DIY.zth");
        DIYIconsActivity icons = openIcons(theme);
        // In the icons screen, subtitleView opens the wallpaper replacer for a result, passing the
        // archive path in themePath.
        icons.findViewById(ViewIds.subtitleView).performClick();
        Intent open = shadowOf(icons).getNextStartedActivityForResult().intent;
        assertEquals(theme.getPath(), open.getStringExtra("themePath"));
        DiyWpReplaceActivity replacer = Robolectric.buildActivity(DiyWpReplaceActivity.class, open).setup().get();
        Screen.settle(2000);

        // The user picks a one-colour picture in the gallery; the crop app writes it where asked.
        File picture = Gallery.picture("home.png", Color.MAGENTA);
        // The gallery click asks for a picture; Gallery.pick answers that request with the
        // one-colour file, and subtitleView in the replacer then confirms.
        replacer.findViewById(R.id.wp_gallery).performClick();
        Gallery.pick(replacer, picture);
        replacer.findViewById(ViewIds.subtitleView).performClick();
        Screen.settle(2000);

        assertEquals(Activity.RESULT_OK, shadowOf(replacer).getResultCode());
        // The original diy.zth is opened alongside, so the lock screen entry can be compared with
        // its shipped bytes while the home entry must equal the picked file.
        try (ZipFile zip = new ZipFile(theme); ZipFile shipped = new ZipFile("stubs/themeserver/files/diy.zth")) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), read(zip, "Plain_DIY/wallpaper/wallpaper.jpg"));
            String lock = "Plain_DIY/wallpaper/lockscreen_wallpaper.jpg";
            assertArrayEquals(read(shipped, lock), read(zip, lock));
        }
        // The newest recorded provider call must be method_apply_diy_theme, with
        // theme_icon_replace set and a FileProvider uri for the repacked archive under the share
        // authority.
        LauncherThemeProvider.Call applied = LauncherThemeProvider.calls.get(LauncherThemeProvider.calls.size() - 1);
        assertEquals("method_apply_diy_theme", applied.method);
        assertTrue(applied.extras.getBoolean("theme_icon_replace"));
        assertEquals(FileProvider.getUriForFile(app, "com.transsion.theme.shareprovider.fileprovider", theme),
                applied.extras.getParcelable("theme_uri"));
    }

    /** The launcher reports theme as in use; "load current" in my DIY themes unpacks it and opens its icons. */
    private static DIYIconsActivity openIcons(File theme) throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Folders.reset();
        // A new Bundle is assigned on each call, so theme_path is the only key the provider
        // reports here.
        LauncherThemeProvider.usingTheme = new Bundle();
        LauncherThemeProvider.usingTheme.putString("theme_path", theme.getPath());
        DIYZipActivity zip = Robolectric.buildActivity(DIYZipActivity.class, new Intent(app, DIYZipActivity.class)).setup().get();
        Screen.settle(1000);
        // "load current" reads the reported path, unpacks that archive and starts the icons
        // screen.
        zip.findViewById(R.id.load_current_layout).performClick();
        Screen.settle(2000);
        Intent next = shadowOf(zip).getNextStartedActivity();
        // The started intent is used unchanged, so the icons screen receives whatever extras the
        // DIY list put on it.
        assertEquals(DIYIconsActivity.class.getName(), next.getComponent().getClassName());
        DIYIconsActivity icons = Robolectric.buildActivity(DIYIconsActivity.class, next).setup().get();
        Screen.settle(3000);
        return icons;
    }

    private static byte[] read(ZipFile zip, String name) throws Exception {
        // getEntry returns null for a missing name, and ZipFile.getInputStream then throws, so a
        // missing entry fails the test with an exception.
        return zip.getInputStream(zip.getEntry(name)).readAllBytes();
    }

    /** The icon the first cell of the list shows. */
    private static Bitmap shownIcon(GridView grid) {
        ImageView icon = grid.getChildAt(0).findViewById(R.id.default_icon);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    /**
     * Registers a package, its activity and a MAIN/LAUNCHER intent filter on the shadow package
     * manager, so a launcher-activity query finds the app. The label is set as nonLocalizedLabel
     * on both the application and the activity, so either lookup yields it.
     */
    private static void install(ComponentName name, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = name.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name.getPackageName();
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = name.getPackageName();
        activity.name = name.getClassName();
        activity.applicationInfo = info.applicationInfo;
        activity.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(name, launcher);
    }
}
