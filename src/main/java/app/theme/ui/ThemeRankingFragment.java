/*
 * Shows a paged theme ranking under two tabs: weekly (tag 4, sort key cycle_time_dlcount) and
 * total (tag 0, sort key download_count). Each tab reads its own cached JSON from default
 * SharedPreferences. onRefresh and onLoadMore ask ThemesListPresenter for 30 themes per page. Its
 * callbacks, onThemesLoaded and onLoadFailed, append rows, advance currentPage and re-enable the
 * tabs. sortKey, currentPage and the per-tab loaded flags are shared by the tab handler and those
 * callbacks, which is why a tab switch cancels requests and resets currentPage to 1 before showing
 * cache or refreshing. A page-1 result replaces the list; later pages are appended with repeated
 * resource ids dropped.
 */
package app.theme.ui;

import app.analytics.AnalyticsReporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.transsion.theme.common.customview.RefreshView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import app.apps.ThemeInfo;
import app.apps.ThemeListAdapter;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.server.ThemeDataParser;
import app.recycler2.ToastUtils;
import app.theme.online.ThemesListPresenter;
import app.thread.ResourceIntegers;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import image.ImageLoader;
import callback.RankDataListener;
import account.AccountManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class ThemeRankingFragment extends Fragment implements View.OnClickListener, RankDataListener, PullLoadMoreRecyclerView.PullLoadMoreListener {

    private PullLoadMoreRecyclerView recyclerView;
    private ThemeListAdapter rankAdapter;
    private RefreshView emptyView;
    /**
     * Every row shown, passed to the adapter after each append. It is cleared and set to null in
     * onDestroy.
     */
    private ArrayList rankItems = new ArrayList();
    /**
     * Resource ids, stored as strings, of rows already added. They drop repeats across pages and
     * are cleared together with rankItems when page 1 arrives.
     */
    private ArrayList seenIds = new ArrayList();
    private ThemesListPresenter presenter;
    /**
     * The default weekly key matches cycleTab being selected in onCreateView and sortMode starting
     * at 0.
     */
    private String sortKey = "cycle_time_dlcount";
    /**
     * 0 for weekly and 1 for total. It only decides which analytics event trackPageView logs.
     */
    private int sortMode = 0;
    /**
     * Next page to request. It starts at 1 and is advanced only by onThemesLoaded, or set to 2 by
     * onClick when a reload is skipped.
     */
    private int currentPage;
    /**
     * Holds a page count from the presenter or parser, not a row count. onLoadMore keeps
     * requesting while currentPage is at most this value.
     */
    private int loadedCount;

    /**
     * Set by markLoaded after a successful load of that tab. onClick skips the network reload when
     * the flag is set and cached data exists.
     */
    private boolean cycleLoaded;
    private boolean downloadLoaded;
    private TextView downloadTab;
    private TextView cycleTab;
    private SharedPreferences preferences;
    private ThemeDataParser listParser;
    private ImageLoader imageLoader;

    /**
     * Redraws the ranking rows when the theme-change broadcast arrives. It is registered in
     * onCreateView and unregistered in onDestroy.
     */
    private final BroadcastReceiver themeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.transsion.theme.broadcast_theme".equals(intent.getAction())) {
                rankAdapter.notifyDataSetChanged();
            }
        }
    };

    private void setControlsEnabled(boolean enabled) {
        // Both tabs are toggled together. They are the only views wired to onClick, so while
        // disabled no tab switch can cancel the pending request.
        cycleTab.setEnabled(enabled);
        downloadTab.setEnabled(enabled);
    }

    private void appendRankItems(ArrayList items) {
        // Page 1 replaces the list. After a tab switch currentPage is 1, so the new tab's rows
        // replace the old tab's rows.
        if (currentPage == 1) {
            rankItems.clear();
            seenIds.clear();
        }

        // Skip items whose id was already added
        ArrayList pageItems = new ArrayList();
        for (ThemeInfo item : (ArrayList<ThemeInfo>) items) {
            // Example: if seenIds holds "42" from page 1, an item with id 42 on page 2 is skipped.
            // Ids are compared as strings built by concatenation.
            if (!seenIds.contains("" + item.getResourceId())) {
                pageItems.add(item);
                seenIds.add("" + item.getResourceId());
            }
        }

        rankItems.addAll(pageItems);
        // The adapter receives the whole list and a full redraw, and the error view is hidden, on
        // every append.
        rankAdapter.setItems(rankItems);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        rankAdapter.notifyDataSetChanged();
    }

    private void fetchProfileRank(boolean isProfile) {
        if (presenter != null) {
            // Only a true status sends the profile's account open id to presenter.buyTheme.
            if (isProfile) {
                presenter.buyTheme(AccountManager.getInstance().getProfile().accountOpenId, "theme");
            }
        }
    }

    private void loadSavedData(String savedJson) {
        // Nothing happens when the fragment has no context. Cached weekly rows are shown first.
        // refresh then runs whether or not a cache existed, and since currentPage is still 1 its
        // result replaces those rows.
        if (getContext() != null) {
            if (!TextUtils.isEmpty(savedJson)) {
                ArrayList items = listParser.parseNormalThemes(savedJson);
                loadedCount = listParser.getPageCount();
                appendRankItems(items);
                setEmptyState(false, 0);
            }
            recyclerView.refresh();
        }
    }

    private void requestRank(int page, int pageSize, String sortType) {
        // Tabs stay disabled until onThemesLoaded or onLoadFailed enables them again.
        setControlsEnabled(false);
        // currentPage is set before the request, so appendRankItems clears on page 1 and
        // onThemesLoaded advances from this value.
        currentPage = page;
        requestRankWithCallback();
        presenter.loadThemes("ThemeRankingFragment", page, pageSize, sortType, "", "", 0);
    }

    private void requestRankWithCallback() {
        // Registers a profile listener with AccountManager that passes the reported status to
        // fetchProfileRank.
        AccountManager.getInstance().addProfileListener(accountStatus -> fetchProfileRank(accountStatus));
    }

    private void refreshRank() {
        // Uses the same page size, 30, as onRefresh, but unlike requestRank it leaves currentPage
        // as it is.
        setControlsEnabled(false);
        // Uses currentPage, which onThemesLoaded already advanced, so this fetches the next page.
        presenter.loadThemes("ThemeRankingFragment", currentPage, 30, sortKey, "", "", 0);
    }

    private void trackPageView() {
        // sortMode 0 logs the weekly-shown event; any other value logs the total-shown event.
        if (sortMode == 0) {
            AnalyticsReporter.INSTANCE.logThemeOptionsRankWeeklyShow();
        } else {
            AnalyticsReporter.INSTANCE.logThemeOptionsRankTotalShow();
        }
    }

    private void updateTabSelection(int selectedPosition) {
        // A tag of 0 selects downloadTab and 4 selects cycleTab; any other value deselects both.
        downloadTab.setSelected(selectedPosition == 0);
        cycleTab.setSelected(4 == selectedPosition);
    }

    private void markLoaded() {
        // Any sort key other than download_count counts as the cycle tab.
        if ("download_count".equals(sortKey)) {
            downloadLoaded = true;
        } else {
            cycleLoaded = true;
        }
    }

    private void parseAndAppend(String jsonData) {
        ArrayList items = listParser.parseNormalThemes(jsonData);
        // loadedCount takes the page count the parser read from this JSON, so cached data also
        // bounds load-more.
        loadedCount = listParser.getPageCount();
        appendRankItems(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.theme_rank_fragment, container, false);
        // List type 1 is set here; onClick switches it to 2 or back to 1 along with the tab.
        presenter = new ThemesListPresenter(this, getActivity(), "ThemeRankingFragment", 1);
        listParser = new ThemeDataParser();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        currentPage = 1;

        recyclerView = rootView.findViewById(IdRes.prlist2_theme);
        recyclerView.setGridLayout(ResourceIntegers.getThemeListColumnCount());
        downloadTab = rootView.findViewById(IdRes.tv_recent);
        cycleTab = rootView.findViewById(IdRes.tv_weekly);
        downloadTab.setOnClickListener(this);
        downloadTab.setTag(0);
        cycleTab.setOnClickListener(this);
        cycleTab.setTag(4);
        // The weekly tab starts selected, matching the default sortKey.
        updateTabSelection(4);

        imageLoader = new ImageLoader(Glide.with(this));
        rankAdapter = new ThemeListAdapter(getActivity(), imageLoader);
        rankAdapter.setSource("ThemeRanking");
        rankAdapter.setSourceType(4);
        recyclerView.setAdapter(rankAdapter);

        emptyView = rootView.findViewById(IdRes.error_view);
        emptyView.setButtonListener(retryClickListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.transsion.theme.broadcast_theme");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(themeChangeReceiver, filter);

        String weeklyJson = preferences.getString("th_json_rank_data", "");
        // Offline with no weekly cache shows the error view with code -3. loadSavedData still
        // calls refresh, whose onRefresh only shows a toast while offline.
        if (!AppEnvironment.isNetworkConnected(getActivity()) && TextUtils.isEmpty(weeklyJson)) {
            setEmptyState(true, -3);
        }
        // The listener is attached before loadSavedData calls recyclerView.refresh().
        recyclerView.setOnPullLoadMoreListener(this);
        loadSavedData(weeklyJson);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first. Then pending requests are cancelled, the presenter released,
        // rankItems cleared and set to null, and the receiver and image loader released.
        super.onDestroy();
        if (presenter != null) {
            presenter.cancelRequests();
            presenter.release();
        }
        if (rankItems != null) {
            rankItems.clear();
            rankItems = null;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(themeChangeReceiver);
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    @Override
    public void onPurchaseChecked(boolean flag) {
    }

    @Override
    public void onThemesLoaded(ArrayList items, int pageCount) {
        // pageCount replaces loadedCount. appendRankItems still sees the page just loaded before
        // currentPage++, so page 1 clears the list. Example: with pageCount 3, currentPage becomes
        // 2 after page 1 and 4 after page 3, at which point onLoadMore reports no more data.
        loadedCount = pageCount;
        setEmptyState(false, 0);
        appendRankItems(items);
        recyclerView.setPullLoadMoreCompleted();
        markLoaded();
        currentPage++;
        setControlsEnabled(true);
    }

    @Override
    public void onLoadFailed(int errorCode) {
        // A page-1 failure falls back to the cache for the active sort key. Since currentPage is
        // still 1, parseAndAppend replaces old rows. With no cache, the error view shows
        // errorCode.
        if (currentPage == 1) {
            String cachedData = "";
            if ("cycle_time_dlcount".equals(sortKey)) {
                cachedData = preferences.getString("th_json_rank_data", "");
            } else if ("download_count".equals(sortKey)) {
                cachedData = preferences.getString("th_json_total_rank_data", "");
            }
            if (!TextUtils.isEmpty(cachedData)) {
                parseAndAppend(cachedData);
                setEmptyState(false, 0);
            } else {
                setEmptyState(true, errorCode);
            }
        } else if (rankItems.isEmpty()) {
            setEmptyState(true, errorCode);
        }
        recyclerView.setPullLoadMoreCompleted();
        setControlsEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        trackPageView();
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in onCreateView, either 0 or 4. Any other value skips the
        // switch, but the steps before it still run.
        int tabType = (Integer) v.getTag();
        if (DebugConfig.debugEnabled) {
            Log.d("ThemeRankingFragment", "onClick rank theme tag = " + tabType);
        }
        boolean networkConnected = AppEnvironment.isNetworkConnected(getActivity());
        recyclerView.setPullLoadMoreCompleted();
        // Requests are cancelled, the pull state closed and the list scrolled to the top before
        // any sort state changes.
        presenter.cancelRequests();
        recyclerView.getRecyclerView().scrollToPosition(0);
        boolean hasCachedData = false;
        String cachedData = "";

        switch (tabType) {
            case 0:
                sortMode = 1;
                rankAdapter.setSourceType(0);
                currentPage = 1;
                sortKey = "download_count";
                updateTabSelection(0);
                presenter.setListType(2);
                cachedData = preferences.getString("th_json_total_rank_data", "");
                hasCachedData = !TextUtils.isEmpty(cachedData);
                break;
            case 4:
                sortMode = 0;
                rankAdapter.setSourceType(4);
                currentPage = 1;
                sortKey = "cycle_time_dlcount";
                updateTabSelection(4);
                presenter.setListType(1);
                cachedData = preferences.getString("th_json_rank_data", "");
                hasCachedData = !TextUtils.isEmpty(cachedData);
                break;
        }

        trackPageView();
        if (networkConnected) {
            setEmptyState(false, 0);
            if (hasCachedData) {
                // Cached rows appear at once, and with currentPage 1 they replace the previous
                // tab's rows.
                parseAndAppend(cachedData);
            }

            // Reload unless this tab was already loaded and has cached data
            boolean shouldRefresh = "download_count".equals(sortKey) ? !downloadLoaded || !hasCachedData : !cycleLoaded || !hasCachedData;
            if (shouldRefresh) {
                recyclerView.refresh();
            } else {
                // Example: the weekly tab was loaded before and its cache is non-empty, so no
                // request is made. The cache counts as page 1 and load-more asks for page 2.
                currentPage = 2;
            }
        } else if (!hasCachedData) {
            setEmptyState(true, -3);
        } else {
            setEmptyState(false, 0);
            parseAndAppend(cachedData);
        }
    }

    @Override
    public void onRefresh() {
        // A pull refresh always restarts at page 1 with the current sort key. While offline it
        // only shows a toast.
        if (AppEnvironment.isNetworkConnected(getActivity())) {
            setEmptyState(false, 0);
            requestRank(1, 30, sortKey);
        } else {
            ToastUtils.showToastDuration(StringRes.no_network);
        }
    }

    @Override
    public void onLoadMore() {
        // Example: with loadedCount 3, currentPage 3 requests page 3, while currentPage 4 shows
        // the no-more-data toast.
        if (currentPage <= loadedCount) {
            if (AppEnvironment.isNetworkConnected(getActivity())) {
                refreshRank();
            } else {
                ToastUtils.showToastDuration(StringRes.no_network);
                recyclerView.setPullLoadMoreCompleted();
            }
        } else if (AppEnvironment.isNetworkConnected(getActivity())) {
            ToastUtils.showToastDuration(StringRes.no_more_data);
            recyclerView.setPullLoadMoreCompleted();
        } else {
            ToastUtils.showToastDuration(StringRes.no_network);
            recyclerView.setPullLoadMoreCompleted();
        }
    }

    private void setEmptyState(boolean empty, int errorCode) {
        if (emptyView != null) {
            if (empty) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setTextInfo(errorCode);
                recyclerView.setVisibility(View.GONE);
            } else {
                // 8 is View.GONE, so the error view is changed only when it is visible or
                // invisible.
                if (emptyView.getVisibility() != 8) {
                    emptyView.setVisibility(View.GONE);
                }
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Retry hides the error view and calls refresh, so loading restarts at page 1 through
     * onRefresh.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppEnvironment.isNetworkConnected(getActivity())) {
                ToastUtils.showToastDuration(StringRes.no_network);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.refresh();
            }
        }
    };
}
