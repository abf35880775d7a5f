/*
 * Builds a theme feed of topic rows under a carousel header. The carousel fetches the topic list
 * and onTopicDataChanged stores it. requestNextPage then asks the presenter for one topic's items.
 * Each onDataLoaded appends a title row and that topic's items to dataList, and from there it
 * issues the next request until the page of three topics is filled. loadedCount, pageOffset and
 * totalCount form the cursor shared by refresh, load-more and the callbacks. A load-more topic
 * list is instead built from per-topic JSON read from default SharedPreferences.
 */
package app.theme.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.transsion.theme.common.TopicCarouselView;
import com.transsion.theme.common.customview.RefreshView;
import com.transsion.theme.search.view.SearchActivity;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import app.analytics.AnalyticsReporter;
import app.apps.AppSettings;
import app.apps.ThemeMixedAdapter;
import app.recycler2.BaseThemeFragment;
import app.recycler2.GridSpacingDecoration;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.server.ThemeDataParser;
import app.state.ReaderSettings;
import app.theme.list.ThemeItemAnimator;
import app.thread.ResourceIntegers;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callback.ThemeDataListener;
import image.ImageLoader;
import presenter.TopicDetailPresenter;
import presenter.TopicDetailPresenterImpl;

import java.util.ArrayList;

/**
 * Topic feed under a carousel header. Topics come from onTopicDataChanged; each topic's items arrive
 * one at a time through onDataLoaded, and a page holds three topics. Example with 7 topics: the first
 * load fills topics 0 to 2, then each load-more adds 3 to 5, and then 6.
 */
public class ThemeAllFragment extends BaseThemeFragment implements TopicCarouselView.DataListener, ThemeDataListener {
    private PullLoadMoreRecyclerView recyclerView;
    private ThemeMixedAdapter adapter;

    private RefreshView emptyView;
    private TopicCarouselView carouselView;
    /**
     * Topic list from the last non-empty onTopicDataChanged, holding ReaderSettings entries. It is
     * indexed by loadedCount, so it must be set before any onDataLoaded or requestNextPage runs.
     */
    private ArrayList itemList;
    /**
     * Passed to the adapter's constructor. This class appends title and item rows here and then
     * calls the adapter's notify methods itself.
     */
    private ArrayList dataList = new ArrayList();

    private ThemeDataParser listParser = new ThemeDataParser();
    /**
     * Number of topics already appended, and the index of the next topic to request. A value of 0
     * makes the next onDataLoaded or bindPageItems clear dataList first.
     */
    private int loadedCount = 0;
    /**
     * Size of itemList. requestNextPage stops once loadedCount reaches it.
     */
    private int totalCount = 0;
    /**
     * Grid column count from ResourceIntegers, shared by the layout manager, the spacing
     * decoration and the adapter.
     */
    private int spanCount;
    private int densityLevel;
    /**
     * Value of loadedCount when the current page began. onDataLoaded stops chaining once
     * loadedCount - pageOffset reaches 3.
     */
    private int pageOffset = 0;

    private TopicDetailPresenter loader;
    private ImageLoader imageRequestManager;
    private SharedPreferences preferences;

    /**
     * Redraws every row when the theme-change broadcast arrives. It is registered in initData
     * through registerThemeReceiver and unregistered in onDestroy.
     */
    private final BroadcastReceiver themeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.transsion.theme.broadcast_theme".equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        if (dataList != null) {
            dataList.clear();
        }
        if (loader != null) {
            loader.cancelTopicDetailRequest();
            loader.release();
        }
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(themeChangeReceiver);
        if (imageRequestManager != null) {
            imageRequestManager.release();
        }
        if (carouselView != null) {
            carouselView.release();
        }
    }

    /**
     * Auto-scroll stopped here is restarted in onResume().
     */
    @Override
    public void onPause() {
        super.onPause();
        if (carouselView != null) {
            carouselView.stopAutoScroll();
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.theme_fragment_all;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (carouselView != null) {
            carouselView.startAutoScroll();
        }
    }

    @Override
    protected void initViews(View view) {
        recyclerView = view.findViewById(IdRes.rlv_all);
        recyclerView.setItemAnimator(new ThemeItemAnimator());
        int spacing = getResources().getDimensionPixelSize(DimenRes.theme_grid_recycler_spacing);
        int textPadding = getResources().getDimensionPixelSize(DimenRes.theme_all_text_padding);
        // spanCount must be read before the decoration and GridLayoutManager are built, and before
        // initData passes it to the adapter.
        spanCount = ResourceIntegers.getAllThemesColumnCount();
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, textPadding, spanCount));

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Title and header rows (view types 2 to 5) take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with spanCount 3, a title row of view type 3 returns 3 and fills the
                // row, while an ordinary item returns 1, so three items share a row. adapter is
                // assigned in initData before setAdapter, so it exists when layout queries this.
                return adapter.getItemViewType(position) == 2 || adapter.getItemViewType(position) == 3 || adapter.getItemViewType(position) == 4 || adapter.getItemViewType(position) == 5 ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
        emptyView = view.findViewById(IdRes.error_view);

        // Created here because initData attaches its data listener. The view is inserted as the
        // adapter header on every onTopicDataChanged.
        carouselView = (TopicCarouselView) inflateLayout(LayoutRes.theme_carousel_layout, null);
        carouselView.setFragment(this);

        // The click is always logged. SearchActivity opens with resType "theme" only when the
        // network is connected; otherwise a toast is shown.
        view.findViewById(IdRes.btn_searchview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.instance.logSearchClick("theme");
                if (!AppEnvironment.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastDuration(StringRes.no_network);
                } else {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("resType", "theme");
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        densityLevel = AppEnvironment.getDensityLevel(getActivity());
        loader = new TopicDetailPresenterImpl(this, getActivity(), "themeAll");
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        imageRequestManager = new ImageLoader(Glide.with(this));
        adapter = new ThemeMixedAdapter(getActivity(), imageRequestManager, dataList, spanCount);
        carouselView.setDataListener(this);
        registerThemeReceiver(themeChangeReceiver, 1);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                if (DebugConfig.debugEnabled) {
                    Log.d("ThemeAllFragment", "onRefresh: isNetworkConnected = " + AppEnvironment.isNetworkConnected(getActivity()));
                }
                if (AppEnvironment.isNetworkConnected(getActivity())) {
                    // Resetting to 0 makes the next onDataLoaded or bindPageItems clear the old
                    // rows before appending.
                    ThemeAllFragment.this.loadedCount = 0;
                    ThemeAllFragment.this.reloadData();
                    return;
                }
                // Offline refresh: existing rows are kept, and the error view with code -3 appears
                // only when the adapter has nothing to show.
                if (adapter.getItemCount() == 0) {
                    ThemeAllFragment.this.showEmptyView(true, -3);
                }
                ToastUtils.showToastDuration(StringRes.no_network);
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onLoadMore() {
                if (AppEnvironment.isNetworkConnected(getActivity())) {
                    if (loadedCount < totalCount) {
                        // Starts a new page at the next unloaded topic, so onDataLoaded stops
                        // three topics later.
                        ThemeAllFragment.this.pageOffset = loadedCount;
                        ThemeAllFragment.this.requestNextPage();
                        return;
                    }
                    // Reached when every topic is already loaded, i.e. loadedCount equals
                    // totalCount.
                    ToastUtils.showToastDuration(StringRes.no_more_data);
                } else {
                    ToastUtils.showToastDuration(StringRes.no_network);
                }
                recyclerView.setPullLoadMoreCompleted();
            }
        });
        // refresh() is the same call the retry button makes, and it runs only after the adapter and
        // listener are set.
        recyclerView.refresh();
    }

    @Override
    protected void initListeners() {
        emptyView.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppEnvironment.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastDuration(StringRes.no_network);
                } else {
                    recyclerView.refresh();
                    ThemeAllFragment.this.showEmptyView(false, 0);
                }
            }
        });
    }

    @Override
    public void onDataLoadError(String resType, int resolution, int id, int errorCode) {
        // A failed topic detail ends the chain, because the next topic is not requested.
        // loadedCount stays on the failed topic, so a later onLoadMore sets pageOffset to it and
        // requests that same topic again.
        Log.d("ThemeAllFragment", "onDataLoadedError: name = " + resType + ", resolution = " + resolution + ", id = " + id + ", errorCode = " + errorCode);
        recyclerView.setPullLoadMoreCompleted();
    }

    @Override
    public void onLoadError(int errorCode) {
        Log.d("ThemeAllFragment", "onLoadedError: error = " + errorCode);
        // The error view only replaces an empty list, and only while isAdded() holds; otherwise
        // existing rows stay.
        if (dataList.isEmpty() && isAdded()) {
            showEmptyView(true, errorCode);
        }
        recyclerView.setPullLoadMoreCompleted();
    }

    @Override
    public void onTopicDataChanged(ArrayList result, boolean isLoadMore) {
        // The carousel is set as header on every topic update, before the branches, so it stays
        // visible even when the result is empty.
        adapter.setHeaderView(carouselView);
        adapter.notifyDataSetChanged();

        if (result != null && !result.isEmpty()) {
            itemList = result;
            totalCount = result.size();
            if (!isLoadMore) {
                // Fresh topic list: the detail chain starts at loadedCount, which a pull refresh
                // has just reset to 0.
                pageOffset = loadedCount;
                requestNextPage();
            } else {
                // Load-more topic list: rows come from cached JSON, not from new detail requests.
                bindPageItems(itemList);
            }
        } else {
            // Null or empty result: a fresh load clears all rows, while a load-more keeps them.
            if (!isLoadMore) {
                dataList.clear();
                adapter.notifyDataSetChanged();
            }
            recyclerView.setPullLoadMoreCompleted();
            if (!AppEnvironment.isNetworkConnected(getContext())) {
                ToastUtils.showToastDuration(StringRes.no_network);
            }
        }
    }

    @Override
    public void onDataLoaded(ArrayList items, String resType, int category) {
        // Clearing happens before itemCount is read, so after a refresh the insert range starts
        // from the emptied list.
        if (loadedCount == 0) {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
        int itemCount = adapter.getItemCount();
        // The result is taken to belong to the topic at loadedCount, the index requestNextPage
        // asked for. This holds while responses arrive in request order.
        ReaderSettings topic = (ReaderSettings) itemList.get(loadedCount);
        AppSettings title = new AppSettings();
        // View type 5 marks a two-column topic and 3 any other. Both take a full grid row in the
        // span lookup.
        if (topic.isTwoColumnStyle()) {
            title.setViewType(5);
        } else {
            title.setViewType(3);
        }
        title.setTitle(topic.getTopicName());
        title.setCoverUrl(topic.getCoverImgPath());
        title.setTopicId(topic.getTopicId());
        title.setTwoColumnStyle(topic.isTwoColumnStyle());
        dataList.add(title);

        dataList.addAll(items);
        // Example: with 10 rows before, a title and 6 items are added, so notifyItemsAdded reports
        // rows 10 to 16 as inserted.
        notifyItemsAdded(itemCount);
        loadedCount += 1;
        // Load at most three topics per page
        if (loadedCount - pageOffset < 3) {
            requestNextPage();
        } else {
            recyclerView.setPullLoadMoreCompleted();
        }
    }

    /**
     * Takes at most the first three topics and reads each one's cached JSON, stored under the
     * topic name. A topic with no cached entry adds no rows but is still counted. Example: with 5
     * topics and cache only for topics 0 and 2, rows come from those two and loadedCount becomes
     * 3.
     */
    private void bindPageItems(ArrayList pageData) {
        int maxItems = 3;
        int pageSize = pageData.size();
        if (pageSize <= 3) {
            maxItems = pageSize;
        }

        if (loadedCount == 0) {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }

        // loadedCount is assigned, not incremented, so it becomes the number of topics taken from
        // the start of pageData.
        loadedCount = maxItems;
        for (int i = 0; i < maxItems; i++) {
            ReaderSettings topic = (ReaderSettings) pageData.get(i);
            String cachedData = preferences.getString(topic.getTopicName(), "");
            if (!TextUtils.isEmpty(cachedData)) {
                AppSettings title = new AppSettings();
                if (topic.isTwoColumnStyle()) {
                    title.setViewType(5);
                } else {
                    title.setViewType(3);
                }
                title.setTitle(topic.getTopicName());
                dataList.add(title);
                dataList.addAll(listParser.parseThemeAllTopics(cachedData));
            }
        }

        // Passes 0, so every row, including any kept from before, is reported as inserted.
        notifyItemsAdded(0);
    }

    private void reloadData() {
        // Rows are not cleared here. Because loadedCount is 0, the first result that arrives
        // clears dataList before appending.
        carouselView.refreshTopics(0);
        showEmptyView(false, 0);
    }

    private void requestNextPage() {
        // Past the last topic nothing is requested and the pull state is closed, which ends the
        // chain.
        if (loadedCount < totalCount) {
            // The density level from initData is sent as the resolution.
            ReaderSettings topic = (ReaderSettings) itemList.get(loadedCount);
            loader.loadTopicDetail(topic.getTopicName(), densityLevel, topic.getTopicId());
        } else {
            recyclerView.setPullLoadMoreCompleted();
        }
    }

    private void notifyItemsAdded(int startPosition) {
        // The error view is hidden first, so rows added after an error become visible. The
        // inserted range runs from startPosition to the current end.
        showEmptyView(false, 0);
        adapter.notifyItemRangeInserted(startPosition, adapter.getItemCount() - startPosition);
    }

    /**
     * messageRes is passed to setTextInfo as a code: -3 on the offline paths, or the errorCode
     * given to onLoadError.
     */
    private void showEmptyView(boolean visible, int messageRes) {
        if (emptyView != null) {
            if (visible) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setTextInfo(messageRes);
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
}
