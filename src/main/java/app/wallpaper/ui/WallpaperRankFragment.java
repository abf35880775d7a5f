/*
 * Shows a paged three-column grid of wallpaper rankings with a weekly tab and a total tab, each of
 * which first uses a JSON string cached in the default SharedPreferences. Tab clicks, pulls and
 * retries lead to RankPresenter.requestRank, and its LoadCallback results come back through
 * onLoadSuccess and onLoadError. Those results append deduplicated wallpapers, advance currentPage
 * and re-enable the tabs. The fields currentPage, totalPages, sortType and the per-sort loaded
 * flags are shared by all these paths, and the tabs stay disabled from a request until a callback
 * arrives. A local broadcast redraws the adapter, and an EventBus ScrollEvent scrolls the grid.
 */
package app.wallpaper.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.transsion.theme.common.customview.RefreshView;
import com.transsion.theme.wallpaper.model.WallpaperModel;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import app.recycler2.ToastUtils;
import app.analytics.AnalyticsReporter;
import app.util.AppEnvironment;
import app.server.ThemeDataParser;
import wallpaper.WallpaperSortDetailAdapter;
import callback.LoadCallback;
import image.ImageLoader;
import rank.RankPresenter;
import event.ScrollEvent;

public class WallpaperRankFragment extends Fragment implements View.OnClickListener, LoadCallback, PullLoadMoreRecyclerView.PullLoadMoreListener{

    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Every wallpaper shown for the current sort across all loaded pages; cleared on page 1 and on
     * a tab click, then handed whole to the adapter after each append.
     */
    private ArrayList wallpapers = new ArrayList();
    private WallpaperSortDetailAdapter rankAdapter;
    private ImageLoader imageLoader;
    /**
     * The next page to request: it starts at 1, onLoadSuccess increments it, and tab clicks and
     * requestPage(1, ...) reset it.
     */
    private int currentPage;
    private int totalPages;
    private ThemeDataParser rankDataModel;
    /**
     * Either "byWeeklyDownload" or "byDownload"; it picks the cache key in onLoadError, the flag
     * in markDataLoaded and the sort sent with each request.
     */
    private String sortType = "byWeeklyDownload";
    private RankPresenter rankPresenter;
    /**
     * Each is set after a network load succeeds for that sort. onClick combines it with the
     * presence of a cache to decide whether recyclerView.refresh() runs.
     */
    private boolean totalDataLoaded, weeklyDataLoaded;
    private RefreshView refreshView;
    private TextView totalTab, weeklyTab;
    private SharedPreferences preferences;
    /**
     * String ids of every wallpaper appended since the last page-1 load, used to drop repeats
     * across pages.
     */
    private List loadedIds = new ArrayList();
    /**
     * 0 while the weekly tab is active and 1 for the total tab; read only by reportTabView.
     */
    private int tabIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, both with the same receiver instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.transsion.theme.broadcast_wallpaper");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(wallpaperReceiver, intentFilter);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.fragment_wallpaper_rank, container, false);
        rankDataModel = new ThemeDataParser();
        rankPresenter = new RankPresenter(this, getActivity(), "WallpaperRankFragment", 1);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        currentPage = 1;
        recyclerView = (PullLoadMoreRecyclerView) v.findViewById(IdRes.recyclerView);
        recyclerView.setGridLayout(3);
        refreshView = (RefreshView) v.findViewById(IdRes.refreshView);
        refreshView.setButtonListener(retryListener);
        totalTab = (TextView)v.findViewById(IdRes.totalTab);
        weeklyTab = (TextView)v.findViewById(IdRes.weeklyTab);
        totalTab.setOnClickListener(this);
        // The tags 0 and 4 are read back by onClick's switch to tell the tabs apart.
        totalTab.setTag(0);
        weeklyTab.setOnClickListener(this);
        weeklyTab.setTag(4);
        // Weekly starts selected to match the initial sortType and the adapter rank type set
        // below.
        selectTab(4);
        recyclerView.setOnPullLoadMoreListener(this);
        imageLoader = new ImageLoader(Glide.with(this));
        rankAdapter = new WallpaperSortDetailAdapter(getActivity(), imageLoader, getActivity().getIntent().getStringExtra("comeFrom"));
        rankAdapter.setSource("WallpaperRank");
        rankAdapter.setRankType(4);
        recyclerView.setAdapter(rankAdapter);
        String jsonData = preferences.getString("wp_json_rank_data", "");
        // Offline with no cached weekly data, the error view is shown with code -3.
        if (!AppEnvironment.isNetworkConnected(getActivity()) && TextUtils.isEmpty(jsonData)) {
            showLoading(true, -3);
        }
        // Runs even when jsonData is empty: parsing is skipped, but recyclerView.refresh() still runs.
        loadCachedData(jsonData);

        return v;
    }

    private void setTabsEnabled(boolean mEnabled) {
        totalTab.setEnabled(mEnabled);
        weeklyTab.setEnabled(mEnabled);
    }

    private void loadCachedData(String cachedData) {
        if (!TextUtils.isEmpty(cachedData)) {
            // getPageCount is read after parseNormalWallpapers, so it reflects the string just
            // parsed.
            ArrayList dataSet = rankDataModel.parseNormalWallpapers(cachedData);
            totalPages = rankDataModel.getPageCount();
            appendWallpapers(dataSet);
            showLoading(false, 0);
        }

        recyclerView.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ScrollEvent scrollEvent) {
        int position = scrollEvent.getPosition();
        recyclerView.getRecyclerView().scrollToPosition(position);
    }


    /**
     * On page 1 both lists are reset first, then only wallpapers with unseen ids are kept.
     * Example: page 1 gives ids 5 and 7, and page 2 gives 7 and 9. Only 9 is appended, so
     * wallpapers becomes [5, 7, 9]. addWallpapers is told to replace its content only on page 1.
     */
    private void appendWallpapers(ArrayList dataSet) {
        if (1 == currentPage) {
            wallpapers.clear();
            loadedIds.clear();
        }
        // skip wallpapers that an earlier page already delivered
        ArrayList themeDatas = new ArrayList();
        for(int i=0;i<dataSet.size();i++){
            WallpaperModel wallpaperModel = (WallpaperModel)dataSet.get(i);
            // The id is turned into a String so that contains compares it with the stored strings.
            String id = wallpaperModel.getWallpaperId()+"";
            if(!loadedIds.contains(id)) {
                loadedIds.add(id);
                themeDatas.add(wallpaperModel);
            }
        }
        wallpapers.addAll(themeDatas);
        rankAdapter.addWallpapers(themeDatas, (1 == currentPage));
        rankAdapter.setWallpapers(wallpapers);
    }

    private void requestPage(int page, int count, String sort) {
        // Set before the request so that the callbacks see page 1 and appendWallpapers clears the
        // old list.
        currentPage = page;
        setTabsEnabled(false);
        rankPresenter.requestRank("WallpaperRankFragment",page, count, sort, "", "",0);
    }

    private void loadNextPage() {
        // currentPage was already advanced past the last loaded page. With totalPages 3, after
        // page 3 loads currentPage is 4, so the toast shows and no request is sent.
        if (currentPage <= totalPages) {
            setTabsEnabled(false);
            rankPresenter.requestRank("WallpaperRankFragment", currentPage, 30, sortType, "", "",0);
        } else {
            recyclerView.setPullLoadMoreCompleted();
            ToastUtils.showToastDuration(StringRes.no_more_data);
        }
    }

    private void reportTabView() {
        // Logs the weekly-show event when tabIndex is 0 and the total-show event otherwise.
        if (tabIndex == 0) {
            AnalyticsReporter.INSTANCE.logWallpaperOptionsRankWeeklyShow();
        } else {
            AnalyticsReporter.INSTANCE.logWallpaperOptionsRankTotalShow();
        }
    }

    private void selectTab(int position) {
        // Position 0 selects the total tab and 4 selects the weekly tab; any other value deselects
        // both.
        totalTab.setSelected(position == 0);
        weeklyTab.setSelected(position == 4);
    }

    private void markDataLoaded() {
        // Any sortType other than "byDownload" sets the weekly flag.
        if ("byDownload".equals(sortType)) {
            totalDataLoaded = true;
        } else {
            weeklyDataLoaded = true;
        }
    }

    /**
     * Same parse as loadCachedData but with no empty check and no refresh; both callers check for
     * an empty string first.
     */
    private void parseCachedData(String cachedData) {
        ArrayList dataSet = rankDataModel.parseNormalWallpapers(cachedData);
        totalPages = rankDataModel.getPageCount();
        appendWallpapers(dataSet);
    }
    private final BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.transsion.theme.broadcast_wallpaper".equals(action)) {
                // isDownload defaults to true, so the update is skipped only for a download intent
                // whose downloadId is missing or negative. Example: isDownload false always
                // redraws.
                if (intent.getBooleanExtra("isDownload", true)
                        && intent.getIntExtra("downloadId", -1) < 0) {
                    return;
                }
                rankAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The presenter and loader are null if onCreateView never ran, so each is checked before
        // release.
        if (null != rankPresenter) {
            rankPresenter.cancelRequests();
            rankPresenter.release();
        }

        if (null != imageLoader) {
            imageLoader.release();
        }

        if (loadedIds != null) {
            loadedIds.clear();
        }
        // Pairs with the registration in onCreate, using the same receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(wallpaperReceiver);

    }

    @Override
    public void onLoadError(int errorCode) {
        recyclerView.setPullLoadMoreCompleted();
        // If page 1 fails, the cache for the current sort is shown when it exists. A failure on a
        // later page shows the error view only if nothing is listed at all.
        if (1 == currentPage) {
            String jsonData = "";
            if ("byWeeklyDownload".equals(sortType)) {
                jsonData = preferences.getString("wp_json_rank_data", "");
            } else if ("byDownload".equals(sortType)) {
                jsonData = preferences.getString("wp_json_total_rank_data", "");
            }
            if (!TextUtils.isEmpty(jsonData)){
                parseCachedData(jsonData);
                showLoading(false, 0);
            } else {
                showLoading(true, errorCode);
            }
        } else if (wallpapers.isEmpty()) {
            showLoading(true, errorCode);
        }

        // Runs on every error path, undoing the disable done when the request was sent.
        setTabsEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        reportTabView();
    }

    @Override
    public void onRefresh() {
        if (AppEnvironment.isNetworkConnected(getActivity())) {
            showLoading(false, 0);
            // A refresh always restarts at page 1 with 30 items for the active sort.
            requestPage(1, 30, sortType);
        } else {
            ToastUtils.showToastDuration(StringRes.no_network);
            recyclerView.setPullLoadMoreCompleted();
        }
    }

    @Override
    public void onLoadSuccess(ArrayList dataSet, int pageTotalNum) {
        recyclerView.setPullLoadMoreCompleted();
        totalPages = pageTotalNum;
        appendWallpapers(dataSet);
        showLoading(false, 0);
        // Incremented only after appendWallpapers, whose page-1 check needs the page just loaded.
        currentPage++;
        markDataLoaded();
        setTabsEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Both tabs get an Integer tag in onCreateView, so the unboxing cast has a value.
        int type = (Integer)v.getTag();
        boolean networkConnected = AppEnvironment.isNetworkConnected(getActivity());
        boolean needRequest = true;
        String jsonData = "";
        recyclerView.setPullLoadMoreCompleted();
        // Pending requests are cancelled before the sort changes, so results for the old sort are
        // not appended to the new list.
        rankPresenter.cancelRequests();
        wallpapers.clear();
        recyclerView.getRecyclerView().scrollToPosition(0);
        // tag 0 is the total ranking tab, tag 4 the weekly one
        switch (type) {
            case 0:
                // The total tab uses presenter rank type 2 and the weekly tab uses 1, alongside
                // the adapter rank types 0 and 4.
                tabIndex = 1;
                rankAdapter.setRankType(0);
                sortType = "byDownload";
                currentPage = 1;
                selectTab(0);
                rankPresenter.setRankType(2);
                jsonData = preferences.getString("wp_json_total_rank_data", "");
                needRequest = TextUtils.isEmpty(jsonData);
                break;

            case 4:
                tabIndex = 0;
                rankAdapter.setRankType(4);
                sortType = "byWeeklyDownload";
                currentPage = 1;
                selectTab(4);
                rankPresenter.setRankType(1);
                jsonData = preferences.getString("wp_json_rank_data", "");
                needRequest = TextUtils.isEmpty(jsonData);
                break;
        }
        reportTabView();
        if (!networkConnected) {
            // Offline, a cached list is shown if one exists; otherwise the error view uses code
            // -3.
            if (needRequest) {
                showLoading(true, -3);
            } else {
                showLoading(false, 0);
                parseCachedData(jsonData);
            }
        } else {
            // A tab counts as loaded only if it fetched from the network earlier and a cache
            // exists. Otherwise recyclerView.refresh() runs after any cached list is shown.
            boolean isDataLoaded = ("byDownload".equals(sortType) ? (totalDataLoaded && !needRequest) : (weeklyDataLoaded && !needRequest));
            showLoading(false, 0);
            if (!needRequest) {
                parseCachedData(jsonData);
            }
            if (!isDataLoaded) {
                recyclerView.refresh();
            }
        }
    }

    /**
     * The retry button shows the grid again and refreshes when online; offline it only shows a
     * toast.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppEnvironment.isNetworkConnected(getActivity())) {
                showLoading(false, 0);
                recyclerView.refresh();
            } else {
                ToastUtils.showToastDuration(StringRes.no_network);
                recyclerView.setPullLoadMoreCompleted();
            }
        }
    };

    @Override
    public void onLoadMore() {
        // Offline, the load-more indicator is stopped so it does not keep spinning.
        if (!AppEnvironment.isNetworkConnected(getActivity())) {
            ToastUtils.showToastDuration(StringRes.no_network);
            recyclerView.setPullLoadMoreCompleted();
        } else {
            loadNextPage();
        }
    }

    /**
     * true shows the error view with errorCode and hides the grid, and false does the reverse. The
     * null check covers calls made before onCreateView has set refreshView.
     */
    private void showLoading(boolean needLoad, int errorCode) {
        if (null == refreshView) {
            return;
        } else if (needLoad) {
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setTextInfo(errorCode);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (refreshView.getVisibility() != View.GONE)
                refreshView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
