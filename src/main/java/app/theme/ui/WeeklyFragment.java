/*
 * Shows a paged weekly feed in a list with pull-to-refresh and load-more, five entries per page.
 * BaseThemeFragment supplies the layout, views, listeners and data hooks. initData builds the
 * network control and adapter, then starts loading through showContent. Refresh resets to page 1
 * and load-more moves to the next page; both call requestWeeklyDetails, whose single shared
 * HttpCallBack merges each page into weeklyList. The first page is also cached as JSON in
 * preferences. A local broadcast receiver redraws the list on theme, wallpaper and DIY download
 * events, and visible cards are reported to analytics.
 */
package app.theme.ui;

import app.analytics.AnalyticsReporter;
import app.list.VisibleItemsKt;
import app.recycler2.BaseThemeFragment;
import app.recycler2.PreferenceUtils;
import app.recycler2.ToastUtils;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;
import app.weekly.WeeklyInfoAdapter;
import image.ImageLoader;
import com.bumptech.glide.Glide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.transsion.theme.common.customview.FloatingOvalButton;
import com.transsion.theme.common.customview.RefreshView;
import com.transsion.theme.diy.DiyOnlineThemesActivity;
import com.transsion.theme.net.HttpCallBack;
import com.transsion.theme.net.ThemeNetControl;
import com.transsion.theme.net.ThemeNetControlImp;
import com.transsion.theme.net.WeeklyDetailsResponse;
import com.transsion.theme.net.WeeklyListBean;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class WeeklyFragment extends BaseThemeFragment implements View.OnClickListener {
    private static final String TAG = "WeeklyFragment";

    private PullLoadMoreRecyclerView recyclerView;
    private RefreshView errorView;

    private List weeklyList = new ArrayList<>();
    private WeeklyInfoAdapter adapter;

    /**
     * currentPage is the 1-based page being requested, loadedPage is the last page that loaded,
     * and totalPages is derived from the server's item count.
     */
    private int currentPage = 1;
    private int loadedPage;
    private int totalPages;

    /**
     * showError only swaps in the error panel while this is false.
     */
    private boolean isRequesting;

    private ThemeNetControl themeNetControl;
    private HttpCallBack httpCallBack;

    /**
     * Called by the visibility observer for each card that comes into view; it logs the id, type
     * and module code of either kind of holder, and falls back to -1 and null values when the
     * holder or its item is not recognised.
     */
    private static Boolean reportItemShown(Integer position, RecyclerView.ViewHolder viewHolder) {
        Log.d(TAG, "onItemShowForReport: " + position + " " + viewHolder);
        int id = -1;
        String type = null;
        String moduleCode = null;
        if (viewHolder instanceof WeeklyInfoAdapter.ResourceViewHolder) {
            WeeklyListBean item = ((WeeklyInfoAdapter.ResourceViewHolder) viewHolder).getItem();
            if (item != null) {
                id = item.id;
                type = item.type;
                // The topic's module code takes priority over the resource's; for example, with no
                // topic and a resource present, the resource's code is used, and with neither it
                // is null.
                moduleCode = item.topic == null ? (item.resource == null ? null : item.resource.getModuleCode()) : item.topic.getModuleCode();
            }
        } else if (viewHolder instanceof WeeklyInfoAdapter.ThemeViewHolder) {
            WeeklyListBean item = ((WeeklyInfoAdapter.ThemeViewHolder) viewHolder).getItem();
            if (item != null) {
                id = item.id;
                type = item.type;
                moduleCode = item.topic == null ? (item.resource == null ? null : item.resource.getModuleCode()) : item.topic.getModuleCode();
            }
        }
        AnalyticsReporter.instance.logWeeklyCardShowDeferred(id, type, moduleCode);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.weeklyFragment;
    }

    @Override
    protected void initViews(View parent) {
        recyclerView = (PullLoadMoreRecyclerView) parent.findViewById(IdRes.weeklyRecyclerView);
        recyclerView.setLinearLayout();

        errorView = (RefreshView) parent.findViewById(IdRes.refreshView);
        FloatingOvalButton mUploadBtn = (FloatingOvalButton) parent.findViewById(IdRes.floatingButton);
        mUploadBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == IdRes.floatingButton) {
            Intent intent = new Intent(getContext(), DiyOnlineThemesActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                if (AppEnvironment.isNetworkConnected(getContext())) {
                    // Refresh always restarts at page 1 and turns load-more back on, clearing any
                    // earlier "no more data" state.
                    currentPage = 1;
                    recyclerView.setHasMore(true);
                    requestWeeklyDetails();
                } else {
                    ToastUtils.showToastDuration(StringRes.noNetwork);
                    recyclerView.setPullLoadMoreCompleted();
                }
            }

            @Override
            public void onLoadMore() {
                if (AppEnvironment.isNetworkConnected(getActivity())) {
                    // For example, with totalPages 3 and page 3 already loaded, currentPage
                    // becomes 4, which is above the total, so load-more is turned off and no
                    // request is sent.
                    currentPage++;
                    if (currentPage <= totalPages) {
                        requestWeeklyDetails();
                    } else {
                        recyclerView.setHasMore(false);
                        ToastUtils.showToastDuration(StringRes.noMoreData);
                        recyclerView.setPullLoadMoreCompleted();
                    }
                } else {
                    ToastUtils.showToastDuration(StringRes.noNetwork);
                    recyclerView.setPullLoadMoreCompleted();
                }
            }
        });

        errorView.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppEnvironment.isNetworkConnected(getActivity())) {
                    // With the network up, the retry button goes back through showContent, which
                    // hides the error panel and refreshes from page 1.
                    showContent();
                } else {
                    ToastUtils.showToastDuration(StringRes.noNetwork);
                }
            }
        });
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // Refreshing the list is what starts loading; it goes through the pull-load listener's
        // onRefresh, which requests page 1.
        recyclerView.refresh();
    }

    @Override
    protected void initData() {
        themeNetControl = new ThemeNetControlImp(getActivity(), false);

        adapter = new WeeklyInfoAdapter(getActivity(), weeklyList, new ImageLoader(Glide.with(requireContext())));
        recyclerView.setAdapter(adapter);
        final RecyclerView recyclerViewInner = recyclerView.getRecyclerView();
        if (recyclerViewInner != null) {
            // The inner RecyclerView may be absent, and in that case visible cards are simply not
            // reported.
            VisibleItemsKt.observeVisibility(recyclerViewInner, null, null, WeeklyFragment::reportItemShown);
        }
        loadData();
        registerThemeReceiver(themeReceiver, 2);
    }

    private void loadData() {
        if (AppEnvironment.isNetworkConnected(getActivity())) {
            showContent();
        } else {
            // Without a network, the error panel is shown at once and no request is made.
            showError(-3);
        }
    }

    public void showError(int errorCode) {
        if (!isRequesting) {
            recyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.setTextInfo(errorCode);
        }

    }

    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.transsion.theme.broadcast_theme".equals(action)) {
                onThemeBroadcast(intent);
            } else if("com.transsion.theme.broadcast_wallpaper".equals(action)) {
                onWallpaperBroadcast(intent);
            } else if ("com.transsion.theme.DIY_THEME_DOWNLOAD_FINISH".equals(action)) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void onThemeBroadcast(Intent intent) {
        adapter.notifyDataSetChanged();
    }

    private void onWallpaperBroadcast(Intent intent) {
        // Missing extras count as a download with id -1, so a bare broadcast is dropped. A
        // non-download broadcast always redraws, for example isDownload false, and so does a
        // download with id 7.
        boolean isDownload = intent.getBooleanExtra("isDownload", true);
        int downloadId = intent.getIntExtra("downloadId", -1);
        // Download broadcasts without a valid download id are ignored
        if (!isDownload || downloadId >= 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AnalyticsReporter.instance.logWeeklyShowDeferred();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerThemeReceiver call in initData, so broadcasts stop reaching an
        // adapter that is being torn down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(themeReceiver);
        if (httpCallBack != null) {
            httpCallBack = null;
        }

        if (weeklyList != null && weeklyList.size() > 0) {
            weeklyList.clear();
            weeklyList = null;
        }

        if (themeNetControl != null) {
            themeNetControl.cancelRequest(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is told when the fragment leaves and re-enters the foreground, and the
        // resume path also logs a weekly show event.
        adapter.setPaused(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsReporter.instance.logWeeklyShowDeferred();
        adapter.setPaused(false);
    }

    private void requestWeeklyDetails() {
        // The callback is created once and reused for every page request, and it reads currentPage
        // when the response arrives rather than when the request is sent.
        if (null == httpCallBack) {
            httpCallBack = new HttpCallBack() {

                @Override
                public void success(Object response, int requestID) {

                    // Responses that arrive after the activity has gone are dropped, so no views
                    // are touched.
                    if (!ThemeUtilities.isActivityAlive(getActivity())) {
                        Log.e(TAG, "success: reqWeeklyDetails activity invalid return");
                        return;
                    }

                    WeeklyDetailsResponse wdResponse = (WeeklyDetailsResponse) response;
                    // Only the first page is saved, as Gson JSON under "week_first_page_json" in
                    // the "xConfig" preferences; a serialisation error is only logged, and only
                    // when debugging is on.
                    if (currentPage == 1) {
                        try {
                            String saveString = new Gson().toJson(response);
                            if (!TextUtils.isEmpty(saveString))
                                PreferenceUtils.putPreference(getActivity(), "xConfig", "week_first_page_json", saveString);
                        } catch (Exception e) {
                            if (DebugConfig.debugEnabled) {
                                Log.e(TAG, "save jon error =" + e);
                            }
                        }
                    }

                    // loadedPage is set before the content check, so a page that comes back empty
                    // still counts as loaded when a later failure rolls back.
                    loadedPage = currentPage;
                    recyclerView.setPullLoadMoreCompleted();
                    // The weekly list is not empty
                    if (wdResponse.getData() != null && wdResponse.getData().getWeeklyList() != null
                            && !wdResponse.getData().getWeeklyList().isEmpty()) {
                        // The page size of 5 matches the one sent in reqWeeklyDetails, so
                        // totalPages agrees with how the server splits its item count.
                        totalPages = AppEnvironment.divideRoundUp(wdResponse.getData().getCount(), 5);
                        // A first-page response replaces the list, which is the refresh case;
                        // later pages are appended after the entries already shown.
                        if (currentPage == 1 && !weeklyList.isEmpty()) {
                            weeklyList.clear();
                        }
                        weeklyList.addAll(wdResponse.getData().getWeeklyList());
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void fail(int errorCode, String errorMessage) {

                    if (!ThemeUtilities.isActivityAlive(getActivity())) {
                        return;
                    }

                    // A failed request rolls the page number back to the last page that loaded, so
                    // the next load-more asks for the page after it.
                    currentPage = loadedPage;
                    recyclerView.setPullLoadMoreCompleted();
                    // The error panel replaces the list only when nothing has loaded; otherwise a
                    // toast keeps the loaded entries visible.
                    if (weeklyList != null && weeklyList.size() == 0 && isAdded()) {
                        showError(errorCode);
                    } else {
                        ToastUtils.showToastDuration(StringRes.loadFailed);
                    }
                }
            };
        }
        // Requests page currentPage with five entries per page, and the result comes back through
        // the shared callback.
        themeNetControl.reqWeeklyDetails(currentPage, 5, httpCallBack);
    }
}
