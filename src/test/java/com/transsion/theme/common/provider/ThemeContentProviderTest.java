/*
 * Copies three sample files from stubs/themeserver/files into the app's wallpaper, theme and DIY
 * folders, then calls ThemeContentProvider through ContentResolver.call. The call() helper stamps
 * each request with the launcher package name; one request without it is sent first. The returned
 * URIs are opened through the file provider and checked by name and size. Deletions are then
 * requested by file name and confirmed on disk.
 */
package com.transsion.theme.common.provider;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.apps.ThemeUtils;
import example.Folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The launcher's questions to the app's provider: it lists the downloaded wallpaper, theme and DIY
 * theme as content URIs the launcher can read, and deletes them when asked.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeContentProviderTest {
    /**
     * Only the authority is given; the method name passed to call() picks the operation.
     */
    private static final Uri PROVIDER = Uri.parse("content://com.transsion.theme.ThemeContentProvider");
    private static final String LAUNCHER = "com.transsion.hilauncher";

    @Test
    public void listsDownloadsAsReadableUrisAndDeletesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before the copies, and the counts of 1 below expect these to be the only files.
        Folders.reset();
        File wallpaper = copy("green.png", ThemeUtils.getWallpaperRootPath(app), "Green_7.png");
        File theme = copy("theme.xth", ThemeUtils.getThemeDir(app), "Plain_11.xth");
        File diy = copy("diy.zth", ThemeUtils.getDiyDir(app), "Mine_1.zth");
        // A call that does not name its package gets an empty answer and deletes nothing.
        Bundle anonymous = new Bundle();
        anonymous.putStringArrayList("delete_theme_list", new ArrayList<>(Arrays.asList("Plain_11.xth")));
        // Without call_package_name the provider returns an empty Bundle, and the theme file is
        // still on disk.
        assertTrue(app.getContentResolver().call(PROVIDER, "method_delete_theme", null, anonymous).isEmpty());
        assertTrue(theme.exists());

        List<Uri> wallpapers = call("method_get_download_wallpaper", null).getParcelableArrayList("wallpaper_uris");
        assertEquals(1, wallpapers.size());
        assertEquals("com.transsion.theme.shareprovider.fileprovider", wallpapers.get(0).getAuthority());
        // A null projection asks for all columns. The file provider answers with the
        // OpenableColumns name and size.
        try (Cursor cursor = app.getContentResolver().query(wallpapers.get(0), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Green_7.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(wallpaper.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        Bundle themes = call("method_get_download_theme", null);
        // "number" counts the listed themes, and 1 means the folder holds only Plain_11.xth.
        assertEquals(1, themes.getInt("number"));
        assertTrue(themes.getParcelableArrayList("theme_uris").get(0).toString().endsWith("Plain_11.xth"));
        // A DIY file that is no archive is not handed out.
        Files.write(new File(ThemeUtils.getDiyDir(app), "Broken_2.zth").toPath(), "not a theme".getBytes());
        Bundle diys = call("method_get_download_diy_theme", null);
        // Two .zth files exist now, but only the valid archive Mine_1.zth is counted.
        assertEquals(1, diys.getInt("number"));
        assertTrue(diys.getParcelableArrayList("theme_uris").get(0).toString().endsWith("Mine_1.zth"));

        Bundle delete = new Bundle();
        delete.putStringArrayList("delete_wallpaper_list", new ArrayList<>(Arrays.asList("Green_7.png")));
        // The same Bundle is reused. It already carries call_package_name from this call, and the
        // next call adds delete_theme_list beside the wallpaper list.
        call("method_delete_download_wallpaper", delete);
        // One theme list names both the .xth theme and the .zth DIY file, and both are deleted.
        delete.putStringArrayList("delete_theme_list", new ArrayList<>(Arrays.asList("Plain_11.xth", "Mine_1.zth")));
        call("method_delete_theme", delete);
        assertFalse(wallpaper.exists());
        assertFalse(theme.exists());
        assertFalse(diy.exists());
        assertEquals(0, call("method_get_download_theme", null).getInt("number"));
    }

    private static Bundle call(String method, Bundle extras) {
        // Changes the caller's Bundle in place instead of copying it, which the reuse of delete
        // above relies on.
        Bundle bundle = extras == null ? new Bundle() : extras;
        bundle.putString("call_package_name", LAUNCHER);
        return RuntimeEnvironment.getApplication().getContentResolver().call(PROVIDER, method, null, bundle);
    }

    /**
     * Package-private so other tests in this package can use it. The source path is relative to
     * the working directory, and REPLACE_EXISTING lets a second run overwrite earlier copies.
     */
    static File copy(String name, String dir, String as) throws Exception {
        File to = new File(dir, as);
        Files.copy(new File("stubs/themeserver/files", name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }
}
