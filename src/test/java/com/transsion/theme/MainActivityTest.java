/*
 * Runs MainActivity under Robolectric with the catalogue that StandIns.start brings up, and reads
 * screens back as the texts of their shown views, each followed by '|'. Helpers launch the screen
 * with the privacy flag preset, select tabs through the bottom bar's children, poll a condition
 * with settle, and scroll a list until it stops growing. Each test starts with StandIns up and the
 * remote config's static state cleared, and tearDown starts StandIns again after a test that
 * stopped it. Promo tests save a recommendation config, launch once so its image loads and again
 * to get the popup, then follow the intents started.
 */
package com.transsion.theme;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.brironex.BriroNexHelper;
import app.recycler2.PreferenceUtils;
import app.resources.IdRes;
import com.transsion.theme.brironex.BriroNexActivity;
import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.theme.view.LocalNormalDetailActivity;
import com.transsion.theme.theme.view.ThemeOnlineDetailActivity;
import com.transsion.theme.theme.view.ThemeTopicDetailActivity;
import example.Screen;
import example.StandIns;
import gdpr.GdprHelper;
import gdpr.ViewIds;
import remoteconfig.RemoteConfigManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static example.Screen.settle;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the splash opens it: the first-run privacy dialog, and the four tabs chosen
 * through the bottom bar, each showing the theme stand-in's catalogue (page 2 on scrolling down);
 * with the stand-in down, the load-failed and cached states, and Refresh once it is back; the
 * promo popup of the main recommendation config and the screens its links open; an AOD link.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // A fresh process: the remote config is fetched once per process.
        for (String name : new String[] {"fetched", "config"}) {
            Field field = RemoteConfigManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // fetched goes back to false and config to null, so the next launch fetches the remote
            // config again instead of keeping one from an earlier test.
            field.set(null, name.equals("fetched") ? false : null);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Brings StandIns back up after a test that called stop, so a later test does not start
        // with it down.
        StandIns.start();
    }

    /** Lets the app's background work run until done holds, for at most ms milliseconds. */
    public static void until(BooleanSupplier done, long ms) throws InterruptedException {
        // The condition is tested before each 50 ms settle, so one already true costs nothing;
        // 5000 ms allows 100 rounds. On timeout it returns quietly and the caller's assert reports
        // the failure.
        for (long waited = 0; waited < ms && !done.getAsBoolean(); waited += 50) {
            settle(50);
        }
    }

    /** The texts that view shows, each followed by '|'. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // The overload below appends into out, which scrollThrough also uses to collect text
        // across scrolls.
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees add
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons are TextViews too, which is why button labels such as "Refresh" appear in
            // the text.
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the text follows the order of the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static MainActivity launch(boolean agreed) throws Exception {
        // commit writes the flag before the activity is built, so the activity reads the value set
        // here: false shows the privacy dialog, true does not.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacy_agree", agreed).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 1500 ms of settling lets the first loads and dialogs come up.
        settle(1500);
        return activity;
    }

    /** Selects tab index through the bottom bar. */
    public static void select(MainActivity activity, int index) throws Exception {
        ((ViewGroup) activity.findViewById(IdRes.footOperationBar)).getChildAt(index).performClick();
        // Each tab gets 1500 ms to load after the click.
        settle(1500);
    }

    /** Selects tab index and returns the list with id that it shows. */
    private static RecyclerView tab(MainActivity activity, int index, int id) throws Exception {
        select(activity, index);
        // The RecyclerView inside the PullLoadMoreRecyclerView wrapper, whose adapter holds the
        // items counted.
        return ((PullLoadMoreRecyclerView) activity.findViewById(id)).getRecyclerView();
    }

    /** Scrolls list down to its end as a user does, waiting for further pages; returns what it showed. */
    private static String scrollThrough(RecyclerView list) throws Exception {
        StringBuilder seen = new StringBuilder();
        // At most 80 rounds; each round's text is appended even when it repeats, since callers
        // only test contains.
        for (int i = 0; i < 80; i++) {
            texts(list, seen);
            // Up to 3 s for a next page to make the list scrollable again; still unscrollable
            // after that means its end was reached.
            until(() -> list.canScrollVertically(1), 3000);
            if (!list.canScrollVertically(1)) {
                break;
            }
            // 300 px down, then the main looper runs so the scroll is handled and the next page
            // can be requested.
            list.scrollBy(0, 300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return seen.toString();
    }

    @Test
    public void privacyDialogOnFirstRun_refuseCloses_agreeIsKept() throws Exception {
        MainActivity activity = launch(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(ViewIds.rejectButton).performClick();
        settle(100);
        assertTrue(activity.isFinishing());

        // Refusing left the flag false, so a second launch shows the dialog again.
        activity = launch(false);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()), dialog.isShowing());
        dialog.findViewById(ViewIds.agreeButton).performClick();
        settle(100);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("privacy_agree", false));

        // A further launch with the stored flag shows no new dialog: the latest dialog is still
        // the agreed one.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(100);
        assertFalse(GdprHelper.isShowing(activity.getFragmentManager()));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void weeklyTabShowsTheWeeklyEntriesFivePerPage() throws Exception {
        MainActivity activity = launch(true);
        RecyclerView list = ((PullLoadMoreRecyclerView) activity.findViewById(IdRes.weeklyRecyclerView)).getRecyclerView();
        until(() -> list.getAdapter().getItemCount() > 0, 5000);
        // Counted after the first page arrives: 5 items, then 7 once scrolling has loaded the
        // rest.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(texts(list).startsWith("Theme|Picks of the week|Hand-picked themes.|"));
        String seen = scrollThrough(list);
        assertEquals(7, list.getAdapter().getItemCount());
        for (String title : new String[] {"Ocean Blue", "Blue Hour", "Orange Fox", "Neon Night", "Nature Calling", "Purple Waves"}) {
            assertTrue(title, seen.contains("|" + title + "|"));
        }
    }

    @Test
    public void wallpaperTabShowsTheGridThirtyPerPage() throws Exception {
        RecyclerView list = tab(launch(true), 1, IdRes.pullLoadMoreRecyclerView);
        until(() -> list.getAdapter().getItemCount() > 1, 5000);
        // The topic carousel heads the list, then the first 30 of the stand-in's 65 wallpapers.
        assertEquals(31, list.getAdapter().getItemCount());
        // Its four topics are banners that show their covers.
        RecyclerView topics = list.findViewById(IdRes.topicRecyclerView);
        ImageView cover = ((ThemeCoverView) topics.getChildAt(0).findViewById(IdRes.topicCoverView)).getmCoverImageView();
        // The cover image loads asynchronously, so its drawable is awaited before the height and
        // drawable checks.
        until(() -> cover.getDrawable() != null, 5000);
        assertEquals(4, topics.getAdapter().getItemCount());
        assertTrue(cover.getHeight() > 100 && cover.getDrawable() != null);
        scrollThrough(list);
        // Pages of 30 give 31, 61 and then 66 items: the carousel plus all 65 wallpapers.
        assertEquals(66, list.getAdapter().getItemCount());
    }

    @Test
    public void themeTabShowsTopicsWithTheirThemesThreeTopicsPerPage() throws Exception {
        RecyclerView list = tab(launch(true), 2, IdRes.rlv_all);
        until(() -> texts(list).contains("Sunset Road"), 5000);
        // A topic's text is its title, "Show more", then its themes, e.g. Nature Calling with
        // Forest Morning, Ocean Blue and Sunset Road.
        assertTrue(texts(list), texts(list).contains("Nature Calling|Show more|Forest Morning|Ocean Blue|Sunset Road|"));
        String seen = scrollThrough(list);
        assertTrue(seen, seen.contains("|Minimal Look|Show more|Paper Cut|Marble|"));
        assertTrue(seen, seen.contains("|After Dark|Show more|Neon Night|Pixel Hero|"));
        assertTrue(seen, seen.contains("|Cute Corner|Show more|Happy Cat|Pixel Hero|Ocean Blue|"));
    }

    @Test
    public void mineTabShowsTheEntriesWithAodAndLockScreenFromRemoteConfig() throws Exception {
        MainActivity activity = launch(true);
        // The config is awaited before the mine tab is opened, since its Always-on display and
        // Lock screen entries are checked below.
        until(() -> RemoteConfigManager.INSTANCE.getConfig() != null, 5000);
        select(activity, 3);
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Sign in|My themes|My wallpapers|DIY|My fonts|"));
        assertTrue(shown, shown.contains("|Always-on display|Lock screen|About|"));
    }

    @Test
    public void serverDown_weeklyFailsAndRefreshRecovers_wallpapersAndThemesShowTheirCache() throws Exception {
        MainActivity activity = launch(true);
        RecyclerView wallpapers = tab(activity, 1, IdRes.pullLoadMoreRecyclerView);
        until(() -> wallpapers.getAdapter().getItemCount() > 1, 5000);
        RecyclerView themes = tab(activity, 2, IdRes.rlv_all);
        until(() -> texts(themes).contains("Sunset Road"), 5000);
        // Stopped only after both tabs have loaded once, so they have data to fall back on at the
        // next launch.
        StandIns.stop();

        activity = launch(true);
        View weekly = activity.findViewById(IdRes.weeklyRecyclerView);
        ViewGroup refresh = activity.findViewById(IdRes.refreshView);
        // The weekly tab shows the Load failed view instead of its list, while tabs 1 and 2 still
        // show their earlier data: 31 items and the first topic.
        until(refresh::isShown, 5000);
        assertEquals("Load failed|Refresh|", texts(refresh));
        assertFalse(weekly.isShown());
        assertEquals(31, tab(activity, 1, IdRes.pullLoadMoreRecyclerView).getAdapter().getItemCount());
        assertTrue(texts(tab(activity, 2, IdRes.rlv_all)).contains("Nature Calling|Show more|Forest Morning|"));

        StandIns.start();
        tab(activity, 0, IdRes.weeklyRecyclerView);
        // Child 1 of the refresh view is clicked as the Refresh button.
        refresh.getChildAt(1).performClick();
        until(() -> texts(weekly).contains("|Picks of the week|"), 5000);
        assertFalse(refresh.isShown());
        assertTrue(texts(weekly).contains("|Picks of the week|"));
    }

    private static Intent started(MainActivity activity, Class<?> type) {
        // Drains the activity's started intents, dropping those of other classes, and returns the
        // first of type or null; intents passed over cannot be read again.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Saves a main_rec_config value of that type, as the remote config listener hands it on, with
     * entry's fields; the main screen shows its promo once the image is loaded, and it is tapped.
     */
    private static BriroNexActivity tapPromo(String type, String entry) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The type value also names the nested object, which holds imgUrl on the host from the
        // gslb.theme.example property plus entry's fields.
        BriroNexHelper.saveConfig(app, "{\"s\":1,\"size\":200,\"type\":\"" + type + "\",\"" + type + "\":{\"imgUrl\":\""
                + System.getProperty("gslb.theme.example") + "/files/blue.png\"," + entry + "}}");
        // The first launch only starts the image load, so no popup is started yet; the second,
        // once isImageReady holds, starts it.
        assertEquals(null, started(launch(true), BriroNexActivity.class));
        until(BriroNexHelper::isImageReady, 5000);

        Intent popup = started(launch(true), BriroNexActivity.class);
        BriroNexActivity promo = Robolectric.buildActivity(BriroNexActivity.class, popup).setup().get();
        promo.findViewById(IdRes.recImage).performClick();
        return promo;
    }

    @Test
    public void promoPopupOfTheMainRecommendationConfigShowsOnceItsImageIsLoaded_tapOpensItsLink() throws Exception {
        BriroNexActivity promo = tapPromo("link", "\"jumpUrl\":\"https://promo.example/week\"");
        // The tap opens jumpUrl with ACTION_VIEW and finishes the popup; after that a new launch
        // starts no popup.
        Intent link = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://promo.example/week", link.getDataString());
        assertTrue(promo.isFinishing());
        assertEquals(null, started(launch(true), BriroNexActivity.class));
    }

    @Test
    public void promoOfTypeTopicOrTdetailOpensThatScreenOfThisApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes starting an activity with no matching component fail, so the
        // links have to resolve within this app.
        shadowOf(app).checkActivities(true);
        Uri topicLink = new Uri.Builder().scheme("theme").authority("topic").appendQueryParameter("topicId", "501")
                .appendQueryParameter("topicName", "Editor's Picks")
                .appendQueryParameter("topicUrl", System.getProperty("gslb.theme.example") + "/files/green.png").build();
        BriroNexActivity promo = tapPromo("topic", "\"jumpUrl\":\"" + topicLink + "\"");
        assertTrue(promo.isFinishing());
        // The tap also stores main_rec_click as true in xTheme_pref.
        assertEquals(Boolean.TRUE, PreferenceUtils.getPreference(app, "xTheme_pref", "main_rec_click", false));
        // The intent the popup started is opened with Screen.open and has to land on the topic
        // detail.
        Activity topic = Screen.open(shadowOf(promo).getNextStartedActivity());
        assertEquals(ThemeTopicDetailActivity.class, topic.getClass());
        until(() -> texts(topic.getWindow().getDecorView()).contains("Happy Cat"), 5000);
        assertTrue(texts(topic.getWindow().getDecorView()), texts(topic.getWindow().getDecorView()).contains("Forest Morning|Neon Night|Happy Cat|"));

        // The theme detail's link of this screen's density (hd).
        promo = tapPromo("tdetail", "\"hdUrl\":\"theme://theme?themeHdId=1102\",\"fhdUrl\":\"theme://theme?themeFhdId=1101\"");
        assertTrue(promo.isFinishing());
        assertEquals(Boolean.TRUE, PreferenceUtils.getPreference(app, "xTheme_pref", "main_rec_click", false));
        Activity detail = Screen.open(shadowOf(promo).getNextStartedActivity());
        assertEquals(ThemeOnlineDetailActivity.class, detail.getClass());
        until(() -> texts(detail.getWindow().getDecorView()).contains("Ocean Blue|"), 5000);
        assertTrue(texts(detail.getWindow().getDecorView()), texts(detail.getWindow().getDecorView()).contains("Ocean Blue|Wave Works|"));
    }

    @Test
    public void aodLinkFromAnotherAppOpensTheLocalThemeDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        // As the AOD app sends it: no package or class of this app named.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("theme://main?type=AOD&themePath=system/theme/PartyTheme/PartyTheme.apk&themeName=Party"));
        // The link names no package or class, so it has to resolve to an exported activity for
        // another app to start it.
        assertTrue(app.getPackageManager().resolveActivity(link, 0).activityInfo.exported);
        Activity main = Screen.open(link);
        // The main screen hands the themePath and themeName query values on as normalThemePath and
        // ThemeName, and then finishes.
        Intent detail = started((MainActivity) main, LocalNormalDetailActivity.class);
        assertEquals("system/theme/PartyTheme/PartyTheme.apk", detail.getStringExtra("normalThemePath"));
        assertEquals("Party", detail.getStringExtra("ThemeName"));
        assertTrue(main.isFinishing());
    }
}
