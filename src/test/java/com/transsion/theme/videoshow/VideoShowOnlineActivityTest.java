/*
 * Drives the online video-show screen end to end under Robolectric: the list, paging through it,
 * opening one show's detail, downloading it, applying it, and then the files and records this
 * leaves behind. The second test shows that a first page seen once online is shown again with the
 * network gone. Each test first calls StandIns.start(), then sets the storage, network and
 * permission state the screens check, builds the activity and lets queued work run with
 * Screen.settle before asserting. The two private helpers scroll a RecyclerView to its end and
 * find a shown view by id.
 */
package com.transsion.theme.videoshow;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.theme.R;
import com.transsion.theme.videoshow.view.ResourceDetailActivity;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentProvider;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Set;
import app.theme.resource.VsInfoProvider;

import app.resources.StringRes;
import app.util.FileUtil;
import app.theme.manager.VideoShowUtils;
import example.Screen;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online video shows: the list shows the stand-in's catalogue, a show opens in its detail,
 * downloads there and, applied, gives its video to the call screen and its sound to the ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShowOnlineActivityTest {

    @Test
    public void listsDownloadsAndAppliesAVideoShow() throws Exception {
        // Called first, before any activity is built, so that everything the screens load during
        // setup goes through it.
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        // The storage and media-read permissions are granted before the activity is built, so that
        // its setup sees them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The device has room and is on Wi-Fi.
        ShadowStatFs.registerStats(FileUtil.getExternalStoragePath(), 100000, 50000, 50000);
        // The screen checks for a connected Wi-Fi network, which this sets up; without it the list
        // would take the offline path that the second test covers.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The user lets the app change system settings (the ringtone).
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        VideoShowOnlineActivity activity = Robolectric.buildActivity(VideoShowOnlineActivity.class,
                new Intent(app, VideoShowOnlineActivity.class)).setup().get();
        // Waits for the first page to load and bind; the titles are read from the whole window, so
        // any shown TextView counts.
        Screen.settle(3000);
        List<String> shown = Screen.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Spinning Star", "Rain Drops", "Fire Ring", "Green Wave")));
        // Pages of 30: scrolled to its end, the list loads page 2 (32 shows); past it, no more.
        RecyclerView list = ((PullLoadMoreRecyclerView) find(activity.getWindow().getDecorView(), R.id.videoRecyclerView)).getRecyclerView();
        assertEquals(30, list.getAdapter().getItemCount());
        // The first scroll to the end triggers the load of page 2; the second one, after the count
        // has reached 32, is what produces the "no more" toast.
        scrollToEnd(list);
        Screen.settle(2000);
        assertEquals(32, list.getAdapter().getItemCount());
        scrollToEnd(list);
        Screen.settle(500);
        assertEquals(app.getString(StringRes.videoListNoMore), ShadowToast.getTextOfLatestToast());
        // Scrolling back to the top matters because find returns the first shown coverView in view
        // order, and the asserts below expect the Spinning Star show.
        list.scrollToPosition(0);
        Screen.settle(500);

        find(activity.getWindow().getDecorView(), R.id.coverView).performClick();
        // The click only records an Intent, so the detail activity is built here from that Intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResourceDetailActivity.class.getName(), opened.getComponent().getClassName());
        ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class, opened).setup().get();
        Screen.settle(2000);
        assertTrue(Screen.texts(detail.getWindow().getDecorView()).contains("Download"));
        // The same button does both jobs: this first click downloads, and the click after the
        // package is unpacked applies it.
        detail.findViewById(R.id.download_button).performClick();
        Screen.settle(4000);
        // The package is downloaded and unpacked beside the other video shows, and the button applies it.
        File unpacked = new File(VideoShowUtils.getVideoDir(app), "Spinning_Star_3001");
        assertTrue(unpacked.isDirectory());
        shown = Screen.texts(detail.getWindow().getDecorView());
        // Leaving out "100%" checks that the progress label is gone and the button shows its
        // finished state.
        assertTrue(shown.toString(), shown.contains("Apply") && !shown.contains("100%"));

        // The app reads the call-video record back in its own process, where a query carries its package.
        try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(VsInfoProvider.contentUri)) {
            ((ShadowContentProvider) Shadow.extract(client.getLocalContentProvider())).setCallingPackage(app.getPackageName());
        }
        // Must run after the calling package is set on the provider, because applying goes through
        // that provider's record.
        detail.findViewById(R.id.download_button).performClick();
        Screen.settle(3000);
        // A successful apply closes the detail screen and shows the success toast.
        assertTrue(detail.isFinishing());
        assertEquals(app.getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());
        // The show's video and its sound are copied out where the call screen and the ringtone
        // setting take them from.
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/Spinning_Star_3001");
        // Exactly one file, the video, sits in the show's Movies folder, and its path is what the
        // call record must hold at the end.
        assertTrue(movies.isDirectory() && movies.list().length == 1);
        File[] ringtones = new File(Environment.getExternalStorageDirectory(), "Ringtones").listFiles();
        assertEquals(1, ringtones.length);
        // Only the ringtone file was handed to the media scanner, not the copied video.
        assertEquals(Set.of(ringtones[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
        // The call screen's record holds the video.
        assertEquals(movies.listFiles()[0].getPath(), VideoShowUtils.getUsedVideoPath(app));
    }

    @Test
    public void offlineTheListShowsTheCachedFirstPage() throws Exception {
        // The first activity is built only so that a first page is loaded and cached while the
        // network is available.
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(VideoShowOnlineActivity.class).setup();
        Screen.settle(3000);
        // Stopped only after the first load has settled, so that the cache already holds the page
        // the second activity must show.
        StandIns.stop();
        // With no active network, the second activity has to show the no-network toast and fall
        // back to the cached page.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        VideoShowOnlineActivity again = Robolectric.buildActivity(VideoShowOnlineActivity.class).setup().get();
        Screen.settle(1000);
        assertEquals(app.getString(StringRes.videoListNoNetwork), ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.texts(again.getWindow().getDecorView()).containsAll(List.of("Spinning Star", "Rain Drops")));
    }

    /**
     * Scrolls at most 40 times by 300 px (12000 px) and stops early once the list can't scroll
     * down, giving queued work 50 ms after each step.
     */
    private static void scrollToEnd(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 40 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, 300);
            Screen.settle(50);
        }
    }

    /**
     * Depth-first search that returns the first view in pre-order that has the id and is shown, so
     * hidden copies, such as recycled list items, are skipped; it returns null when nothing
     * matches.
     */
    private static View find(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
