/*
 * Shows paged search results in a grid list for one content type, given as the "type" argument
 * through newInstance. startSearch resets the list and page counter and asks the presenter for
 * page 1. The presenter answers through onSearchResult or onSearchError, which either build the
 * first page with a title row or append later pages. onLoadMore fetches further pages while page
 * does not exceed totalPages. Download-finished broadcasts go through a Handler that refreshes the
 * adapter when the download id is among the shown items, and a PositionEvent bus message scrolls
 * the list.
 */
package search.result;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;

import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;

import search.SearchContract;
import search.SearchItem;
import search.SearchPresenter;
import search.SearchResultAdapter;
import search.SearchView;

import com.bumptech.glide.Glide;
import com.transsion.theme.common.MyGridLayoutManager;
import com.transsion.theme.search.view.SearchActivity;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.analytics.AnalyticsReporter;
import app.recycler2.KeywordHighlighter;
import app.recycler2.ToastUtils;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.theme.list.ThemeItemAnimator;
import app.thread.ResourceIntegers;

import image.ImageLoader;

import event.PositionEvent;

public class SearchResultFragment extends Fragment implements SearchView {

    private PullLoadMoreRecyclerView recyclerView;
    private SearchContract presenter;
    private SearchResultAdapter adapter;
    private View emptyView;
    private String type;
    private MyGridLayoutManager layoutManager;
    /**
     * Accumulates every result item shown since the last clearResults; the handler scans it to
     * match download ids.
     */
    private ArrayList items;
    private ResultHandler handler;
    private ImageLoader imageManager;
    private String keyword;
    private int textColor;
    /**
     * Next page number to request; startSearch sets it to 1 and onSearchResult advances it.
     */
    private int page;
    /**
     * Page count reported by the last result; onLoadMore stops requesting once page exceeds it.
     */
    private int totalPages;
    /**
     * Grid column count, fixed in onViewCreated before the layout manager and adapter are built.
     */
    private int spanCount;

    /**
     * Static so it holds no implicit reference to the fragment; the fragment is reached only
     * through the weak reference, so a queued message cannot keep it alive.
     */
    private static class ResultHandler extends Handler {

        private WeakReference fragmentRef;

        public ResultHandler(SearchResultFragment searchResultFragment) {
            fragmentRef = new WeakReference(searchResultFragment);
        }

        private SearchResultFragment getFragment(){
            return fragmentRef != null ? (SearchResultFragment) fragmentRef.get() : null;
        }

        // Refreshes the list when the finished download belongs to a shown item.
        @Override
        public void handleMessage(Message msg) {
            // The receiver puts the download id in what, so no other payload is needed.
            int downloadId = msg.what;
            SearchResultFragment f = getFragment();
            if(f != null) {
                Iterator iterator = getItems(f).iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    SearchItem item = (SearchItem) iterator.next();
                    if (item.getId() == downloadId) {
                        // One matching item is enough to redraw the whole list, so the scan stops
                        // there.
                        getAdapter(f).notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    public SearchResultFragment() {
        // The list and handler are created here so they exist before any view or broadcast
        // callback runs.
        items = new ArrayList();
        handler = new ResultHandler(this);
    }

    public static SearchResultFragment newInstance(String type) {
        SearchResultFragment searchFrag = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("type", type);

        searchFrag.setArguments(args);
        return searchFrag;
    }

    /**
     * Reports the current type and keyword with whether any result was shown.
     */
    private void saveHistory(boolean isShowResult) {
        AnalyticsReporter.INSTANCE.logSearchResultShow(type, keyword, isShowResult);
    }

    private void setActivityLoading(boolean isLoading) {
        SearchActivity searchActivity = (SearchActivity) getActivity();
        // The activity is only touched while it is alive and not finishing, so late presenter
        // callbacks after teardown do nothing here.
        if (searchActivity != null && !searchActivity.isDestroyed() && !searchActivity.isFinishing())
            searchActivity.setInputEnabled(isLoading);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return layoutInflater.inflate(LayoutRes.searchResultFragment, null);
    }

    private void setupRecyclerView() {
        layoutManager = new MyGridLayoutManager(getActivity(), spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 0 take the full row width by returning the grid's span count;
                // every other item fills one column.
                if (getAdapter(SearchResultFragment.this).getItemViewType(position) == 0) {
                    return getLayoutManager(SearchResultFragment.this).getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new ThemeItemAnimator());
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Without a network the load-more spinner is ended at once, so the list does not
                // stay in loading state.
                if (!AppEnvironment.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastDuration(StringRes.noNetwork);
                    getRecyclerView(SearchResultFragment.this).setPullLoadMoreCompleted();
                } else if (getPage(SearchResultFragment.this) <= getPageCount(SearchResultFragment.this)) {
                    // Requests the page held in page with 30 items per page; the matching answer
                    // arrives in onSearchResult.
                    getPresenter(SearchResultFragment.this).search(getKeyword(SearchResultFragment.this),
                            getType(SearchResultFragment.this), getPage(SearchResultFragment.this), 30);
                } else {
                    // page is past totalPages, so the spinner is closed and the user is told
                    // nothing is left.
                    ToastUtils.showToastDuration(StringRes.noMoreData);
                    getRecyclerView(SearchResultFragment.this).setPullLoadMoreCompleted();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hiding, the empty view is hidden and the presenter's loadMore runs; showing the
        // fragment again does nothing beyond logging.
        if (hidden) {
            if (emptyView != null && emptyView.isShown()) {
                emptyView.setVisibility(View.GONE);
            }
            if (presenter != null) {
                presenter.loadMore();
            }
        }
        Log.d("ResultFragment", "hidden =" + hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is dereferenced without a check, so this relies on onViewCreated having run.
        presenter.release();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Dropping queued messages stops pending download refreshes from reaching the adapter
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        // Unregisters the receiver registered in onViewCreated, which uses the same activity's
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        if (imageManager != null) {
            imageManager.release();
        }
        if(items != null){
            items.clear();
        }
        if(adapter != null){
            adapter.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.type = getArguments().getString("type");
        // Wallpaper results use a fixed three columns; other types read the column count from
        // resources.
        if (this.type.equals("wallpaper")) {
            spanCount = 3;
        } else {
            spanCount = ResourceIntegers.getSearchResultColumnCount();
        }
        recyclerView = view.findViewById(IdRes.resultRecyclerView);
        recyclerView.setPullRefreshEnable(false);
        setupRecyclerView();
        emptyView = view.findViewById(IdRes.loadingView);
        textColor = getResources().getColor(ColorRes.keywordHighlight);
        imageManager = new ImageLoader(Glide.with(this));
        // spanCount has to be set first, as both the layout manager and the adapter are given it.
        adapter = new SearchResultAdapter(getActivity(), imageManager, type, spanCount);
        recyclerView.setAdapter(adapter);
        presenter = new SearchPresenter(this, getActivity());
        // Registers for the three download-finished actions; downloadReceiver then keeps only the
        // one that fits this fragment's type.
        IntentFilter intentFilterraw = new IntentFilter();
        intentFilterraw.addAction("com.transsion.theme.broadcast_theme");
        intentFilterraw.addAction("com.transsion.theme.DIY_THEME_DOWNLOAD_FINISH");
        intentFilterraw.addAction("com.transsion.theme.broadcast_wallpaper");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, intentFilterraw);
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the first page: appends the items to the running list, then puts a title entry at
     * index 0 of the given list before handing it to the adapter.
     */
    public void showResults(ArrayList items, int resultsNumber) {
        CharSequence msg;
        if (emptyView.isShown()) {
            emptyView.setVisibility(View.INVISIBLE);
        }

        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            // Load more is turned off when there is only one page of results.
            recyclerView.setHasMore(totalPages == 1 ? false : true);
        }

        // A count of zero shows the no-result text; otherwise the title contains the keyword,
        // highlighted in textColor.
        if (resultsNumber == 0) {
            msg = getResources().getString(StringRes.noSearchResult);
        } else {
            msg = KeywordHighlighter.highlightKeyword(textColor,
                    getString(StringRes.searchResultTitle, this.keyword), this.keyword);
        }
        SearchItem titleItem = new SearchItem(0);
        titleItem.setTitle(msg);
        if (items != null) {
            // The title goes only into the passed list, not this.items, so the handler's id scan
            // never sees it; a null list gets no title and leaves the adapter unchanged.
            items.add(0, titleItem);
        }
        if (getActivity() != null) {
            ((SearchActivity) getActivity()).setSearchButtonText(getResources().
                    getString(android.R.string.cancel));
        }
        if (items != null) {
            this.adapter.addItems(items);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchResult(ArrayList dataList,
                               int resultsNumber, int totalPages) {
        // Called with true on both result and error paths, while startSearch passes false when a
        // request starts.
        setActivityLoading(true);
        recyclerView.setPullLoadMoreCompleted();
        this.totalPages = totalPages;
        // page is 1 only for the first request after startSearch, so only then is analytics logged
        // and the title row built; later pages are appended.
        if (page == 1) {
            if (dataList.isEmpty()) {
                // An empty first page forces the count to zero so showResults picks the no-result
                // message.
                resultsNumber = 0;
                saveHistory(false);
            } else {
                saveHistory(true);
            }
            showResults(dataList, resultsNumber);
        } else {
            appendResults(dataList);
        }
        // A short page means nothing more is left, so move past the last page.
        page = (dataList.size() < 30 ? totalPages : page) + 1;
    }

    @Override
    public void onSearchError() {
        saveHistory(false);
        setActivityLoading(true);
        recyclerView.setPullLoadMoreCompleted();
        ArrayList dataList = new ArrayList();
        // Only a failing first page shows the no-result title; a failing later page just ends the
        // load-more spinner.
        if (page == 1) {
            showResults(dataList, 0);
        }
    }

    /**
     * Empties both the running list and the adapter, so the next first page starts from an empty
     * grid.
     */
    public void clearResults() {
        items.clear();
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void startSearch(String query, String type) {
        AnalyticsReporter.INSTANCE.logSearchWordClick(type, query);
        if (adapter != null) {
            adapter.setType(type);
            adapter.setKeyword(query);
        }
        // Results are cleared and the empty view shown before the request, so old results are not
        // visible while loading.
        clearResults();
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        this.keyword = query;
        page = 1;
        // Queries failing the alphanumeric check never reach the presenter; onSearchError runs
        // with page already 1, so the no-result title is shown at once.
        if (ThemeUtilities.isAlphanumeric(query)) {
            if (DebugConfig.debugEnabled) {
                Log.d("ResultFragment", "isLetterDigitOrSpace true");
            }
            presenter.search(query, type, page, 30);
            setActivityLoading(false);
        } else {
            if (DebugConfig.debugEnabled) {
                Log.d("ResultFragment", "isLetterDigitOrSpace false");
            }
            onSearchError();
        }
    }

    public void appendResults(ArrayList items) {
        // Counts the adapter's items before adding, so only the newly added range is animated as
        // an insertion.
        int positionStart = adapter.getItemCount();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            adapter.addItems(items);
            adapter.notifyItemRangeInserted(positionStart, adapter.getItemCount() - positionStart);
        }
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A type other than wallpaper, theme or ugc never matches, so such a fragment ignores
            // all three actions.
            String intentAction = intent.getAction();
            // Only react to the download broadcast matching this fragment's content type.
            boolean isCurrentDownload = "wallpaper".equals(getType(SearchResultFragment.this))
                    ? "com.transsion.theme.broadcast_wallpaper".equals(intentAction)
                    : "theme".equals(getType(SearchResultFragment.this))
                    ? "com.transsion.theme.broadcast_theme".equals(intentAction)
                    : "ugc".equals(getType(SearchResultFragment.this))
                            && "com.transsion.theme.DIY_THEME_DOWNLOAD_FINISH".equals(intentAction);
            if (isCurrentDownload) {
                int downloadId = intent.getIntExtra("downloadId", 0);
                // Ids of zero or below, including a missing extra that defaults to 0, are dropped.
                if (downloadId > 0) {
                    // The handler does the matching and adapter refresh; posting through it lets
                    // the same weak-reference check apply.
                    Message msg = new Message();
                    msg.what = downloadId;
                    getHandler(SearchResultFragment.this).sendMessage(msg);
                }
            }
        }
    };

    /**
     * Runs on the main thread since it scrolls the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PositionEvent event) {
        int position = event.getPosition();
        // The offset of one matches the title entry placed at index 0 of the first page's list.
        recyclerView.getLayoutManager().scrollToPosition((position + 1));
    }

    /**
     * Static accessors like this one give the handler, receiver and listeners access to the
     * fragment's fields; each returns the field as is.
     */
    static ArrayList getItems(SearchResultFragment fragment) {
        return fragment.items;
    }

    static MyGridLayoutManager getLayoutManager(SearchResultFragment fragment) {
        return fragment.layoutManager;
    }

    static ResultHandler getHandler(SearchResultFragment fragment) {
        return fragment.handler;
    }

    static String getKeyword(SearchResultFragment fragment) {
        return fragment.keyword;
    }

    static PullLoadMoreRecyclerView getRecyclerView(SearchResultFragment fragment) {
        return fragment.recyclerView;
    }

    static int getPage(SearchResultFragment fragment) {
        return fragment.page;
    }

    static SearchContract getPresenter(SearchResultFragment fragment) {
        return fragment.presenter;
    }

    static String getType(SearchResultFragment fragment) {
        return fragment.type;
    }

    static SearchResultAdapter getAdapter(SearchResultFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Returns totalPages, the count onLoadMore compares page against.
     */
    static int getPageCount(SearchResultFragment fragment) {
        return fragment.totalPages;
    }


}
