/*
 * Shows a paged, pull-to-refresh list of DIY themes fetched through ThemePresenter, first seeded
 * from a theme string kept in preferences. Pull-to-refresh and scrolling to the last row both lead
 * to loadPage. loadPage detaches both listeners until onLoadSuccess or onLoadError re-attaches
 * them, so only one request is in flight. currentPage and totalPages are shared between the scroll
 * listener and the load callbacks and decide whether another page exists. themes accumulates pages
 * and is cleared when page 1 comes back. A local download-finished broadcast redraws the list, and
 * the floating button opens DiyThemeActivity.
 */
package com.transsion.theme.diy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.recycler2.BaseThemeActivity;
import app.recycler2.PreferenceUtils;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.server.ThemeDataParser;
import app.theme.grid.ThemeGridAdapter;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.transsion.theme.common.customview.FloatingOvalButton;
import com.transsion.theme.common.customview.RefreshView;
import com.transsion.theme.easydiy.view.DiyThemeActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callback.LoadCallback;

import java.util.ArrayList;

import presenter.ThemePresenter;

import image.ImageLoader;

import widget.FooterView;

public class DiyOnlineThemesActivity extends BaseThemeActivity implements LoadCallback, View.OnClickListener {

    private static final String TAG = "DiyOnlineThemesActivity";
    private PullToRefreshListView listView;
    private RefreshView refreshView;
    private ImageLoader imageLoader;
    private ThemePresenter presenter;
    private ThemeGridAdapter adapter;
    private boolean hasLocalThemes;
    private int currentPage;
    private int totalPages;
    private boolean footerAdded;
    private FooterView footerView;
    /**
     * Holds every loaded page in order, and the adapter receives this whole list after each
     * successful load.
     */
    private ArrayList themes = new ArrayList();

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only redraws the current items; nothing is fetched again.
            if ("com.transsion.theme.DIY_THEME_DOWNLOAD_FINISH".equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private final PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase pullToRefreshBase) {
            // Pull-to-refresh restarts at page 1, which makes onLoadSuccess drop the accumulated
            // themes.
            currentPage = 1;
            loadPage();
        }
    };

    // Loads the next page once the list is scrolled to its last item
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // A load starts only once scrolling has stopped with the
            // last row visible. currentPage is one past the last loaded page. After page 3 of 3 it
            // is 4, and no request is made.
            if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                // Defaults to the no-network message, and switches to the no-more-data message
                // only when the last page has been passed while online.
                int emptyStatus = StringRes.networkUnavailable;
                if (currentPage <= totalPages) {
                    if (AppEnvironment.isNetworkConnected(DiyOnlineThemesActivity.this)) {
                        loadPage();
                        // The footer goes on after the request starts. onLoadSuccess or
                        // onLoadError takes it off and clears footerAdded, so it is removed at
                        // most once per add.
                        listView.getRefreshableView().addFooterView(footerView, null, false);
                        footerAdded = true;
                        return;
                    }
                    ToastUtils.showToastDuration(emptyStatus);
                    return;
                }
                if (AppEnvironment.isNetworkConnected(DiyOnlineThemesActivity.this)) {
                    emptyStatus = StringRes.noMoreData;
                }
                ToastUtils.showToastDuration(emptyStatus);
            }
        }
    };

    /**
     * hasLocalThemes, set here and on each successful load, decides whether later errors replace
     * the list with the refresh view or only show a toast.
     */
    private void loadCachedThemes() {
        String cachedThemes = (String) PreferenceUtils.getPreference(this, "xConfig", "online_diy_theme", "");
        // A missing or empty cache returns early and leaves hasLocalThemes at its default false.
        if (TextUtils.isEmpty(cachedThemes)) {
            return;
        }
        ThemeDataParser parser = new ThemeDataParser();
        ArrayList parsed = parser.parseDiyResources(cachedThemes);
        if (parsed.isEmpty()) {
            hasLocalThemes = false;
        } else {
            hasLocalThemes = true;
            adapter.replaceItems(parsed);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the presenter, image loader and adapter. onCreate must run this before
     * loadCachedThemes, which fills the adapter.
     */
    private void initViews() {
        bindIconAndText(DrawableIds.titleIcon, StringRes.diyThemeTitle);
        iconView.setOnClickListener(backClickListener);
        listView = findViewById(IdRes.themeList);
        refreshView = findViewById(IdRes.refreshView);
        refreshView.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button brings the list back only when online. setRefreshing then goes
                // through the attached refreshListener, as a manual pull does.
                if (AppEnvironment.isNetworkConnected(DiyOnlineThemesActivity.this)) {
                    listView.setVisibility(View.VISIBLE);
                    refreshView.setVisibility(View.GONE);
                    listView.setRefreshing();
                } else {
                    ToastUtils.showToastDuration(StringRes.networkUnavailable);
                }
            }
        });

        FloatingOvalButton fab = findViewById(IdRes.floatingButton);
        adjustButtonMargin(fab);
        fab.setOnClickListener(this);
        presenter = new ThemePresenter(this, this);
        imageLoader = new ImageLoader(Glide.with(this));
        adapter = new ThemeGridAdapter(this, imageLoader);
        listView.setAdapter(adapter);
    }

    private void loadPage() {
        refreshView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Detaching the listeners here keeps another pull or scroll from starting a second request
        // until a load callback re-attaches them.
        setLoadingEnabled(false);
        presenter.loadThemes(TAG, currentPage, 30, "", "", "diytheme", 0);
    }

    private void checkNetworkAndLoad() {
        if (AppEnvironment.isNetworkConnected(this)) {
            listView.setRefreshing();
        } else {
            // With no network at start, no request is made, and showErrorState picks between the
            // refresh view and a toast.
            showErrorState(-3);
        }
    }

    private void setLoadingEnabled(boolean isEnabled) {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "isEnabled=" + isEnabled);
        }
        if (isEnabled) {
            listView.setOnScrollListener(scrollListener);
            listView.setOnRefreshListener(refreshListener);
        } else {
            listView.clearOnRefreshListener();
            listView.setOnScrollListener(null);
        }
    }

    /**
     * When nothing has been shown yet, the list is swapped for the refresh view labelled by
     * errorType. Once themes are on screen they stay, and only an offline state is reported, by
     * toast.
     */
    private void showErrorState(int errorType) {
        if (!hasLocalThemes) {
            listView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setTextInfo(errorType);
        } else if (!AppEnvironment.isNetworkConnected(this)) {
            ToastUtils.showToastDuration(StringRes.networkUnavailable);
        }
    }

    private void adjustButtonMargin(FloatingOvalButton button) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        int baseMargin = getResources().getDimensionPixelSize(DimenRes.floatingButtonMargin);
        // The margin is doubled unless a tall navigation bar is present. For example, a base of 16
        // px gives 32 px with no navigation bar and stays 16 px with a tall one.
        params.bottomMargin = !ThemeUtilities.hasNavigationBar(this).booleanValue() || !ThemeUtilities.isNavBarTall(this) ? baseMargin * 2 : baseMargin;
    }

    /**
     * currentPage is not advanced on failure, so the next scroll to the end asks for the same page
     * again.
     */
    @Override
    public void onLoadError(int errorCode) {
        listView.onRefreshComplete();
        showErrorState(errorCode);
        setLoadingEnabled(true);
        if (footerAdded) {
            listView.getRefreshableView().removeFooterView(footerView);
            footerAdded = false;
        }
    }

    @Override
    public void onLoadSuccess(ArrayList list, int pageCount) {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "list.size()" + list.size());
        }
        // Taken from every response, so the end-of-list check always uses the latest page count.
        totalPages = pageCount;
        // An empty page is shown as an error, yet loading is still re-enabled and currentPage
        // still advances below.
        if (list.size() < 1) {
            showErrorState(-5);
            listView.onRefreshComplete();
        } else {
            // A page-1 result replaces what was accumulated, so a pull-to-refresh does not
            // duplicate items. Later pages are appended.
            if (currentPage == 1 && !themes.isEmpty()) {
                themes.clear();
            }
            themes.addAll(list);
            adapter.replaceItems(themes);
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            hasLocalThemes = true;
        }
        setLoadingEnabled(true);
        if (footerAdded) {
            listView.getRefreshableView().removeFooterView(footerView);
            footerAdded = false;
        }
        // Advances after every success, empty or not. After loading page 2 it becomes 3, the next
        // page to ask for.
        currentPage++;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.floatingButton) {
            startActivity(new Intent(this, DiyThemeActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityDiyOnlineThemes);
        applyEdgeToEdge(Boolean.TRUE);
        initViews();
        loadCachedThemes();
        footerView = new FooterView(this);
        // Attached before checkNetworkAndLoad so that setRefreshing reaches refreshListener, which
        // sets currentPage from its initial 0 to 1 before loading.
        listView.setOnScrollListener(scrollListener);
        listView.setOnRefreshListener(refreshListener);
        checkNetworkAndLoad();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.transsion.theme.DIY_THEME_DOWNLOAD_FINISH");
        // Registered only after initViews has created the adapter, since onReceive calls
        // notifyDataSetChanged on it.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration and the list listeners set up in onCreate, and releases
        // the image loader and presenter.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        imageLoader.release();
        presenter.detachView();
        presenter.release();
        listView.clearOnRefreshListener();
        listView.setOnClickListener(null);
        listView.setOnScrollListener(null);
    }
}
