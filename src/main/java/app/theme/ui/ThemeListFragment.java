/*
 * Shows theme categories in a pull-to-refresh grid and opens a category's theme list when one is
 * tapped. When the view is created, category JSON cached in the default shared preferences fills
 * the grid at once. If the network is up, a refresh starts, which runs loadTheme and asks the
 * presenter for the "theme" sort list. Results return through the LoadCallback methods
 * onLoadSuccess and onLoadError. The RefreshView serves as the empty or error panel, and its
 * button starts another refresh.
 */
package app.theme.ui;

import app.analytics.AnalyticsReporter;
import app.apps.ThemeGridAdapter;
import app.json.JsonAnalysis;
import app.recycler2.ToastUtils;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;
import callback.LoadCallback;
import presenter.SortListPresenter;
import presenter.SortListPresenterImpl;
import image.ImageLoader;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.transsion.theme.common.customview.RefreshView;

import java.util.ArrayList;

public class ThemeListFragment extends Fragment implements LoadCallback {
    private PullToRefreshGridView gridView;
    private ThemeGridAdapter themeAdapter;
    private ImageLoader imageLoader;
    private SortListPresenter presenter;
    private RefreshView refreshView;
    /**
     * Starts empty so that onLoadError can tell whether anything was ever shown; it is later
     * replaced by the parsed cache or by each successful load.
     */
    private ArrayList themes = new ArrayList();

    /**
     * 点击事件处理
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id, not the position, is cast to int and used as the adapter index, so a
            // negative id cannot address an item and is dropped.
            if (id < 0) {
                return;
            }

            if (!AppEnvironment.isNetworkConnected(getActivity())) {
                ToastUtils.showToastDuration(StringRes.noNetwork);
                return;
            }

            final int item = (int) id;
            String name = themeAdapter.getItem(item).getTypeName();
            int sortId = themeAdapter.getItem(item).getTypeId();
            AnalyticsReporter.instance.logThemeOptionsCategoryClick(name);
            final String packageName = getActivity().getPackageName();
            // Both the category name and its type id go to the target activity, so that it can
            // filter its list by that category.
            ThemeUtilities.startActivityWithSortType(getActivity(), packageName,
                    "com.transsion.theme.theme.view.ThemeListActivity", name, sortId);
        }
    };

    private void loadTheme() {
        // Hides any earlier error panel before the request, so a stale message is not shown while
        // loading.
        setEmptyState(false, 0);
        presenter.loadSortList("theme");
    }

    private void onRefresh(PullToRefreshBase refreshView) {
        if (AppEnvironment.isNetworkConnected(getActivity())) {
            loadTheme();
        } else {
            ToastUtils.showToastDuration(StringRes.noNetwork);
            // No load is started here, so no load callback will end the refresh animation; it must
            // be stopped by hand.
            gridView.onRefreshComplete();
        }
    }

    /**
     * The second argument is the message passed to setTextInfo, and it is used only when isEmpty
     * is true; refreshView is null until onCreateView has run.
     */
    private void setEmptyState(boolean isEmpty, int i) {

        if (refreshView == null) {
            return;
        }

        if (isEmpty) {
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setTextInfo(i);
        } else if (refreshView.getVisibility() != View.GONE) {
            refreshView.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (AppEnvironment.isNetworkConnected(getActivity())) {
                // Starting the pull-to-refresh animation calls onRefresh, which checks the network
                // again and reloads.
                gridView.setRefreshing();
            } else {
                ToastUtils.showToastDuration(StringRes.noNetwork);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(LayoutRes.themeListFragment, container, false);
        presenter = new SortListPresenterImpl(this, getActivity(), "theme");

        imageLoader = new ImageLoader(Glide.with(this));

        themeAdapter = new ThemeGridAdapter(getActivity(), imageLoader);
        gridView = (PullToRefreshGridView) fragmentView.findViewById(IdRes.themeGridView);

        gridView.setOnItemClickListener(itemClickListener);
        gridView.setAdapter(themeAdapter);

        refreshView = (RefreshView) fragmentView.findViewById(IdRes.refreshView);
        refreshView.setButtonListener(buttonClickListener);

        // An empty default means nothing is cached, and the checks below treat that as "no cached
        // categories".
        final String configSort = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext()).getString("th_json_sort_data", "");
        // The no-network panel appears only when there is neither a network nor a cache to show.
        if (!AppEnvironment.isNetworkConnected(getActivity())
                && TextUtils.isEmpty(configSort)) {
            refreshView.setTextInfo(getResources().getText(StringRes.noNetwork));
            refreshView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(configSort)) {
            themes = JsonAnalysis.parseTypeList(configSort);
            themeAdapter.setItems(themes);
            refreshView.setVisibility(View.GONE);
            themeAdapter.notifyDataSetChanged();
        }
        // The refresh listener is attached after the cache is shown, so the setRefreshing call
        // below starts a real load.
        gridView.setOnRefreshListener(this::onRefresh);

        if (AppEnvironment.isNetworkConnected(getActivity())) {
            gridView.setRefreshing();
        }

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.fetchSortList();
            presenter.release();
        }

        if (gridView != null) {
            gridView.clearOnRefreshListener();
        }
        if (themeAdapter != null) {
            themeAdapter = null;
        }

        if (this.imageLoader != null) {
            this.imageLoader.release();
        }
    }

    @Override
    public void onLoadSuccess(ArrayList themes, int total) {
        // Each result replaces the whole list instead of appending to it, and this field is what
        // onLoadError checks later.
        this.themes = themes;
        themeAdapter.setItems(themes);
        gridView.onRefreshComplete();
        themeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError(int errorId) {
        gridView.onRefreshComplete();
        // On failure, cached or earlier items stay visible; the error panel appears only when the
        // grid has nothing to show.
        if (themes.isEmpty()) {
            setEmptyState(true, errorId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsReporter.instance.logThemeOptionsCategoryShow();
    }
}
