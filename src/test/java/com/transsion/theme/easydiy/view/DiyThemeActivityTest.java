/*
 * Walks DiyThemeActivity through one full edit, with storage permissions granted, an external
 * directory registered with free space, and folders reset. Before each Gallery pick, the first-row
 * thumbnail is tapped, and nextStep moves from the lock screen to the home screen, to icons, and
 * finally to apply. The test then opens the one .zth written under the EasyDiy "Edit" folder and
 * compares its wallpaper and icon entries byte for byte with the sources. Last, it checks that the
 * newest LauncherThemeProvider call applies that archive by its file provider URI.
 */
package com.transsion.theme.easydiy.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.transsion.theme.R;
import com.transsion.theme.local.view.DIYZipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.apps.ThemeUtils;
import example.Folders;
import example.Gallery;
import example.LauncherThemeProvider;
import example.Screen;
import example.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DIY editor, opened from my DIY themes: the lock screen and home wallpapers are picked in the
 * gallery and cropped, an icon pack is chosen from the server's list; apply packs the .zth and
 * hands it to the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyThemeActivityTest {

    @Test
    public void buildsAndAppliesATheme() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // A device with shared storage (the editor asks whether it may manage it) and free space.
        ShadowEnvironment.addExternalDir("sdcard");
        // The arguments are block count 100000, then free and available blocks of 50000 each, so
        // half of the storage is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Folders.reset();
        DiyThemeActivity activity = Robolectric.buildActivity(DiyThemeActivity.class, new Intent(app, DiyThemeActivity.class)).setup().get();
        // Gives the first screen 3000 ms to load before its texts are read.
        Screen.settle(3000);
        assertTrue(Screen.texts(activity.getWindow().getDecorView()).containsAll(List.of("Lock screen", "Home screen", "Icons")));
        // The entry to DIY from the current theme.
        activity.findViewById(R.id.diyZipEntry).performClick();
        // Only the started intent is checked. DIYZipActivity is never run, so the editor stays on
        // screen.
        assertEquals(DIYZipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The two pictures have different colours, so each zip entry can be matched to the picture
        // it came from.
        File lock = Gallery.picture("lock.png", Color.BLUE);
        File home = Gallery.picture("home.png", Color.GREEN);

        pick(activity, lock);
        tap(activity.findViewById(R.id.nextStep));
        Screen.settle(2000);
        pick(activity, home);
        tap(activity.findViewById(R.id.nextStep));
        Screen.settle(3000);
        // Tapping cell1 in the icons step chooses the pack whose files are later compared with
        // icons.zip.
        tap(cell(activity, R.id.cell1));
        Screen.settle(3000);
        tap(activity.findViewById(R.id.nextStep));
        Screen.settle(3000);

        // Exactly one .zth is expected. listFiles returns null if the folder is missing, and then
        // .length throws.
        File[] built = new File(ThemeUtils.getEasyDiyDir(app), "Edit").listFiles((dir, name) -> name.endsWith(".zth"));
        assertEquals(1, built.length);
        try (ZipFile zip = new ZipFile(built[0])) {
            // Entries sit under a folder named after the archive, so X.zth holds
            // "X/wallpaper/wallpaper.jpg".
            String name = built[0].getName().replace(".zth", "/");
            // The entries must match the picked files byte for byte, despite the .jpg names.
            assertArrayEquals(Files.readAllBytes(home.toPath()), read(zip, name + "wallpaper/wallpaper.jpg"));
            assertArrayEquals(Files.readAllBytes(lock.toPath()), read(zip, name + "wallpaper/lockscreen_wallpaper.jpg"));
            try (ZipFile pack = new ZipFile("stubs/themeserver/files/icons.zip")) {
                assertArrayEquals(read(pack, "icons/Clock.png"), read(zip, name + "icons/Clock.png"));
                assertArrayEquals(read(pack, "icons/Phone.png"), read(zip, name + "icons/Phone.png"));
            }
        }
        // Only the newest recorded call is checked, and it must be the DIY apply.
        LauncherThemeProvider.Call applied = LauncherThemeProvider.calls.get(LauncherThemeProvider.calls.size() - 1);
        assertEquals("method_apply_diy_theme", applied.method);
        // Compared with the URI that FileProvider builds for the same file under the same
        // authority.
        assertEquals(FileProvider.getUriForFile(app, "com.transsion.theme.shareprovider.fileprovider", built[0]),
                applied.extras.getParcelable("theme_uri"));
        assertTrue(activity.isFinishing());
    }

    /** The user opens the gallery tile and picks picture. */
    private static void pick(Activity activity, File picture) throws Exception {
        // Every pick starts from the thumbnail in the list's first row.
        tap(cell(activity, R.id.thumb1));
        Gallery.pick(activity, picture);
    }

    /** The view of the first row of the editor's list. */
    private static View cell(Activity activity, int id) {
        ListView list = activity.findViewById(R.id.iconList);
        // Takes list child 1. findViewById returns null if that child lacks the id.
        return list.getChildAt(1).findViewById(id);
    }

    /** A finger down below the preview, then the click. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down at (1, 1000), then a cancel at the same point, so the touch itself delivers no
        // click and performClick below does.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1000, 0));
        view.performClick();
    }

    private static byte[] read(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        assertNotNull(name, entry);
        // Reads the whole entry. A missing entry fails above, with its name as the message.
        return zip.getInputStream(entry).readAllBytes();
    }
}
