package com.transsion.theme.search.view;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.wallpaper.detail.WallpaperDetailsActivity;
import com.transsion.theme.wallpaper.model.MessageEvent;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import app.apps.ThemeUtils;

import app.resources.IdRes;
import example.StandIns;
import search.SearchResultAdapter;

import static example.Screen.settle;
import static com.transsion.theme.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen as the themes tab opens it: hot words and results from the theme stand-in,
 * the last six keywords kept, and the empty state for a keyword with no match or a server that
 * does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIns.start();
    }

    private static SearchActivity open(String resType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("resType", resType);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle(1000);
        return activity;
    }

    /** Types keyword and presses the search button; returns what the screen then shows. */
    private static String search(SearchActivity activity, String keyword) throws Exception {
        ((EditText) activity.findViewById(IdRes.search_input)).setText(keyword);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(IdRes.search_action).performClick();
        settle(1000);
        return texts(activity.findViewById(IdRes.search_container));
    }

    @Test
    public void hotWordsAndResultsOfTheThemeTypeComeFromTheStandIn() throws Exception {
        SearchActivity activity = open("theme");
        // The stand-in ranks its hot words by how often they were searched.
        String[] hotWords = texts(activity.findViewById(IdRes.recommend_container)).split("\\|");
        Arrays.sort(hotWords);
        assertEquals("[blue, cat, minimal, nature, neon]", Arrays.toString(hotWords));
        // Of the stand-in's themes and wallpapers tagged blue, only the theme shows.
        assertEquals("Results for blue||Ocean Blue|", search(activity, "blue"));
        assertEquals("No results|", search(activity, "zzz"));
    }

    @Test
    public void wallpaperResultsLoadPageTwoOnScrollingAndOpenTheChosenWallpaper() throws Exception {
        SearchActivity activity = open("wallpaper");
        search(activity, "e");
        RecyclerView list = ((PullLoadMoreRecyclerView) activity.findViewById(IdRes.resultRecyclerView)).getRecyclerView();
        list.getChildAt(1).findViewById(IdRes.coverView).performClick();
        Activity detail = Robolectric.buildActivity(WallpaperDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settle(1000);
        assertEquals("Download|Latest|", texts(detail.getWindow().getDecorView()));
        assertNotNull(((ImageView) detail.findViewById(IdRes.previewImage)).getDrawable());
        // All 65 of the stand-in's wallpapers match: the title row and a page of 30, then 30 more.
        assertEquals(31, list.getAdapter().getItemCount());
        list.scrollBy(0, 10000);
        settle(1000);
        assertEquals(61, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineACachedWallpaperResultOpensThatWallpaper() throws Exception {
        SearchActivity activity = open("wallpaper");
        search(activity, "e");
        RecyclerView list = ((PullLoadMoreRecyclerView) activity.findViewById(IdRes.resultRecyclerView)).getRecyclerView();
        // The first wallpaper, behind the title row, was saved before; then the network goes.
        int id = ((SearchResultAdapter) list.getAdapter()).getItem(1).getId();
        assertTrue(new File(ThemeUtils.getWallpaperDir(), id + ".jpg").createNewFile());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        list.getChildAt(1).findViewById(IdRes.coverView).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(id, EventBus.getDefault().getStickyEvent(MessageEvent.class).getList().get(0).getId());
    }

    @Test
    public void historyKeepsTheLastSixKeywords() throws Exception {
        SearchActivity activity = open("theme");
        for (String keyword : new String[] {"cat", "sea", "neon", "green", "pixel", "marble", "cat", "file"}) {
            search(activity, keyword);
        }
        activity.finish();
        assertEquals("file|cat|marble|pixel|green|neon|", texts(open("theme").findViewById(IdRes.history_container)));
    }

    @Test
    public void withTheStandInDownASearchShowsNoResults() throws Exception {
        SearchActivity activity = open("theme");
        StandIns.stop();
        assertEquals("No results|", search(activity, "blue"));
    }
}
