/*
 * Each test starts StandIns, builds a screen with Robolectric and waits in show() until some list
 * has rows, then checks what it shows through texts(). all() flattens a view tree in preorder
 * (root first, then each child's subtree in order), and filled, recycler, clickable and texts each
 * filter that flat list. Clicks are checked by reading the next started intent from the activity's
 * shadow, and that intent is sometimes fed into the next screen. The last tests cover an empty
 * topicId, an unknown topic and a stopped server.
 */
package com.transsion.theme.theme.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.diy.DiyOnlineThemesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static example.Screen.settle;
import static org.robolectric.Shadows.shadowOf;

/** Online theme lists: ranking, categories, topic detail and online DIY show the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class OnlineThemeListsTest {

    @Test
    public void rankingListsTheCatalogueByWeeklyDownloads() throws Exception {
        StandIns.start();
        Activity ranking = show(Robolectric.buildActivity(ThemeRankingActivity.class).setup().get());
        RecyclerView list = recycler(ranking);
        // Nine themes come back, ordered by weekly downloads, so the first two positions are
        // fixed.
        assertEquals(9, list.getAdapter().getItemCount());
        List<String> shown = texts(list);
        assertEquals("Happy Cat", shown.get(0));
        assertEquals("Neon Night", shown.get(1));
    }

    @Test
    public void categoryOpensTheThemesOfThatCategory() throws Exception {
        StandIns.start();
        Activity sorts = show(Robolectric.buildActivity(ThemeSortActivity.class).setup().get());
        GridView grid = null;
        // The assignment keeps the last GridView met in preorder, not the first.
        for (View v : all(sorts.getWindow().getDecorView())) {
            grid = v instanceof GridView ? (GridView) v : grid;
        }
        // Each category cell has a shown TextView with empty text ahead of its name, so names sit
        // at odd positions.
        assertEquals(List.of("", "Nature", "", "Abstract", "", "Cartoon"), texts(grid));
        // Position 0 is Nature; the recorded intent is handed to ThemeListActivity to open that
        // category.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(sorts).getNextStartedActivity();
        Activity nature = show(Robolectric.buildActivity(ThemeListActivity.class, intent).setup().get());
        // The list screen shows its title, then the three Nature themes.
        assertEquals(List.of("Nature", "Forest Morning", "Ocean Blue", "Sunset Road"), texts(nature.getWindow().getDecorView()));
    }

    @Test
    public void topicDetailListsTheTopicsThemesAndOpensOne() throws Exception {
        StandIns.start();
        // As the weekly tab's topic card opens it (WeeklyInfoAdapter).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeTopicDetailActivity.class)
                .putExtra("topicName", "Editor's Picks").putExtra("topicId", 501).putExtra("moduleCode", "theme")
                .putExtra("topicUrl", System.getProperty("gslb.theme.example") + "/files/blue.png");
        Activity topic = show(Robolectric.buildActivity(ThemeTopicDetailActivity.class, intent).setup().get());
        RecyclerView list = recycler(topic);
        assertEquals(List.of("Forest Morning", "Neon Night", "Happy Cat"), texts(list));
        // Child 1 is the second row, Neon Night; clickable returns the first view with a click
        // listener in preorder, which may be the row itself.
        View theme = clickable(list.getChildAt(1));
        // A height above zero shows the row was really laid out, so the click acts on a visible
        // item.
        assertTrue(theme.getHeight() > 0);
        theme.performClick();
        Intent detail = shadowOf(topic).getNextStartedActivity();
        assertEquals(ThemeOnlineDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 1103 is the resourceId the topic carries for Neon Night.
        assertEquals(1103, detail.getIntExtra("resourceId", 0));
    }

    @Test
    public void onlineDiyListShowsTheUsersThemes() throws Exception {
        StandIns.start();
        Activity diy = show(Robolectric.buildActivity(DiyOnlineThemesActivity.class).setup().get());
        List<String> shown = texts(diy.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("My Garden", "Red Dots", "anna", "ben")));
        View card = diy.findViewById(app.resources.IdRes.left_card);
        assertTrue(card.getHeight() > 0);
        card.performClick();
        assertEquals(DiyThemeOnlineDetails.class.getName(), shadowOf(diy).getNextStartedActivity().getComponent().getClassName());
        // Pages of 30: scrolled to its end, the list loads page 2.
        android.widget.ListView list = null;
        for (View v : all(diy.getWindow().getDecorView())) {
            list = v instanceof android.widget.ListView ? (android.widget.ListView) v : list;
        }
        // Two themes per row, so the first page of 30 fills 15 rows.
        int firstPage = list.getCount();
        assertEquals(15, firstPage);
        // setSelection brings the last row into view, and after the settle the listener is called
        // directly with state 0 (SCROLL_STATE_IDLE), because no real scroll gesture happens under
        // Robolectric.
        list.setSelection(firstPage - 1);
        settle(300);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
        // Polls up to 300 times at 50 ms (15 s), ending as soon as the row count grows.
        for (int i = 0; i < 300 && list.getCount() <= firstPage; i++) {
            settle(50);
        }
        // Two themes a row: 15 rows hold page 1, a 16th holds the 31st theme.
        assertEquals(16, list.getCount());
    }

    @Test
    public void topicLinkWithoutANumericIdClosesTheScreen() throws Exception {
        StandIns.start();
        // A topic link whose topicId is left empty, as in "theme://topic?topicId=&topicName=...".
        Uri link = new Uri.Builder().scheme("theme").authority("topic").appendQueryParameter("topicId", "")
                .appendQueryParameter("topicName", "Editor's Picks")
                .appendQueryParameter("topicUrl", System.getProperty("gslb.theme.example") + "/files/blue.png").build();
        // The empty topicId is not a number, so the screen finishes during setup and nothing
        // loads.
        Activity topic = Robolectric.buildActivity(ThemeTopicDetailActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertTrue(topic.isFinishing());
    }

    @Test
    public void unknownTopicShowsNoThemesAndAServerDownShowsRefresh() throws Exception {
        StandIns.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeTopicDetailActivity.class)
                .putExtra("topicName", "Gone").putExtra("topicId", 999).putExtra("moduleCode", "theme");
        Activity topic = Robolectric.buildActivity(ThemeTopicDetailActivity.class, intent).setup().get();
        // A fixed wait is used instead of show(), since this list is expected to stay empty.
        settle(3000);
        RecyclerView list = recycler(topic);
        // recycler returns null when no RecyclerView has an adapter; that case also counts as zero
        // themes.
        assertEquals(0, list == null ? 0 : list.getAdapter().getItemCount());
        StandIns.stop();
        Activity ranking = Robolectric.buildActivity(ThemeRankingActivity.class).setup().get();
        View root = ranking.getWindow().getDecorView();
        // Polls up to 15 s for the failure text the stopped server should bring.
        for (int i = 0; i < 300 && !texts(root).contains("Load failed"); i++) {
            settle(50);
        }
        assertTrue(texts(root).containsAll(List.of("Load failed", "Refresh")));
    }

    /** Waits until the screen shows a filled list. */
    static Activity show(Activity a) throws Exception {
        // Waits up to 15 s for any row, then 300 ms more for the rest to bind; it returns even
        // when nothing ever fills.
        for (int i = 0; i < 300 && !filled(a.getWindow().getDecorView()); i++) {
            settle(50);
        }
        settle(300);
        return a;
    }

    static boolean filled(View root) {
        for (View v : all(root)) {
            // && binds tighter than ||, so either a RecyclerView or an AbsListView (ListView,
            // GridView) with at least one child counts.
            if (v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0
                    || v instanceof android.widget.AbsListView && ((android.widget.AbsListView) v).getChildCount() > 0) {
                return true;
            }
        }
        return false;
    }

    static RecyclerView recycler(Activity a) {
        for (View v : all(a.getWindow().getDecorView())) {
            // Returns the first RecyclerView in preorder that has an adapter, skipping any whose
            // adapter was never set.
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                return (RecyclerView) v;
            }
        }
        return null;
    }

    static View clickable(View root) {
        for (View v : all(root)) {
            // hasOnClickListeners is true only for a listener set on the view itself; rows clicked
            // through an AdapterView item listener are not found.
            if (v.hasOnClickListeners()) {
                return v;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under root, in layout order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : all(root)) {
            // isShown is false for a view that is hidden or has a hidden ancestor, so those are
            // left out; shown views with empty text still add "".
            if (v instanceof TextView && v.isShown()) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    static List<View> all(View root) {
        // The root goes in before its children, so the result is in preorder; recursion depth
        // follows the tree's depth.
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

}
