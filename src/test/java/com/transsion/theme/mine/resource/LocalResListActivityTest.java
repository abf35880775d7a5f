/*
 * Tests the list of installed always-on displays, resource type 4 in the rescource_type extra,
 * against the system theme service. pack() builds packages as zips, which are installed and
 * enabled through GlobalThemeServiceManager; its callbacks append result codes, and awaitResults()
 * waits for them. The screen's texts are compared whole, rows are found by name through item(),
 * and the uninstall is checked both on screen and in the service's installed list. A third test
 * checks LocalResItem's DiffUtil callback directly, using package infos that info() builds from a
 * Parcel.
 */
package com.transsion.theme.mine.resource;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import androidx.recyclerview.widget.DiffUtil;

import com.transsion.resource.theme.GlobalThemeServiceManager;
import com.transsion.resource.theme.TranThemePackageInfo;
import com.transsion.theme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.AppDialog;

import example.Screen;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My always-on displays, opened from the mine tab: with no system theme service on the device
 * nothing is installed, and the screen shows its empty state; with it, the installed displays are
 * listed, the one in use marked, an update shown where the theme server has a newer version, and
 * the selected ones uninstalled.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalResListActivityTest {

    @Test
    public void withoutTheSystemThemeServiceTheListIsEmpty() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        // No tran_theme feature is set here, so even type 4 shows only the empty-state text.
        Intent intent = new Intent(app, LocalResListActivity.class).putExtra("rescource_type", 4);
        LocalResListActivity activity = Robolectric.buildActivity(LocalResListActivity.class, intent).setup().get();
        Screen.settle(2000);
        assertEquals(List.of("Always-on display", "Nothing installed yet"), Screen.texts(activity.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.local_res_empty).getVisibility());
    }

    @Test
    public void installedDisplaysAreListedMarkedUpdatedAndUninstalled() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("tran_theme", true);
        GlobalThemeServiceManager service = GlobalThemeServiceManager.getInstance();
        // A thread-safe list is used because the service's callbacks append to it while
        // awaitResults reads its size.
        List<Integer> results = new CopyOnWriteArrayList<>();
        // The theme server has version 2 of the clock face; version 1 is installed.
        service.install(app, pack("com.example.aod.clock", "Clock Face", 4, 1), results::add);
        service.install(app, pack("com.example.aod.moon", "Moon", 4, 1), results::add);
        // Both installs must finish before the enable call, so that it targets an installed
        // package.
        awaitResults(results, 2);
        service.enable(app, "com.example.aod.moon", results::add);
        awaitResults(results, 3);
        // Three zeros, one for each install and one for the enable; these tests take 0 as success.
        assertEquals(List.of(0, 0, 0), results);

        Intent intent = new Intent(app, LocalResListActivity.class).putExtra("rescource_type", 4);
        LocalResListActivity activity = Robolectric.buildActivity(LocalResListActivity.class, intent).setup().get();
        Screen.settle(2000);
        // Clock Face shows Update because the server has version 2 while version 1 is installed;
        // Moon shows In use because it was enabled.
        assertEquals(List.of("Always-on display", "Clock Face", "Update", "Moon", "In use"), Screen.texts(activity.getWindow().getDecorView()));

        item(activity, "Clock Face").performLongClick();
        Screen.settle(500);
        activity.findViewById(R.id.local_res_delete).performClick();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle(1000);
        assertEquals(List.of("Always-on display", "Moon", "In use"), Screen.texts(activity.getWindow().getDecorView()));
        List<String> installed = new ArrayList<>();
        // The service is read back, so the uninstall must reach it and not just remove the row.
        for (TranThemePackageInfo info : service.getInstalledPackageInfoList(app)) {
            installed.add(info.id);
        }
        assertEquals(List.of("com.example.aod.moon"), installed);
    }

    @Test
    public void rowsAreMatchedByPackageAndAChangedFlagRebindsTheRow() {
        DiffUtil.ItemCallback<LocalResItem> diff = LocalResItem.Companion.getDiffCallback();
        LocalResItem clock = new LocalResItem(info("com.example.aod.clock"), false, false, true, false, null);
        LocalResItem moon = new LocalResItem(info("com.example.aod.moon"), false, false, true, false, null);
        // clockChecked shares clock's package info and differs from it only in the fifth argument.
        LocalResItem clockChecked = new LocalResItem(clock.getPackageInfo(), false, false, true, true, null);
        // Items are matched by package id, and a changed flag makes their contents differ, so
        // DiffUtil rebinds the row.
        assertFalse(diff.areItemsTheSame(clock, moon));
        assertTrue(diff.areItemsTheSame(clock, clockChecked));
        assertFalse(diff.areContentsTheSame(clock, clockChecked));
    }

    /** A package info as the theme service hands it over, with only its id set. */
    private static TranThemePackageInfo info(String id) {
        // The values must be written in the order that TranThemePackageInfo.CREATOR reads them.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(id);
        parcel.writeString(null);
        parcel.writeInt(1);
        parcel.writeInt(4);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeBoolean(false);
        parcel.writeString("");
        parcel.writeBundle(new Bundle());
        // Rewinds to the start so that CREATOR reads from the first value written.
        parcel.setDataPosition(0);
        TranThemePackageInfo info = TranThemePackageInfo.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after CREATOR has read the info out of it.
        parcel.recycle();
        return info;
    }

    /**
     * A package as the theme service takes it: a zip of its manifest, a preview and the further
     * entries given as name, text pairs.
     */
    public static File pack(String id, String name, int type, int version, String... entries) throws Exception {
        // The id serves as the temp file prefix; File.createTempFile throws for a prefix shorter
        // than three characters.
        File file = File.createTempFile(id, ".pkg");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            // For example, pack("com.example.aod.moon", "Moon", 4, 1) writes {"id":
            // "com.example.aod.moon", "name": "Moon", "type": 4, "version": 1}.
            zip.write(("{\"id\": \"" + id + "\", \"name\": \"" + name + "\", \"type\": " + type + ", \"version\": " + version + "}").getBytes());
            zip.putNextEntry(new ZipEntry("preview/preview.png"));
            zip.write(Files.readAllBytes(Paths.get("stubs/themeserver/files/grey.png")));
            // Entries are taken in name, text pairs; a trailing name with no text is skipped
            // because i + 1 must stay in range.
            for (int i = 0; i + 1 < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes());
            }
        }
        return file;
    }

    /** Waits until the service has answered count calls. */
    public static void awaitResults(List<Integer> results, int count) throws Exception {
        // Waits up to 100 rounds of 50 ms and returns without failing on timeout, so the caller's
        // assertions catch any missing answers.
        for (int i = 0; i < 100 && results.size() < count; i++) {
            Screen.settle(50);
        }
    }

    /** The listed item that bears this name. */
    private static View item(LocalResListActivity activity, String name) {
        // Returns the whole row whose local_res_name text equals name; the test long-presses that
        // row.
        return Screen.row(activity.findViewById(R.id.local_res_list), R.id.local_res_name, name);
    }
}
