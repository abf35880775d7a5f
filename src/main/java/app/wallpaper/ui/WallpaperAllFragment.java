/*
 * Shows a paged, staggered grid of wallpapers under a topic carousel header, first from a JSON
 * copy of the last first-page response kept in shared preferences, then from the network. A
 * refresh or retry sets page to 1 and asks the carousel to reload. The carousel's
 * onTopicDataChanged call installs the header and, for non-cached topics, requests the current
 * page. dataCallback replaces all items on a page-1 response and otherwise appends items whose ids
 * are new, then advances page and recomputes totalPages, which loadNextPage checks before each
 * load-more. itemHeights is kept across recreation through the saved instance state.
 */
package app.wallpaper.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.recycler2.BaseThemeFragment;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.theme.list.ThemeItemAnimator;
import app.thread.ResourceIntegers;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.analytics.AnalyticsReporter;
import event.AllScrollEvent;
import image.ImageLoader;
import wallpaper.WallpaperListAdapter;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.transsion.theme.common.TopicCarouselView;
import com.transsion.theme.common.customview.RefreshView;
import com.transsion.theme.common.customview.WrapContentStaggeredGridLayoutManager;
import com.transsion.theme.net.HttpCallBack;
import com.transsion.theme.net.ResourceListBean;
import com.transsion.theme.net.ThemeNetControlImp;
import com.transsion.theme.net.WallpaperDataBean;
import com.transsion.theme.net.WallpaperListResponse;
import com.transsion.theme.search.view.SearchActivity;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WallpaperAllFragment extends BaseThemeFragment implements TopicCarouselView.DataListener {
    private PullLoadMoreRecyclerView loadMoreRecyclerView;
    private WallpaperListAdapter adapter;
    /**
     * Mirror of every item handed to the adapter; it is cleared together with loadedIds and the
     * adapter's own list on a page-1 response.
     */
    private List wallpapers;
    private ThemeNetControlImp netControl;
    /**
     * Next page number to request, counting from 1. It starts at 0, becomes 2 after a cached first
     * page is shown, is forced to 1 on refresh or retry, and goes up by one after each successful
     * response.
     */
    private int page;
    /**
     * Derived from the server's total count by divideRoundUp with the page size of 30;
     * loadNextPage stops requesting once page exceeds it.
     */
    private int totalPages;
    private RefreshView refreshView;
    private ImageLoader glideManager;
    private Gson gson;
    private SharedPreferences preferences;
    /**
     * Ids, as strings, already added since the last page-1 response; used to drop items that
     * reappear on a later page.
     */
    private List loadedIds;
    /**
     * Bundle key under which itemHeights is saved and restored, so the staggered layout keeps the
     * same heights after recreation.
     */
    private String itemHeightListKey = "item_height_list";
    /**
     * Thirty pixel heights shared with the adapter; either restored in onCreate or filled once by
     * initItemHeights.
     */
    private ArrayList itemHeights;
    /**
     * The five candidate heights read from dimension resources; randomHeight indexes into this
     * list.
     */
    private ArrayList heightOptions;
    private Random random;
    private TopicCarouselView topicCarousel;
    /**
     * Set once the carousel has delivered data; from then on showEmptyState no longer shows the
     * offline panel.
     */
    private boolean dataLoaded;

    public WallpaperAllFragment() {
        this.wallpapers = new ArrayList();
        this.loadedIds = new ArrayList();
        this.itemHeights = new ArrayList();
        this.heightOptions = new ArrayList();
        this.random = new Random();
        this.dataLoaded = false;
    }

    /**
     * These static accessors let the anonymous listeners and callbacks below read and write the
     * fragment's private state; each passes straight through to a field or method.
     */
    static Gson getGson(WallpaperAllFragment wallpaperAllFragment) {
        return wallpaperAllFragment.gson;
    }

    static WallpaperListAdapter getAdapter(WallpaperAllFragment wallpaperAllFragment) {
        return wallpaperAllFragment.adapter;
    }

    static int getPage(WallpaperAllFragment wallpaperAllFragment) {
        return wallpaperAllFragment.page;
    }

    static PullLoadMoreRecyclerView getLoadMoreRecyclerView(WallpaperAllFragment wallpaperAllFragment) {
        return wallpaperAllFragment.loadMoreRecyclerView;
    }

    static SharedPreferences getPreferences(WallpaperAllFragment wallpaperAllFragment) {
        return wallpaperAllFragment.preferences;
    }

    static RefreshView getRefreshView(WallpaperAllFragment wallpaperAllFragment) {
        return wallpaperAllFragment.refreshView;
    }

    static List getWallpapers(WallpaperAllFragment wallpaperAllFragment) {
        return wallpaperAllFragment.wallpapers;
    }

    static List getLoadedIds(WallpaperAllFragment wallpaperAllFragment) {
        return wallpaperAllFragment.loadedIds;
    }

    static void setGson(WallpaperAllFragment wallpaperAllFragment, Gson gson) {
        wallpaperAllFragment.gson = gson;
    }

    static void setPage(WallpaperAllFragment wallpaperAllFragment, int page) {
        wallpaperAllFragment.page = page;
    }

    static void setTotalPages(WallpaperAllFragment wallpaperAllFragment, int totalPages) {
        wallpaperAllFragment.totalPages = totalPages;
    }

    /**
     * Forwards to notifyInserted; dataCallback passes false so the pull or load-more spinner is
     * ended at the same time.
     */
    static void insertItems(WallpaperAllFragment wallpaperAllFragment, int start, boolean keepPullState) {
        wallpaperAllFragment.notifyInserted(start, keepPullState);
    }

    /**
     * Forwards to resetView, which asks the carousel for fresh topics; the wallpaper request
     * follows from onTopicDataChanged rather than from here.
     */
    static void reload(WallpaperAllFragment wallpaperAllFragment) {
        wallpaperAllFragment.resetView();
    }

    /**
     * Picks one of the five heightOptions uniformly: nextInt(5) yields 0 to 4, so the range check
     * keeps the index inside the list. heightOptions must already be filled, which initItemHeights
     * does before its loop.
     */
    private int randomHeight() {
        int nextInt = this.random.nextInt(5);
        if (nextInt < 0 || nextInt > 4) {
            nextInt = 0;
        }
        return ((Integer) this.heightOptions.get(nextInt)).intValue();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragmentWallpaperAll;
    }

    @Override
    protected void initData() {
        // Heights must exist before the adapter is built, because the same list object is handed
        // to it.
        initItemHeights();
        this.netControl = new ThemeNetControlImp(getActivity(), false);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        this.glideManager = new ImageLoader(Glide.with(this));
        // The adapter receives the fragment's own wallpapers and itemHeights lists rather than
        // separate ones.
        this.adapter = new WallpaperListAdapter(getActivity(), this.glideManager, this.wallpapers, this.itemHeights);
        this.loadMoreRecyclerView.setAdapter(this.adapter);
        this.topicCarousel.setDataListener(this);
        this.loadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging at 1; offline it only ends the spinner so the list is
                // not left in the refreshing state.
                if (AppEnvironment.isNetworkConnected(WallpaperAllFragment.this.getActivity())) {
                    setPage(WallpaperAllFragment.this, 1);
                    reload(WallpaperAllFragment.this);
                } else {
                    ToastUtils.showToastRes(StringRes.noNetwork);
                    getLoadMoreRecyclerView(WallpaperAllFragment.this).setPullLoadMoreCompleted();
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more goes through loadNextPage, which compares page with totalPages before
                // any request.
                if (!AppEnvironment.isNetworkConnected(WallpaperAllFragment.this.getActivity())) {
                    ToastUtils.showToastRes(StringRes.noNetwork);
                    getLoadMoreRecyclerView(WallpaperAllFragment.this).setPullLoadMoreCompleted();
                } else {
                    WallpaperAllFragment.this.loadNextPage();
                }
            }
        });
        // Cached items are placed first so the grid is not empty while refresh() runs; the page-1
        // response that follows replaces them.
        loadCachedData();
        this.loadMoreRecyclerView.refresh();
        // Registered last; onDestroy unregisters it, and Event scrolls the grid whenever an
        // AllScrollEvent is posted.
        EventBus.getDefault().register(this);
    }

    private void loadCachedData() {
        // Reads the JSON that dataCallback wrote for the last page-1 response; an empty string
        // means nothing was cached.
        String json = this.preferences.getString("wp_json_all_data", "");
        if (TextUtils.isEmpty(json)) {
            showEmptyState();
        } else {
            if (DebugConfig.debugEnabled) {
                Log.d("WallpaperAllFragment", "has data, regardless of nework");
            }
            if (this.gson == null) {
                this.gson = new Gson();
            }
            List wallpaperList;
            try {
                // The JSON is parsed twice, once for the list and once for the count; any parse
                // exception falls through to showEmptyState and returns.
                wallpaperList = this.gson.fromJson(json, WallpaperDataBean.class).getWallpaperList();
                this.totalPages = AppEnvironment.divideRoundUp(this.gson.fromJson(json, WallpaperDataBean.class).getCount(), 30);
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.d("WallpaperAllFragment", "gson.fromJson exception=" + e);
                }
                showEmptyState();
                return;
            }
            if (wallpaperList == null || wallpaperList.isEmpty()) {
                showEmptyState();
                return;
            }
            this.wallpapers.addAll(wallpaperList);
            // The cached data stands for page 1, so the next load-more asks for page 2.
            this.page = 2;
            this.adapter.addWallpapers(this.wallpapers);
            // Rows are announced from position 1 to the end; true keeps the pull state, since the
            // refresh requested next in initData has not finished.
            notifyInserted(1, true);
        }
    }

    private void loadWallpapers() {
        if (AppEnvironment.isNetworkConnected(getActivity())) {
            // Requests the page numbered by page with 30 items and the other filters null; the
            // result arrives in dataCallback.
            this.netControl.getWallpapers(this.page, 30, null, null, null, this.dataCallback);
        } else {
            ToastUtils.showToastRes(StringRes.noNetwork);
            // Offline, the toast is shown and the spinner ended; page is left unchanged, so a
            // later attempt asks for the same page.
            this.loadMoreRecyclerView.setPullLoadMoreCompleted();
        }
    }

    /**
     * Shows the offline panel only when there is no network and the carousel has not yet delivered
     * data; when online it does nothing and leaves the empty grid to the network load.
     */
    private void showEmptyState() {
        if (!AppEnvironment.isNetworkConnected(getActivity())) {
            if (!this.dataLoaded) {
                if (DebugConfig.debugEnabled) {
                    Log.d("WallpaperAllFragment", "no network, no data");
                }
                this.refreshView.setTextInfo(getResources().getText(StringRes.noNetwork));
                this.refreshView.setVisibility(View.VISIBLE);
                this.loadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        }
    }

    private void initHeightOptions() {
        // The five dimensions are added in the order 3, 5, 4, 2, 1; randomHeight draws from them
        // uniformly, so the order only decides which index gives which height.
        int dimensionPixelSize = getResources().getDimensionPixelSize(DimenRes.itemHeight3);
        int dimensionPixelSize2 = getResources().getDimensionPixelSize(DimenRes.itemHeight5);
        int dimensionPixelSize3 = getResources().getDimensionPixelSize(DimenRes.itemHeight4);
        int dimensionPixelSize4 = getResources().getDimensionPixelSize(DimenRes.itemHeight2);
        int dimensionPixelSize5 = getResources().getDimensionPixelSize(DimenRes.itemHeight1);
        this.heightOptions.add(Integer.valueOf(dimensionPixelSize));
        this.heightOptions.add(Integer.valueOf(dimensionPixelSize2));
        this.heightOptions.add(Integer.valueOf(dimensionPixelSize3));
        this.heightOptions.add(Integer.valueOf(dimensionPixelSize4));
        this.heightOptions.add(Integer.valueOf(dimensionPixelSize5));
    }

    private void initItemHeights() {
        // Runs only when nothing was restored. A restored list keeps its heights and heightOptions
        // stays empty, and randomHeight, whose only caller is the loop here, is then never
        // reached.
        if (this.itemHeights == null || this.itemHeights.isEmpty()) {
            initHeightOptions();
            // Thirty entries, matching the page size of 30 used for every request.
            for (int i = 0; i < 30; i++) {
                this.itemHeights.add(Integer.valueOf(randomHeight()));
            }
        }
    }

    @Override
    protected void initViews(final View view) {
        this.loadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(IdRes.pullLoadMoreRecyclerView);
        int spanCount = ResourceIntegers.getWallpaperColumnCount();
        // The column count comes from a resource integer.
        StaggeredGridLayoutManager wrapContentStaggeredGridLayoutManager = new WrapContentStaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the layout manager from moving items between spans to fill gaps,
        // so items keep their column as pages are appended.
        wrapContentStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        this.loadMoreRecyclerView.getRecyclerView().setLayoutManager(wrapContentStaggeredGridLayoutManager);
        this.loadMoreRecyclerView.setItemAnimator(new ThemeItemAnimator());
        this.refreshView = (RefreshView) view.findViewById(IdRes.refreshView);
        // Inflated without a parent; it appears only once onTopicDataChanged sets it as the
        // adapter header.
        this.topicCarousel = (TopicCarouselView) this.inflateLayout(LayoutRes.topicCarouselView, null);
        this.topicCarousel.setFragment(this);
        view.findViewById(IdRes.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged before the network check, so offline taps are counted too.
                AnalyticsReporter.instance.logSearchClick("wallpaper");
                if (!AppEnvironment.isNetworkConnected(WallpaperAllFragment.this.getActivity())) {
                    ToastUtils.showToastRes(StringRes.noNetwork);
                } else {
                    Intent intent = new Intent(WallpaperAllFragment.this.getActivity(), SearchActivity.class);
                    intent.putExtra("resType", "wallpaper");
                    // comeFrom is copied from the host activity's intent only when it is
                    // non-empty.
                    String comeFrom = WallpaperAllFragment.this.getActivity().getIntent().getStringExtra("comeFrom");
                    if (!TextUtils.isEmpty(comeFrom)) {
                        intent.putExtra("comeFrom", comeFrom);
                    }
                    // Started through the activity rather than the fragment, so the result for
                    // request code 1012 is delivered to the activity's onActivityResult.
                    WallpaperAllFragment.this.getActivity().startActivityForResult(intent, 1012);
                }
            }
        });
    }

    private void resetView() {
        // refreshTopics(1) makes the carousel reload; its answer through onTopicDataChanged
        // triggers the wallpaper request, so this method itself starts no wallpaper load.
        this.topicCarousel.refreshTopics(1);
        this.refreshView.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        this.refreshView.setButtonListener(this.retryClickListener);
        // The receiver registered here is removed in onDestroy through LocalBroadcastManager.
        registerThemeReceiver(this.wallpaperReceiver, 0);
    }

    /**
     * Notifies rows from start to the current item count. False also ends the pull or load-more state.
     */
    private void notifyInserted(int start, boolean keepPullState) {
        if (!keepPullState) {
            this.loadMoreRecyclerView.setPullLoadMoreCompleted();
        }
        // Example: with 31 items after an append that started at 21, the 10 rows at positions 21
        // to 30 are announced; if nothing was added, start equals the count and the range is
        // empty.
        this.adapter.notifyItemRangeInserted(start, this.adapter.getItemCount() - start);
    }

    private void stopAdTracking() {
        // Logs a wallpaper-show analytics event; called whenever the fragment becomes visible.
        AnalyticsReporter.instance.logWallpaperShow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports only when the fragment is being shown, not when it is hidden.
        if (!hidden) {
            stopAdTracking();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // Restores the heights saved in onSaveInstanceState so the grid keeps its layout after
            // recreation.
            this.itemHeights = bundle.getIntegerArrayList(this.itemHeightListKey);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The paused state goes to the adapter and the carousel stops auto-scrolling; onResume
        // reverses both.
        this.adapter.setPaused(true);
        if (this.topicCarousel != null) {
            this.topicCarousel.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.adapter.setPaused(false);
        if (this.topicCarousel != null) {
            this.topicCarousel.startAutoScroll();
        }
        // isVisible is false while the fragment is hidden; in that case onHiddenChanged does the
        // reporting when it is shown.
        if (isVisible()) {
            stopAdTracking();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the EventBus subscriber and the wallpaper receiver, then releases image
        // loading and the carousel, cancels the net control's request and clears loadedIds.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.wallpaperReceiver);
        if (this.gson != null) {
            this.gson = null;
        }
        if (this.glideManager != null) {
            this.glideManager.release();
        }
        if (this.topicCarousel != null) {
            this.topicCarousel.release();
        }
        if (this.netControl != null) {
            this.netControl.cancelRequest(2);
        }
        if (this.loadedIds != null) {
            this.loadedIds.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // itemHeights is written before super so it is part of the saved state that onCreate reads
        // back.
        bundle.putIntegerArrayList(this.itemHeightListKey, this.itemHeights);
        super.onSaveInstanceState(bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(AllScrollEvent event) {
        // Runs on the main thread per the subscription, so the RecyclerView can be scrolled
        // directly.
        this.loadMoreRecyclerView.getRecyclerView().scrollToPosition(event.getPosition());
    }

    @Override
    public void onTopicDataChanged(ArrayList list, boolean isCached) {
        // Marks data as loaded so showEmptyState stops showing the offline panel, hides that panel
        // and installs the carousel as the adapter header.
        this.dataLoaded = true;
        this.refreshView.setVisibility(View.GONE);
        this.adapter.setHeaderView(this.topicCarousel);
        this.adapter.notifyDataSetChanged();
        // Cached topic data starts no wallpaper request; only fresh data does, which is how a
        // refresh reaches loadWallpapers.
        if (!isCached) {
            loadWallpapers();
        }
    }

    private HttpCallBack dataCallback = new HttpCallBack() {
        @Override
        public void fail(int errorCode, String msg) {
            // Ignored once the activity is gone or finishing. Otherwise the spinner is ended in
            // every case and a toast appears only when offline; page is unchanged, so a retry asks
            // for the same page.
            if (WallpaperAllFragment.this.getActivity() != null && !WallpaperAllFragment.this.getActivity().isFinishing()) {
                if (!AppEnvironment.isNetworkConnected(WallpaperAllFragment.this.getActivity())) {
                    ToastUtils.showToastRes(StringRes.noNetwork);
                }
                getLoadMoreRecyclerView(WallpaperAllFragment.this).setPullLoadMoreCompleted();
            }
        }

        @Override
        public void success(Object response, int taskId) {
            int insertStart = -1;
            if (WallpaperAllFragment.this.getActivity() != null && !WallpaperAllFragment.this.getActivity().isFinishing()) {
                // The response is cast to WallpaperListResponse; a null data bean skips the list
                // work but page still advances below.
                WallpaperDataBean wallpaperListBean = ((WallpaperListResponse) response).getData();
                if (wallpaperListBean != null) {
                    // A page-1 response replaces everything: it is saved to preferences for
                    // loadCachedData, then the three lists are cleared and the adapter redrawn
                    // before the new items are added.
                    if (getPage(WallpaperAllFragment.this) == 1) {
                        if (getGson(WallpaperAllFragment.this) == null) {
                            setGson(WallpaperAllFragment.this, new Gson());
                        }
                        try {
                            // A failure to save is only logged; the page is still displayed.
                            getPreferences(WallpaperAllFragment.this).edit().putString("wp_json_all_data", getGson(WallpaperAllFragment.this).toJson(wallpaperListBean)).apply();
                        } catch (Exception e) {
                            if (DebugConfig.debugEnabled) {
                                Log.e("WallpaperAllFragment", "save json error=" + e);
                            }
                        }
                        getWallpapers(WallpaperAllFragment.this).clear();
                        getLoadedIds(WallpaperAllFragment.this).clear();
                        getAdapter(WallpaperAllFragment.this).clearWallpapers();
                        getAdapter(WallpaperAllFragment.this).notifyDataSetChanged();
                    }
                    if (wallpaperListBean.getWallpaperList() != null && wallpaperListBean.getWallpaperList().size() > 0) {
                        // The item count before appending becomes insertStart, so only the newly
                        // added rows are announced.
                        int itemCount = getAdapter(WallpaperAllFragment.this).getItemCount();
                        List newWallpapers = new ArrayList();
                        String id = "";
                        // Each id is turned into a string and checked against loadedIds. Example:
                        // if page 2 repeats id 57 already shown on page 1, that item is dropped
                        // and only the others are appended.
                        for (ResourceListBean resourceListBean : wallpaperListBean.getWallpaperList()) {
                            if (resourceListBean != null) {
                                id = "" + resourceListBean.getId();
                            }
                            if (!getLoadedIds(WallpaperAllFragment.this).contains(id)) {
                                getLoadedIds(WallpaperAllFragment.this).add(id);
                                newWallpapers.add(resourceListBean);
                            }
                        }
                        getWallpapers(WallpaperAllFragment.this).addAll(newWallpapers);
                        getAdapter(WallpaperAllFragment.this).addWallpapers(newWallpapers);
                        insertStart = itemCount;
                    }
                    // Recomputed from every non-null response, so a change in the server's count
                    // moves the point where loadNextPage stops.
                    setTotalPages(WallpaperAllFragment.this, AppEnvironment.divideRoundUp(wallpaperListBean.getCount(), 30));
                }
                // The page advances after every success, including one whose data is null. With
                // nothing added, insertStart is the current item count, so no rows are announced.
                setPage(WallpaperAllFragment.this, getPage(WallpaperAllFragment.this) + 1);
                if (insertStart < 0) {
                    insertStart = getAdapter(WallpaperAllFragment.this).getItemCount();
                }
                // false ends the pull or load-more spinner along with the insert notification.
                insertItems(WallpaperAllFragment.this, insertStart, false);
                getRefreshView(WallpaperAllFragment.this).setVisibility(View.GONE);
            }
        }
    };

    public void loadNextPage() {
        // Example: with totalPages 4, after page 4 succeeds page becomes 5, and the next load-more
        // only shows the no-more-data toast.
        if (this.page <= this.totalPages) {
            loadWallpapers();
        } else {
            ToastUtils.showToastRes(StringRes.noMoreData);
            this.loadMoreRecyclerView.setPullLoadMoreCompleted();
        }
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Online, shows the refreshing spinner, restarts at page 1, reloads the carousel and
            // hides the panel; offline only the toast appears and the panel stays.
            if (AppEnvironment.isNetworkConnected(WallpaperAllFragment.this.getActivity())) {
                getLoadMoreRecyclerView(WallpaperAllFragment.this).setRefreshing(true);
                setPage(WallpaperAllFragment.this, 1);
                reload(WallpaperAllFragment.this);
                getRefreshView(WallpaperAllFragment.this).setVisibility(View.GONE);
                return;
            }
            ToastUtils.showToastRes(StringRes.noNetwork);
        }
    };

    private final BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.transsion.theme.broadcast_wallpaper".equals(intent.getAction())) {
                // isDownload defaults to true and downloadId to -1, so a broadcast carrying
                // neither is ignored; a non-download broadcast, or one with a non-negative
                // download id, redraws every item.
                boolean isDownload = intent.getBooleanExtra("isDownload", true);
                int downloadId = intent.getIntExtra("downloadId", -1);
                if (!isDownload || downloadId >= 0) {
                    getAdapter(WallpaperAllFragment.this).notifyDataSetChanged();
                }
            }
        }
    };
}
