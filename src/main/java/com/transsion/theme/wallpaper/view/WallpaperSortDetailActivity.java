/*
 * Shows a three-column grid of wallpapers for one category named in the launching Intent. A
 * RankPresenter loads the wallpapers page by page, and a WallpaperSortDetailAdapter shows them.
 * onCreate builds the adapter, reads the category, shows any JSON cached in the default shared
 * preferences, then asks the list to refresh. Each request ends in onLoadSuccess or onLoadError. A
 * success merges the page, drops repeated wallpaper ids and advances currentPage. onLoadMore then
 * asks for further pages until maxPage is passed. A local wallpaper broadcast redraws the grid,
 * and an EventBus ScrollEvent scrolls it.
 */
package com.transsion.theme.wallpaper.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.analytics.AnalyticsReporter;
import app.recycler2.BaseThemeActivity;
import app.recycler2.ToastUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callback.LoadCallback;
import event.ScrollEvent;
import image.ImageLoader;
import rank.RankPresenter;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.server.ThemeDataParser;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;

import com.bumptech.glide.Glide;
import com.transsion.theme.common.customview.RefreshView;
import com.transsion.theme.wallpaper.model.WallpaperModel;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import presenter.ThemeListView;

import wallpaper.WallpaperSortDetailAdapter;

public class WallpaperSortDetailActivity extends BaseThemeActivity
		implements LoadCallback, PullLoadMoreRecyclerView.PullLoadMoreListener {

	/**
	 * Handed to the adapter as its source in onCreate.
	 */
	public static String wallpaperTag = " WallpaperSortDetail";
	private static final String TAG = "WallpaperSortDetailActivity";
	/**
	 * All models shown, in arrival order; cleared when page 1 merges and passed whole to the
	 * adapter after each merge.
	 */
	private ArrayList wallpaperList = new ArrayList();
	private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
	private RefreshView refreshView;
	private WallpaperSortDetailAdapter wallpaperAdapter;
	private ImageLoader imageLoader;
	private boolean loading = false;
	/**
	 * Page the next request asks for; onLoadSuccess moves it one past the last loaded page.
	 */
	private int currentPage;
	/**
	 * Last page number, from the cache parser or the latest success; loadNextPage stops once
	 * currentPage is greater than this.
	 */
	private int maxPage;
	/**
	 * String ids of the models in wallpaperList, used to skip repeats across pages.
	 */
	private List loadedWallpaperIds = new ArrayList();
	private String sortType;
	private String sortLabel;
	private int sortTypeId;
	private ThemeListView wallpaperLoader;


	/**
	 * Retry button on the error view: with a network it hides the view and asks the list to
	 * refresh; without one it only shows a toast.
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (AppEnvironment.isNetworkConnected(WallpaperSortDetailActivity.this)) {
				resetRefreshView(WallpaperSortDetailActivity.this, false, 0);
				getRecyclerView(WallpaperSortDetailActivity.this).refresh();
			} else {
				ToastUtils.showToastDuration(StringRes.networkUnavailable);
			}
		}
	};
	/**
	 * A download broadcast, where isDownload is true or missing, must carry a downloadId of 0 or
	 * more, or it is ignored. One with isDownload false always redraws the grid.
	 */
	private final BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.transsion.theme.broadcast_wallpaper".equals(action)) {
				if (intent.getBooleanExtra("isDownload", true)) {
					if (intent.getIntExtra("downloadId", -1) < 0) {
						return;
					}
				}
				getAdapter(WallpaperSortDetailActivity.this).notifyDataSetChanged();
			}
		}
	};


	/**
	 * Static accessors that let the anonymous listener and receiver above reach this activity's
	 * fields.
	 */
	static PullLoadMoreRecyclerView getRecyclerView(WallpaperSortDetailActivity activity) {
		return activity.pullLoadMoreRecyclerView;
	}

	static WallpaperSortDetailAdapter getAdapter(WallpaperSortDetailActivity activity) {
		return activity.wallpaperAdapter;
	}

	static void resetRefreshView(WallpaperSortDetailActivity activity, boolean show, int errorCode) {
		activity.updateRefreshView(show, errorCode);
	}

	// Initialize sort information
	private void initSortFromIntent() {
		// Must run after the adapter exists, because it passes sortType to it; tyId falls back to
		// 0 when the extra is absent.
		Intent intent = getIntent();
		sortType = intent.getStringExtra("sortType");
		sortLabel = intent.getStringExtra("sortLabel");
		sortTypeId = intent.getIntExtra("tyId", 0);
		wallpaperAdapter.setSortName(sortType);

		// The title prefers sortType and falls back to sortLabel.
		String title = ThemeUtilities.capitalize(sortType != null ? sortType : sortLabel);
		titleView.setText(title);
	}

	// Register receiver
	private void registerWallpaperReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.transsion.theme.broadcast_wallpaper");
		// Registered with LocalBroadcastManager, so only local broadcasts in this app reach it;
		// onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(wallpaperReceiver, filter);
	}

	// Load local cache
	private void loadSavedWallpapers() {
		ThemeDataParser mParseDataLoader = new ThemeDataParser();
		String cachedJson = "";
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The cache key is "wallpaper" plus sortType, or plus sortLabel when sortType is null; for
		// example, sortType "nature" reads the key "wallpapernature".
		if (sortType != null && preferences != null) {
			cachedJson = preferences.getString("wallpaper" + sortType, "");
		} else if (sortLabel != null && preferences != null) {
			cachedJson = preferences.getString("wallpaper" + sortLabel, "");
		}

		if (!TextUtils.isEmpty(cachedJson)) {
			ArrayList sysWps = mParseDataLoader.parseNormalWallpapers(cachedJson);
			maxPage = mParseDataLoader.getPageCount();
			// currentPage is still 0 here, so the cached items are appended without clearing; the
			// first page 1 success later clears them and replaces them.
			addWallpapers(sysWps);
			updateRefreshView(false, 0);
		}
		pullLoadMoreRecyclerView.refresh();
	}

	// Request network data
	private void requestWallpapers(int page, int pageSize, String type) {
		// Only one request runs at a time. Only onLoadError and onLoadSuccess clear the flag,
		// so every request must end in one of them, or later loads are skipped.
		if (loading) {
			Log.d(TAG, "loadWallpaperData: isLoading return");
			return;
		}

		loading = true;
		// The requested page is stored before loading. onLoadSuccess adds one after the data
		// is merged, so after page 1 succeeds the next request asks for page 2.
		currentPage = page;
		if (wallpaperLoader != null) {
			wallpaperLoader.loadThemes(TAG, page, pageSize, type, sortLabel, sortType, sortTypeId);
		}
	}

	// Load the next page of data
	private void loadNextPage() {
		// currentPage already points past the last loaded page. Example: with maxPage 3, after
		// pages 1 to 3 succeed currentPage is 4, so the else branch ends the pull and shows the
		// no-more-data toast.
		if (loading) return;

		if (currentPage <= maxPage) {
			requestWallpapers(currentPage, 30, "default");
		} else {
			pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
			ToastUtils.showToastDuration(StringRes.noMoreData);
		}
	}

	private void updateRefreshView(boolean isShow, int errorCode) {
		// The view is looked up in onCreate, so calls made before then return here.
		if (refreshView == null) return;

		if (isShow) {
			refreshView.setVisibility(View.VISIBLE);
			refreshView.setTextInfo(errorCode);
		} else if (refreshView.getVisibility() != View.GONE) {
			refreshView.setVisibility(View.GONE);
		}
	}

	// Add data to the list
	private void addWallpapers(ArrayList list) {
		// Page 1 means a fresh load, so the old items and ids are dropped before merging.
		if (currentPage == 1) {
			wallpaperList.clear();
			loadedWallpaperIds.clear();
		}
		ArrayList<WallpaperModel> wallpaperModelList = new ArrayList<>();
		// Keeps only ids not seen yet, including repeats within one page. Example: with ids 5 and
		// 6 loaded, a page of 6 and 7 adds only 7.
		for (WallpaperModel model : (ArrayList<WallpaperModel>)list) {
			String id = model.getWallpaperId() + "";
			if (!loadedWallpaperIds.contains(id)) {
				loadedWallpaperIds.add(id);
				wallpaperModelList.add(model);
			}
		}
		wallpaperList.addAll(wallpaperModelList);
		// The adapter receives the new models with a flag that is true on page 1, then the full
		// list.
		wallpaperAdapter.addWallpapers(wallpaperModelList,currentPage == 1);
		wallpaperAdapter.setWallpapers(wallpaperList);
		refreshView.setVisibility(View.GONE);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(ScrollEvent event) {
		int position = event.getPosition();
		pullLoadMoreRecyclerView.getRecyclerView().scrollToPosition(position);
    }


	@Override
	public void onLoadError(int errorCode) {
		// Clearing the flag lets later requests run. The error view appears only when nothing is
		// on screen, so an error on a later page keeps the items already shown.
		loading = false;
		pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
		if (wallpaperList.isEmpty()) {
			updateRefreshView(true, errorCode);
		}
	}

	@Override
	public void onRefresh() {
		if (AppEnvironment.isNetworkConnected(this)) {
			// A refresh always restarts from page 1.
			requestWallpapers(1, 30, "default");
		} else {
			ToastUtils.showToastDuration(StringRes.networkUnavailable);
		}
	}

	@Override
	public void onLoadSuccess(ArrayList list, int maxPage) {
		loading = false;
		pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
		this.maxPage = maxPage;
		addWallpapers(list);
		updateRefreshView(false, 0);

		// Incremented only after addWallpapers, which checks for page 1; incrementing first would
		// keep page 1 from clearing the old list.
		currentPage++;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same forwarding as the list screens: the RESULT_OK for 1012 is passed to the caller, and
		// this screen closes.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 1012) {
			setResult(Activity.RESULT_OK,data);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate: start");
		setContentView(LayoutRes.layoutWallpaperSortDetail);
		applyEdgeToEdge(true);
		// Built before loadSavedWallpapers, whose refresh can lead to a request.
		wallpaperLoader = new RankPresenter(this, this, TAG, 4);
		imageLoader = new ImageLoader(Glide.with(this));

		// The title is blank here; initSortFromIntent fills it once the Intent has been read.
		bindIconAndText(DrawableIds.backIcon, 0);
		iconView.setOnClickListener(backClickListener);

		wallpaperAdapter = new WallpaperSortDetailAdapter(this, imageLoader, getIntent().getStringExtra("comeFrom"));
		wallpaperAdapter.setSource(wallpaperTag);
		pullLoadMoreRecyclerView=(PullLoadMoreRecyclerView)findViewById(IdRes.recyclerView);
		pullLoadMoreRecyclerView.setGridLayout(3);
		pullLoadMoreRecyclerView.setAdapter(wallpaperAdapter);
		// Placed after the adapter is created, because it calls setSortName on it.
		initSortFromIntent();
		refreshView=(RefreshView)findViewById(IdRes.refreshView);
		refreshView.setButtonListener(refreshClickListener);
		pullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);

		registerWallpaperReceiver();
		loadSavedWallpapers();
		EventBus.getDefault().register(this);
		Log.d(TAG, "onCreate: end");
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy: start");
		// Cancels pending requests first, then frees the lists, the image loader and the receiver;
		// the EventBus unregister matches the register in onCreate.
		if(wallpaperLoader!=null){
			wallpaperLoader.cancelRequests();
			wallpaperLoader.release();
		}
		if(wallpaperList !=null){
			wallpaperList.clear();
			wallpaperList =null;
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if(imageLoader!=null){
			imageLoader.release();
		}
		if (loadedWallpaperIds != null) {
			loadedWallpaperIds.clear();
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(wallpaperReceiver);
		Log.d(TAG, "onDestroy: end");
	}

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to this screen as well, so the category view is logged each
        // time the screen is shown.
        AnalyticsReporter.instance.logWallpaperOptionsCategoryDetailShow(sortType);
    }

	@Override
	public void onLoadMore() {
		if (!AppEnvironment.isNetworkConnected(this)) {
			ToastUtils.showToastDuration(StringRes.networkUnavailable);
			// With no network no request is made, so nothing else would stop the spinner; it is
			// stopped here.
			pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
		} else {
			loadNextPage();
		}
	}

}
