/*
 * Tests the wallpaper screens: categories, one category's list, a wallpaper's detail and its
 * download, setting it as home or lock wallpaper, the swipe pager, the weekly ranking and a topic
 * page. openFirstAnimalWallpaper resets the static state the app keeps between tests and walks
 * from the category screen to the first Animal wallpaper's detail. download clicks the detail's
 * action button, confirms the mobile-data dialog if one shows, and waits. The static helpers
 * search the view tree in pre-order, and all of them are built on all(View, List), while until
 * polls a condition with settle. Each started activity is built by hand from the Intent taken with
 * lastStarted.
 */
package com.transsion.theme.wallpaper.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.wallpaper.detail.WallpaperDetailsActivity;
import com.transsion.theme.wallpaper.detail.WallpaperScrollDetailActivity;
import com.transsion.theme.wallpaper.model.WallpaperBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.apps.ThemeUtils;
import app.resources.IdRes;
import app.util.ThrottleUtil;
import example.StandIns;
import wallpaper.WallpaperSortDetailAdapter;
import wallpaper.topic.WallpaperCoverAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static example.Screen.settle;
import static org.robolectric.Shadows.shadowOf;

/** Wallpaper categories, a category's contents, the detail's download and set. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSortActivityTest {

    @Test
    @Config(qualifiers = "w180dp-h320dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoryListsItsWallpapersAndOneIsSetAsHomeAndLockWallpaper() throws Exception {
        // Each test starts by navigating here, so it gets a fresh wallpaper folder and a reset
        // click throttle.
        Activity detail = openFirstAnimalWallpaper();
        Button action = detail.findViewById(0x7f0a06ca);
        assertEquals("Download", action.getText().toString());
        download(action);
        Application context = RuntimeEnvironment.getApplication();
        // The downloaded wallpaper is stored under the path built from its id, 2003, the first
        // Animal wallpaper.
        assertTrue(new File(ThemeUtils.getWallpaperFilePath(2003)).exists());
        assertEquals("Apply", action.getText().toString());
        action.performClick();
        settle(300);
        ListView choices = (ListView) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Home screen").getParent();
        // Item 0 of the chooser list is Home screen; the index passed to performItemClick picks
        // the choice.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        WallpaperManager manager = WallpaperManager.getInstance(context);
        // Setting the wallpaper runs in the background, so the test polls for the bitmap before it
        // checks anything.
        until(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // The wallpaper is already the screen's size: the system gets a bitmap it can still read.
        assertTrue(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream()));
        // Choosing Home screen alone leaves the lock wallpaper unset.
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));
        // The second choice sets the same wallpaper on the lock screen.
        action.performClick();
        settle(300);
        choices = (ListView) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lock screen").getParent();
        // Item 1 is Lock screen.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        until(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK) != null);
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void pagerFromTheDetailSwipesToTheNextWallpaper() throws Exception {
        Activity detail = openFirstAnimalWallpaper();
        // The related wallpapers under the preview show, and a tile opens its detail.
        until(() -> related(detail) != null && related(detail).getChildCount() > 1);
        // The tile's root may not take clicks itself, so its first clickable descendant is used.
        View tile = clickable(related(detail).getChildAt(1));
        assertTrue(tile.getHeight() > 0);
        tile.performClick();
        // lastStarted drains the started-activity queue here, so the Intent read after the preview
        // click is the pager's.
        assertEquals(WallpaperDetailsActivity.class.getName(), lastStarted().getComponent().getClassName());
        detail.findViewById(IdRes.previewImage).performClick();
        Activity pager = Robolectric.buildActivity(WallpaperScrollDetailActivity.class, lastStarted()).setup().get();
        settle(1000);
        // Download, then Apply opens the home / lock chooser.
        Button apply = pager.findViewById(IdRes.applyButton);
        download(apply);
        apply.performClick();
        settle(300);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Home screen"));
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView pages = null;
        // Keeps the first RecyclerView in pre-order, because pages is assigned only while it is
        // still null.
        for (View v : all(pager.getWindow().getDecorView())) {
            pages = v instanceof RecyclerView && pages == null ? (RecyclerView) v : pages;
        }
        pages.smoothScrollToPosition(1);
        settle(1500);
        pager.finish();
        // On finishing, the pager reports the page it ended on, here position 1 after the scroll.
        assertEquals(1, shadowOf(pager).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void rankingAndTopicListTheCatalogue() throws Exception {
        StandIns.start();
        Application context = RuntimeEnvironment.getApplication();
        // Both as the wallpaper tab opens them (TopicCarouselView, WeeklyInfoAdapter).
        Activity rank = Robolectric.buildActivity(WallpaperRankActivity.class, new Intent(context, WallpaperRankActivity.class)
                .putExtra("copy_wp", true).putExtra("internal_jump", true)).setup().get();
        // Waits until the ranking list is bound and has items.
        until(() -> recycler(rank) != null && recycler(rank).getAdapter().getItemCount() > 0);
        WallpaperSortDetailAdapter ranked = (WallpaperSortDetailAdapter) recycler(rank).getAdapter();
        // A page of 30 of the 65 wallpapers, the most downloaded this week first.
        assertEquals(30, ranked.getItemCount());
        // The first ranked item has to be the wallpaper with the most downloads this week.
        assertEquals(2134, ranked.getItem(0).getWallpaperId());
        Activity topic = Robolectric.buildActivity(WallpaperTopicDetailActivity.class, new Intent(context, WallpaperTopicDetailActivity.class)
                .putExtra("topicName", "Blue Hour").putExtra("topicId", 511).putExtra("moduleCode", "wallpaper")
                .putExtra("topicUrl", System.getProperty("gslb.theme.example") + "/files/blue.png")).setup().get();
        until(() -> withText(topic.getWindow().getDecorView(), "Every shade of blue.") != null);
        settle(500);
        View root = topic.getWindow().getDecorView();
        assertNotNull(withText(root, "Every shade of blue."));
        RecyclerView covers = null;
        // Unlike the pager loop, this keeps the last RecyclerView with an adapter in pre-order.
        for (View v : all(root)) {
            covers = v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null ? (RecyclerView) v : covers;
        }
        WallpaperCoverAdapter topicWallpapers = (WallpaperCoverAdapter) covers.getAdapter();
        assertEquals(3, topicWallpapers.getItemCount());
        assertEquals(2001, topicWallpapers.getWallpaper(0).getWallpaperId());
        assertEquals(2107, topicWallpapers.getWallpaper(2).getWallpaperId());
        // The cover leaves the list room: its wallpapers show, and one opens.
        RecyclerView shown = covers;
        until(() -> shown.getChildCount() > 0);
        View wallpaper = clickable(shown.getChildAt(0));
        assertTrue(wallpaper.getHeight() > 0);
        wallpaper.performClick();
        assertEquals(WallpaperDetailsActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void wrongBytesAreRefusedAndAPartialFileResumes() throws Exception {
        Activity detail = openFirstAnimalWallpaper();
        // The same bytes the catalogue serves for this wallpaper, so a correct file has the
        // catalogue's MD5.
        byte[] served = Files.readAllBytes(new File("stubs/themeserver/files/orange.png").toPath());
        File temp = new File(ThemeUtils.getWallpaperDir(), "2003.temp");
        File done = new File(ThemeUtils.getWallpaperFilePath(2003));
        // Integer division keeps the first half, e.g. 1001 bytes gives a 500-byte partial file,
        // and flipping the lowest bit of its first byte makes the resumed whole differ from the
        // served file.
        byte[] bad = Arrays.copyOf(served, served.length / 2);
        bad[0] ^= 1;
        // Written as the .temp file, so the download continues from its length.
        Files.write(temp.toPath(), bad);
        Button action = detail.findViewById(0x7f0a06ca);
        download(action);
        // The rest is appended, the MD5 is not the catalogue's, and the file is refused.
        assertFalse(done.exists());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Download", action.getText().toString());
        // This time the untouched first half is written, so the resumed file matches and is kept.
        Files.write(temp.toPath(), Arrays.copyOf(served, served.length / 2));
        download(action);
        assertTrue(done.exists());
        assertEquals("Apply", action.getText().toString());
    }

    @Test
    public void aBodyOfUnknownLengthIsKept() throws Exception {
        Activity detail = openFirstAnimalWallpaper();
        byte[] served = Files.readAllBytes(new File("stubs/themeserver/files/orange.png").toPath());
        // A server that sends the same wallpaper chunked, with no Content-Length.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", ex -> {
            // With the JDK HttpServer, a length of 0 means a chunked body of any length, so no
            // Content-Length is sent.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(served);
            }
        });
        chunked.start();
        try {
            // The detail's bean is replaced by reflection on its private field, so the next
            // download fetches from the local server.
            Field bean = WallpaperDetailsActivity.class.getDeclaredField("wallpaperBean");
            bean.setAccessible(true);
            ((WallpaperBean) bean.get(detail)).setWpUrl("http://" + InetAddress.getLoopbackAddress().getHostAddress()
                    + ":" + chunked.getAddress().getPort() + "/orange.png");
            Button action = detail.findViewById(0x7f0a06ca);
            download(action);
            assertTrue(new File(ThemeUtils.getWallpaperFilePath(2003)).exists());
            assertEquals("Apply", action.getText().toString());
        } finally {
            // Stops the server at once, whether or not the download passed.
            chunked.stop(0);
        }
    }

    private static void download(Button action) throws Exception {
        action.performClick();
        settle(300);
        // The mobile-data confirm shows unless an earlier test of the run already confirmed it.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // A dialog from an earlier step may still be the latest one, so OK is looked for only
        // while the dialog is showing.
        View ok = confirm != null && confirm.isShowing() ? withText(confirm.getWindow().getDecorView(), "OK") : null;
        if (ok != null) {
            ok.performClick();
        }
        settle(300);
        // Waits for the button to show again before the 1 s settle lets the download finish.
        until(action::isShown);
        settle(1000);
    }

    /** Wallpapers tab: categories, then "Animal", then its first wallpaper's detail. */
    private Activity openFirstAnimalWallpaper() throws Exception {
        StandIns.start();
        // The wallpaper folder is cached statically; each test starts with its own, empty one.
        example.Folders.reset();
        // The click throttle keeps its last click time in a static, while each test's clock
        // starts again: a process starts with none.
        Field lastClick = ThrottleUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so null is the target; setting it to 0 means the first click of the
        // test is not taken for a repeat.
        lastClick.setLong(null, 0);
        // The app's static context may still be an earlier test's, whose folder keeps its files.
        File[] kept = new File(ThemeUtils.getWallpaperDir()).listFiles();
        // listFiles gives null when the folder doesn't exist, which is treated as having no files.
        for (File file : kept == null ? new File[0] : kept) {
            file.delete();
        }
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The registered stats give the external storage room, so the download's space check
        // passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Activity sorts = Robolectric.buildActivity(WallpaperSortActivity.class).setup().get();
        View root = sorts.getWindow().getDecorView();
        until(() -> withText(root, "Animal") != null);
        assertNotNull(withText(root, "Landscape"));
        assertNotNull(withText(root, "Art"));
        View animal = withText(root, "Animal");
        // The "Animal" text itself may have no listener, so the test climbs parents to the view
        // that takes the click.
        while (!animal.hasOnClickListeners()) {
            animal = (View) animal.getParent();
        }
        animal.performClick();
        Activity contents = Robolectric.buildActivity(WallpaperSortDetailActivity.class, lastStarted()).setup().get();
        until(() -> recycler(contents) != null && recycler(contents).getChildCount() > 0);
        // The catalogue's two animal wallpapers and their 20 copies, on one page.
        RecyclerView list = recycler(contents);
        WallpaperSortDetailAdapter adapter = (WallpaperSortDetailAdapter) list.getAdapter();
        // Twenty-two items fit on one page, with the two catalogue wallpapers 2003 and 2004 first.
        assertEquals(22, adapter.getItemCount());
        assertEquals(2003, adapter.getItem(0).getWallpaperId());
        assertEquals(2004, adapter.getItem(1).getWallpaperId());
        clickable(list.getChildAt(0)).performClick();
        Activity detail = Robolectric.buildActivity(WallpaperDetailsActivity.class, lastStarted()).setup().get();
        settle(1000);
        return detail;
    }

    /**
     * The first RecyclerView in pre-order whose adapter is the related-wallpaper grid, or null
     * before that grid exists.
     */
    static RecyclerView related(Activity detail) {
        for (View v : all(detail.getWindow().getDecorView())) {
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof wallpaper.topic.WallpaperGridAdapter) {
                return (RecyclerView) v;
            }
        }
        return null;
    }

    /** The activity the app started last (earlier ones are dropped). */
    static Intent lastStarted() {
        Intent last = null;
        // Takes Intents from the application's queue until it is empty, so only the last stays;
        // the result is null if nothing was started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    /** The view itself or its first descendant that takes clicks. */
    static View clickable(View root) {
        List<View> found = new ArrayList<>();
        all(root, found);
        for (View v : found) {
            if (v.hasOnClickListeners()) {
                return v;
            }
        }
        return null;
    }

    /**
     * Only the list backed by WallpaperSortDetailAdapter counts; returns null before it is
     * attached.
     */
    static RecyclerView recycler(Activity a) {
        List<View> found = new ArrayList<>();
        all(a.getWindow().getDecorView(), found);
        for (View v : found) {
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof WallpaperSortDetailAdapter) {
                return (RecyclerView) v;
            }
        }
        return null;
    }

    /**
     * Matches the whole text exactly, and the first match in pre-order wins; returns null when no
     * TextView has it.
     */
    static View withText(View root, String text) {
        List<View> found = new ArrayList<>();
        all(root, found);
        for (View v : found) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        all(v, out);
        return out;
    }

    /**
     * Adds the view before its children (pre-order), and the order the helpers above depend on for
     * "first" and "last".
     */
    static void all(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Lets the app work until done holds, for at most 15 s. */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Stops as soon as done is true and returns without failing when time runs out; the
        // callers' asserts then report the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            settle(50);
        }
    }

}
