/*
 * Builds a scrolling page of wallpaper categories in rows of three tiles, with the large tile on
 * the left or right in alternate rows. On view creation a cached JSON list from the default
 * SharedPreferences is rendered first. SortListPresenter results then arrive through LoadCallback,
 * replace sorts and call renderSorts again. Tile widths and margins are computed once in
 * onCreateView from the screen width and dimension resources, and bindSortView reads them. A tile
 * tap opens WallpaperSortDetailActivity with that category's name and id. Images, views and the
 * presenter are cleared in onDestroyView and onDestroy.
 */
package app.wallpaper.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.transsion.theme.common.WallpaperSortView;
import com.transsion.theme.common.customview.RefreshView;
import com.transsion.theme.wallpaper.view.WallpaperSortDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import app.recycler2.ToastUtils;
import app.state.ConfigValues;
import app.analytics.AnalyticsReporter;
import app.util.AppEnvironment;
import app.json.JsonAnalysis;
import presenter.SortListPresenter;
import presenter.SortListPresenterImpl;
import callback.LoadCallback;
import image.ImageLoader;

public class WallpaperSortFragment extends Fragment implements LoadCallback{

    private ImageLoader imageLoader;
    private LinearLayout container;
    /**
     * ConfigValues entries, replaced whole on each load; a tile's tag is its index here.
     */
    private ArrayList sorts = new ArrayList();
    /**
     * Every tile rendered, kept so that clearSortViews can release each one.
     */
    private ArrayList sortViews = new ArrayList();
    private PullToRefreshScrollView scrollView;
    /**
     * Maps each tile's ImageView to its cover path; onDestroyView walks its keys to clear bitmaps.
     */
    private HashMap imageSortMap = new HashMap();
    private String currentSortType;
    private RefreshView refreshView;
    private SortListPresenter sortPresenter;

    private int gapSize = 0;
    private int itemWidth = 0;
    private int largeItemWidth = 0;
    private int smallItemWidth = 0;
    private int itemMargin = 0;
    private int rowSpacing = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_wallpaper_sort, container, false);

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        gapSize = getResources().getDimensionPixelSize(DimenRes.gap_size);
        int scrPadding = getResources().getDimensionPixelSize(DimenRes.screen_padding);
        // Example: width 1080, gapSize 10 and padding 16 give 1080 - 10 - 32 = 1038, so the large
        // width is 346 * 2 = 692 and the small width is 346. Integer division means that for 1037
        // the sum is 690 + 345 = 1035, two pixels short.
        itemWidth = displayMetrics.widthPixels - gapSize - scrPadding*2;
        largeItemWidth = (itemWidth/3)*2;
        smallItemWidth = itemWidth/3;
        itemMargin = getResources().getDimensionPixelSize(DimenRes.item_margin);
        // Large tiles use two item margins plus the gap. Example: margin 4 and gap 10 give 18.
        rowSpacing = (itemMargin)*2 +gapSize ;
        this.container = (LinearLayout) view.findViewById(IdRes.container);
        sortPresenter = new SortListPresenterImpl(this, getActivity(), "wallpaper");
        scrollView = (PullToRefreshScrollView)view.findViewById(IdRes.scrollView);
        imageLoader = new ImageLoader(Glide.with(this));
        refreshView = (RefreshView)view.findViewById(IdRes.refreshView);
        refreshView.setButtonListener(retryListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String jsonData = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("wp_json_sort_data", "");
        // Offline with no cached categories, the error view is shown with code -3.
        if (!AppEnvironment.isNetworkConnected(getActivity()) && TextUtils.isEmpty(jsonData)) {
            showLoading(true, -3);
        }

        // A cached list is drawn at once, before any network result replaces it.
        if (!TextUtils.isEmpty(jsonData)) {
            sorts = JsonAnalysis.parseTypeList(jsonData);
            renderSorts();
        }

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                if (AppEnvironment.isNetworkConnected(getActivity())) {
                    requestSorts();
                } else {
                    ToastUtils.showToastDuration(StringRes.no_network);
                    scrollView.onRefreshComplete();
                }
            }
        });

        // Puts the scroll view into its refreshing state as the last setup step.
        scrollView.setRefreshing();
    }

    private void renderSorts() {
        // container is set to null in onDestroyView, so a render after that returns here.
        if (null == container) {
            return;
        }

        sortViews.clear();
        imageSortMap.clear();
        this.container.removeAllViews();
        // Only full rows are drawn. Example: 8 sorts give 2 rows, and the last 2 sorts get no
        // tile.
        int count = sorts.size()/3;
        // rows alternate between a large item on the left and on the right
        boolean leftItemBigger = true;
        for (int i=0;i<count ;i++) {
            // Rows are skipped while the fragment is not attached, since inflating and reading
            // resources need the activity.
            if (isAdded()) {
                try {
                    int thirdIndex = 3*i;
                    if (leftItemBigger) {
                        addRowWithLargeLeft(thirdIndex);
                    } else {
                        addRowWithLargeRight(thirdIndex);
                    }

                    // The error view is hidden as soon as one row is added.
                    refreshView.setVisibility(View.GONE);
                    // The flip is inside the try, so a row that throws does not change the next
                    // row's side.
                    leftItemBigger = !leftItemBigger;
                } catch (Exception e) {}
            }
        }
        // Stops the pull indicator even when no row was drawn.
        scrollView.onRefreshComplete();
    }

    /**
     * Sort pos gets the large tile, and pos+1 and pos+2 get the small tiles.
     */
    private void addRowWithLargeLeft(int pos) {
        RelativeLayout view = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(LayoutRes.sort_row_large_left, null);
        WallpaperSortView sortViewLeft = (WallpaperSortView)view.findViewById(IdRes.sortViewFirst);
        WallpaperSortView sortViewRight = (WallpaperSortView)view.findViewById(IdRes.sortViewSecond);
        WallpaperSortView sortViewRightBottom = (WallpaperSortView)view.findViewById(IdRes.sortViewThird);
        bindSortView(sortViewLeft, pos, false);
        bindSortView(sortViewRight, pos+1, true);
        bindSortView(sortViewRightBottom, pos+2, true);
        this.container.addView(view);
        sortViews.add(sortViewLeft);
        sortViews.add(sortViewRight);
        sortViews.add(sortViewRightBottom);
    }

    /**
     * Sorts pos and pos+1 get small tiles, and pos+2 gets the large tile.
     */
    private void addRowWithLargeRight(int pos) {
        RelativeLayout view = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(LayoutRes.sort_row_large_right, null);
        WallpaperSortView sortViewLeft = (WallpaperSortView)view.findViewById(IdRes.sortViewFirst);
        WallpaperSortView sortViewRight = (WallpaperSortView)view.findViewById(IdRes.sortViewSecond);
        WallpaperSortView sortViewBottomLeft = (WallpaperSortView)view.findViewById(IdRes.sortViewThird);
        bindSortView(sortViewLeft, pos, true);
        bindSortView(sortViewRight, pos+1, true);
        bindSortView(sortViewBottomLeft, pos+2, false);
        this.container.addView(view);
        sortViews.add(sortViewLeft);
        sortViews.add(sortViewRight);
        sortViews.add(sortViewBottomLeft);
    }

    private void bindSortView(WallpaperSortView sortView, int position, boolean isSmall) {
        int width, margin;
        // Small tiles use smallItemWidth with itemMargin, and large tiles use largeItemWidth with
        // rowSpacing.
        if (isSmall) {
            width = smallItemWidth;
            margin = itemMargin;
        } else {
            width = largeItemWidth;
            margin = rowSpacing;
        }
        sortView.setItemSize(width, margin);
        // The shown title comes from getTypeName, while the image is loaded by the getCoverImgPath
        // value.
        sortView.setmSortTitle(((ConfigValues)sorts.get(position)).getTypeName());
        // The pixel dimension is divided by scaledDensity before being passed to the title setter.
        sortView.setmSortTitleTextSize(getResources().getDimension(DimenRes.sort_title_text_size)
                / getResources().getDisplayMetrics().scaledDensity);
        sortView.setmSortTitleTextColor(Color.WHITE);
        // The index stored here is read by sortClickListener to find the category.
        sortView.setTag(position);
        sortView.setOnClickListener(sortClickListener);
        currentSortType = ((ConfigValues)sorts.get(position)).getCoverImgPath();
        // Kept so that onDestroyView can clear each image's bitmap.
        imageSortMap.put(sortView.getmSortImageView(), currentSortType);
        loadSortImage(currentSortType, sortView.getmSortImageView());
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without network nothing is opened and only a toast shows.
            if (!AppEnvironment.isNetworkConnected(getActivity())) {
                ToastUtils.showToastDuration(StringRes.no_network);
                return;
            }
            int position = (int) v.getTag();
            String title = ((ConfigValues)sorts.get(position)).getTypeName();
            int pageNum = ((ConfigValues)sorts.get(position)).getTypeId();
            AnalyticsReporter.INSTANCE.logWallpaperOptionsCategoryClick(title);

            Intent intent = new Intent(getActivity(), WallpaperSortDetailActivity.class);
            String comeFrom = getActivity().getIntent().getStringExtra("comeFrom");
            if (!TextUtils.isEmpty( comeFrom )) {
                intent.putExtra("comeFrom", comeFrom);
            }
            // The getTypeName value is passed as "sortType" and getTypeId as "tyId".
            intent.putExtra("sortType", title);
            intent.putExtra("tyId", pageNum);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The activity starts the detail screen, so the result goes to the activity with
            // request code 1012.
            getActivity().startActivityForResult(intent, 1012);
        }
    };

    private void loadSortImage(String title, ImageView imageView) {
        imageLoader.load(title, imageView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearSortViews();
        if (null != imageLoader) {
            imageLoader.release();
        }
        if (null != sortPresenter) {
            sortPresenter.fetchSortList();
            sortPresenter.release();
        }
    }

    @Override
    public void onDestroyView() {
        Set keySet = imageSortMap.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            ImageView imageView = (ImageView) iterator.next();
            if (null != imageView) imageView.setImageBitmap(null);
        }
        imageSortMap.clear();
        if (null != container) {
            this.container.removeAllViews();
            this.container = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLoadError(int errorCode) {
        scrollView.onRefreshComplete();
        if (sorts.isEmpty()) {
            showLoading(true, errorCode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsReporter.INSTANCE.logWallpaperOptionsCategoryShow();
    }

    /**
     * Releases each tile's resources, then sets sortViews to null.
     */
    public void clearSortViews() {
        ArrayList tmp = this.sortViews;
        if (null != tmp) {
            if (tmp.size() > 0) {
                for (int i=0; i< tmp.size();i++) {
                    WallpaperSortView item = (WallpaperSortView)tmp.get(i);
                    item.releaseResources();
                }
                tmp.clear();
            }
            this.sortViews = null;
        }
    }

    public void requestSorts() {
        sortPresenter.loadSortList("wallpaper");
    }

    @Override
    public void onLoadSuccess(ArrayList sorts, int pageTotalNum) {
        this.sorts = sorts;
        renderSorts();
        scrollView.onRefreshComplete();
        showLoading(false, 0);
    }

    /**
     * On retry with network the error view is hidden, the refresh state is set and the list is
     * requested directly.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppEnvironment.isNetworkConnected(getActivity())) {
                refreshView.setVisibility(View.GONE);
                scrollView.setRefreshing();
                requestSorts();
            } else {
                ToastUtils.showToastDuration(StringRes.no_network);
            }
        }
    };

    /**
     * Unlike the ranking page, this only toggles the error view and leaves the scroll view
     * visible.
     */
    private void showLoading(boolean needLoad, int errorCode) {
        if (null == refreshView) {
            return;
        } else if (needLoad) {
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setTextInfo(errorCode);
        } else {
            if (refreshView.getVisibility() != View.GONE)
                refreshView.setVisibility(View.GONE);
        }
    }
}
