/*
 * Shows a grid of video items that pages through server data. initViews sets up the grid with
 * spanCount columns and the pull listener. initData depends on recyclerView and spanCount from it,
 * so it must run after initViews. initData builds the presenter and adapter, shows any cached
 * video JSON, then refreshes. Pull-to-refresh sets pageIndex to 1, load-more asks for the next
 * page of 30, and onLoadSuccess clears the list on page 1, appends results and advances pageIndex.
 * Failures swap in emptyView only while no videos are shown; otherwise the list stays and an
 * offline toast may appear.
 */
package video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.resource.ResourceAdapter;
import app.recycler2.BaseThemeFragment;
import app.recycler2.PreferenceUtils;
import app.recycler2.ToastUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callback.LoadCallback;
import app.theme.download.VideoConfigLoader;
import image.ImageLoader;
import presenter.ThemeDownloadPresenter;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.server.ThemeDataParser;
import app.thread.ResourceIntegers;
import app.util.DebugConfig;
import app.util.AppEnvironment;

import com.bumptech.glide.Glide;
import com.transsion.theme.common.customview.RefreshView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;

/**
 * 视频列表
 */
public class VideoListFragment extends BaseThemeFragment implements LoadCallback, View.OnClickListener {
    private static final String TAG;
    private ResourceAdapter videoAdapter;
    /**
     * True once items are shown, either from cached config or a successful page. It is set false
     * only when the cached config parses to nothing. It decides whether errors replace the list or
     * just toast.
     */
    private boolean hasVideos;
    private ImageLoader imageLoader;
    /**
     * The 1-based page to request next. Pull-to-refresh sets it to 1 and onLoadSuccess advances
     * it.
     */
    private int pageIndex;
    private PullLoadMoreRecyclerView recyclerView;
    private RefreshView emptyView;
    private int spanCount;
    private ThemeDataParser videoParser;
    private ThemeDownloadPresenter videoPresenter;
    /**
     * Holds the latest totalCount from onLoadSuccess. onLoadMore keeps requesting while pageIndex
     * is at most this value, so it is treated as a page count.
     */
    private int totalPages;

    /**
     * Rebinds the existing items on the video broadcast action without fetching anything.
     */
    private final BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.transsion.theme.broadcast_video".equals(intent.getAction())) {
                videoAdapter.notifyDataSetChanged();
            }
        }
    };

    static {
        TAG = "a";
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameter.
     * 使用此工厂方法来创建片段的新实例。
     *
     * @return A new instance of fragment VideoListFragment.
     */
    public static VideoListFragment newInstance(String owner) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString("owner", owner);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加载视频
     */
    private void loadVideoConfig() {
        // Reads cached JSON from the "xConfig" preferences under "video_show_json", defaulting to
        // empty. When it is empty nothing changes, including hasVideos. This lets items appear
        // before the network answers.
        String jsonData = (String) PreferenceUtils.getPreference(getActivity(), "xConfig", "video_show_json", "");
        if (!TextUtils.isEmpty(jsonData)) {
            ArrayList parseAllResources = videoParser.parseAllResources(jsonData);
            if (parseAllResources.isEmpty()) {
                hasVideos = false;
                return;
            }
            hasVideos = true;
            videoAdapter.addItems(parseAllResources);
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求当前页视频数据
     */
    private void requestVideos() {
        // When offline, the pull indicator is still completed so the spinner stops, and no request
        // is made.
        if (!AppEnvironment.isNetworkConnected(getActivity())) {
            ToastUtils.showToastDuration(StringRes.videoListNoNetwork);
            recyclerView.setPullLoadMoreCompleted();
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Asks the presenter for page pageIndex with 30 items per page and an empty third
            // argument. Results come back through onLoadSuccess or onLoadError.
            videoPresenter.loadThemeData(pageIndex, 30, "");
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // When offline, code -3 goes to showEmptyState instead of a network refresh.
        if (AppEnvironment.isNetworkConnected(getActivity())) {
            recyclerView.refresh();
        } else {
            showEmptyState(-3);
        }
    }

    private void showEmptyState(int type) {
        // Without any shown videos, the list is hidden and emptyView shows text for the given
        // code. With videos, the list is kept and only an offline toast appears, so online errors
        // are silent.
        if (!hasVideos) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setTextInfo(type);
        } else if (!AppEnvironment.isNetworkConnected(getActivity())) {
            ToastUtils.showToastDuration(StringRes.videoListNoNetwork);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: -----");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ------");
        // Releases the image loader and presenter, then unregisters the receiver that initData
        // registered, but only while an activity is still attached.
        imageLoader.release();
        videoPresenter.fetchThemeData();
        videoPresenter.release();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(videoReceiver);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_video_list;
    }

    @Override
    public void onLoadError(int errorCode) {
        // Completes the pull indicator first, so a failed refresh or load-more does not leave it
        // spinning.
        recyclerView.setPullLoadMoreCompleted();
        showEmptyState(errorCode);
    }

    @Override
    protected void initData() {
        Log.d(TAG, "initData: start -----");
        // The presenter, image loader and parser must exist before the adapter and the config load
        // use them.
        videoPresenter = new VideoConfigLoader(this, getActivity());
        imageLoader = new ImageLoader(Glide.with(this));
        videoParser = new ThemeDataParser();
        // spanCount was set in initViews, so the adapter and the grid layout agree on the column
        // count.
        videoAdapter = new ResourceAdapter(getActivity(), imageLoader, spanCount);
        recyclerView.setAdapter(videoAdapter);
        registerThemeReceiver(videoReceiver, 3);
        // Cached items load before refreshList, so showEmptyState already knows whether videos
        // exist when the device is offline.
        loadVideoConfig();
        refreshList();
        Log.d(TAG, "initData: end -----");
    }

    @Override
    protected void initListeners() {
        Log.d(TAG, "initEvent: start -----");
        emptyView.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button swaps emptyView back for the list and refreshes only when
                // online. Otherwise it just toasts and leaves both views as they are.
                if (AppEnvironment.isNetworkConnected(VideoListFragment.this.getActivity())) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.refresh();
                    return;
                }
                ToastUtils.showToastDuration(StringRes.videoListNoNetwork);
            }
        });
        Log.d(TAG, "initEvent: end -----");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: -----");
    }

    @Override
    protected void initViews(View view) {
        Log.d(TAG, "initUI: start -----");
        // The column count comes from ResourceIntegers and is reused by initData when building the
        // adapter.
        spanCount = ResourceIntegers.getGridColumnCount();
        recyclerView = (PullLoadMoreRecyclerView) view.findViewById(IdRes.videoRecyclerView);
        recyclerView.setGridLayout(spanCount);

        emptyView = (RefreshView) view.findViewById(IdRes.videoEmptyView);
        ((TextView) view.findViewById(IdRes.videoTitleText)).setText(getString(StringRes.videoShowTitle));
        ImageView button = (ImageView) view.findViewById(IdRes.videoBackButton);
        button.setImageResource(DrawableIds.videoBackIcon);
        button.setOnClickListener(this);

        ((TextView) view.findViewById(IdRes.w)).setOnClickListener(this);

        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes onLoadSuccess clear the old items before adding the first
                // page.
                VideoListFragment.this.pageIndex = 1;
                requestVideos();
            }

            @Override
            public void onLoadMore() {
                // Example: after page 1 loads with totalCount 3, pageIndex is 2, so pages 2 and 3
                // are requested. After page 3 loads, pageIndex is 4, which exceeds 3, so the next
                // load-more only shows a no-more or no-network toast.
                if (pageIndex <= totalPages) {
                    requestVideos();
                } else {
                    ToastUtils.showToastDuration(AppEnvironment.isNetworkConnected(getActivity()) ? StringRes.videoListNoMore : StringRes.videoListNoNetwork);
                    recyclerView.setPullLoadMoreCompleted();
                }
            }
        });
        Log.d(TAG, "initUI: end -----");
    }

    @Override
    public void onLoadSuccess(ArrayList list, int totalCount) {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "list.size()" + list.size());
        }
        // totalCount is stored on every success, including an empty result.
        totalPages = totalCount;
        // An empty page shows code -5 and leaves existing items untouched.
        if (list.size() < 1) {
            showEmptyState(-5);
            recyclerView.setPullLoadMoreCompleted();
        } else {
            if (pageIndex == 1) {
                videoAdapter.clearItems();
            }
            videoAdapter.addItems(list);
            videoAdapter.notifyDataSetChanged();
            recyclerView.setPullLoadMoreCompleted();
            hasVideos = true;
        }
        // pageIndex advances even when the page came back empty, so the next load-more asks for
        // the following page.
        pageIndex++;
    }

    @Override
    public void onClick(View view) {
        // Only the back button finishes the activity. Other views using this listener do nothing here.
        if (view.getId() == IdRes.videoBackButton) {
            getActivity().finish();
        }
    }
}
