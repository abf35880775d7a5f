/*
 * Pages through the themes of a category or label in a pull-to-refresh grid. onRefresh and
 * onLoadMore go through requestThemes, which asks ThemesListPresenter for a page of 30, and the
 * answer comes back through onThemesLoaded or onLoadFailed. currentPage, maxPage and the loading
 * flag tie these together: one request at a time, the page after the last loaded one next, and
 * none past the server's page count. RefreshView covers an empty grid on error, and a local theme
 * broadcast redraws the rows.
 */
package com.transsion.theme.theme.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.transsion.theme.common.customview.RefreshView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;

import app.analytics.AnalyticsReporter;
import app.apps.ThemeInfo;
import app.apps.ThemeListAdapter;
import app.recycler2.BaseThemeActivity;
import app.recycler2.ToastUtils;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.server.ThemeDataParser;
import app.theme.online.ThemesListPresenter;
import app.thread.ResourceIntegers;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;
import callback.RankDataListener;
import image.ImageLoader;

/**
 * The themes of one category (extras sortType, the category name, and tyId, its id) or of one
 * label (extra sortLabel), 30 a page. The first page is cached under the name plus "detail" and
 * shown before the network answers.
 */
public class ThemeListActivity extends BaseThemeActivity
        implements RankDataListener, PullLoadMoreRecyclerView.PullLoadMoreListener {

    /**
     * The adapter's source for clicks from this list.
     */
    public static String themeListTag = "ThemeListActivity";
    private PullLoadMoreRecyclerView recyclerView;
    private RefreshView refreshView;
    private ThemeListAdapter adapter;
    private ImageLoader imageLoader;
    private ThemesListPresenter presenter;
    /**
     * The listed themes in order, and the resource ids already among them; the ids stop a theme
     * that shifts from one page to the next from showing twice.
     */
    private ArrayList themes = new ArrayList();
    private ArrayList loadedIds = new ArrayList();
    private String sortType;
    private String sortLabel;
    private int sortTypeId;
    /**
     * The page the next request asks for; only a successful answer moves it on.
     */
    private int currentPage = 1;
    /**
     * The server's page count, from the cache or the latest reply; 0 until one of them sets it.
     */
    private int maxPage;
    /**
     * True from a request until its answer, so a refresh and a load-more never overlap; a request
     * made meanwhile is dropped, not queued.
     */
    private boolean loading;

    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityThemeList);
        bindIconAndText(DrawableIds.backIcon, 0);
        iconView.setOnClickListener(backClickListener);
        Intent intent = getIntent();
        sortType = intent.getStringExtra("sortType");
        sortLabel = intent.getStringExtra("sortLabel");
        sortTypeId = intent.getIntExtra("tyId", 0);
        titleView.setText(ThemeUtilities.capitalize(sortType != null ? sortType : sortLabel));

        presenter = new ThemesListPresenter(this, this, themeListTag, 4);
        imageLoader = new ImageLoader(Glide.with(this));
        adapter = new ThemeListAdapter(this, imageLoader);
        adapter.setSource(themeListTag);
        adapter.setExtraName(sortType);
        recyclerView = (PullLoadMoreRecyclerView) findViewById(IdRes.recyclerView);
        recyclerView.setGridLayout(ResourceIntegers.getThemeListColumnCount());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPullLoadMoreListener(this);
        refreshView = (RefreshView) findViewById(IdRes.refreshView);
        refreshView.setButtonListener(v -> {
            // Online, the button hides the error and starts a pull refresh; offline, the error
            // stays and only a toast answers.
            if (AppEnvironment.isNetworkConnected(this)) {
                refreshView.setVisibility(View.GONE);
                recyclerView.refresh();
            } else {
                ToastUtils.showToastDuration(StringRes.networkUnavailable);
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver,
                new IntentFilter("com.transsion.theme.broadcast_theme"));

        // The presenter caches page 1 under the category name, else the label, plus "detail".
        String cached = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString((!TextUtils.isEmpty(sortType) ? sortType : sortLabel) + "detail", "");
        // currentPage is still 1 here, so addThemes takes the cached items as page 1, and maxPage
        // comes from the cache's page count. With no cache and no network the no-network text
        // shows at once; the refresh below runs in every case.
        if (!TextUtils.isEmpty(cached)) {
            ThemeDataParser parser = new ThemeDataParser();
            addThemes(parser.parseNormalThemes(cached));
            maxPage = parser.getPageCount();
        } else if (!AppEnvironment.isNetworkConnected(this)) {
            showError(-3);
        }
        recyclerView.refresh();
    }

    private void requestThemes(int page) {
        if (loading) {
            return;
        }
        loading = true;
        // Stored before the request so addThemes, run on the answer, knows whether this was page
        // 1.
        currentPage = page;
        presenter.loadThemes(themeListTag, page, 30, "", sortLabel, sortType, sortTypeId);
    }

    /**
     * Page 1 replaces the list; later pages drop the ids already listed.
     */
    private void addThemes(ArrayList list) {
        // Example: with ids 1 to 30 listed from page 1, a page 2 holding ids 29 to 58 adds only 31
        // to 58, 28 themes.
        if (currentPage == 1) {
            themes.clear();
            loadedIds.clear();
        }
        // The raw list is read as ThemeInfo items; each entry must be one.
        for (ThemeInfo item : (ArrayList<ThemeInfo>) list) {
            if (!loadedIds.contains(item.getResourceId())) {
                loadedIds.add(item.getResourceId());
                themes.add(item);
            }
        }
        adapter.setItems(themes);
        adapter.notifyDataSetChanged();
    }

    private void showError(int errorCode) {
        refreshView.setVisibility(View.VISIBLE);
        refreshView.setTextInfo(errorCode);
    }

    @Override
    public void onThemesLoaded(ArrayList list, int pageCount) {
        loading = false;
        recyclerView.setPullLoadMoreCompleted();
        // Taken from each reply, so a changed page count applies from then on.
        maxPage = pageCount;
        addThemes(list);
        refreshView.setVisibility(View.GONE);
        // Moves past the page just added: after page 1, the next load-more asks for page 2.
        currentPage++;
    }

    @Override
    public void onLoadFailed(int errorCode) {
        loading = false;
        recyclerView.setPullLoadMoreCompleted();
        // A failure with themes listed leaves them in place; the error view covers only an empty
        // grid.
        if (themes.isEmpty()) {
            showError(errorCode);
        }
    }

    @Override
    public void onPurchaseChecked(boolean loaded) {
    }

    @Override
    public void onRefresh() {
        if (AppEnvironment.isNetworkConnected(this)) {
            requestThemes(1);
        } else {
            // No request goes out, so the pull indicator is stopped here.
            recyclerView.setPullLoadMoreCompleted();
            ToastUtils.showToastDuration(StringRes.networkUnavailable);
        }
    }

    @Override
    public void onLoadMore() {
        if (!AppEnvironment.isNetworkConnected(this)) {
            ToastUtils.showToastDuration(StringRes.networkUnavailable);
            recyclerView.setPullLoadMoreCompleted();
        } else if (currentPage <= maxPage) {
            requestThemes(currentPage);
        } else {
            recyclerView.setPullLoadMoreCompleted();
            ToastUtils.showToastDuration(StringRes.noMoreData);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsReporter.instance.logThemeOptionsCategoryDetailShow(sortType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancelRequests();
        presenter.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
        imageLoader.release();
    }
}
