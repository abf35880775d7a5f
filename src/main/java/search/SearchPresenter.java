/*
 * Runs paged resource searches through ServerManager and sends the parsed results to a weakly held
 * SearchView. Every query carries a requestId fixed when the presenter is built. loadMore() only
 * cancels the request keyed by the search URL plus that id, and release() cancels by the bare
 * search URL.
 */
package search;

import android.content.Context;

import app.server.ParseCallback;
import app.server.ServerManager;
import app.server.ThemeDataParser;
import app.util.HttpUrlUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import http.HttpClient;

public class SearchPresenter implements SearchContract {
    private ServerManager model;
    private WeakReference viewRef;
    private String requestId;

    public SearchPresenter(SearchView view, Context context) {
        this.viewRef = new WeakReference<>(view);
        this.model = new ServerManager(context);
        // Millisecond timestamp as a string, the same for every search this instance makes.
        requestId = System.currentTimeMillis() + "";
    }

    @Override
    public void release() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }

        HttpClient.getInstance().cancel(HttpUrlUtils.getSearchResourceUrl());
    }

    @Override
    public void loadMore() {
        // Starts no new page; it only cancels a request keyed by URL plus requestId.
        HttpClient.getInstance().cancel(HttpUrlUtils.getSearchResourceUrl() + requestId);
    }

    @Override
    public void search(String name, String type, int page, int pageCapacity) {
        ParseCallback searchCallback = new ParseCallback() {
            @Override
            public void onParsed(String data) {
                // A fresh parser for each response; the totals and page count are read from it
                // after parsing.
                ThemeDataParser parser = new ThemeDataParser();
                ArrayList searchItems = parser.parseSearchResources(data);
                if (getView() != null) {
                    getView().onSearchResult(searchItems, parser.getTotalCount(), parser.getPageCount());
                }
            }

            // Used here as the failure path: the count is ignored and the view gets
            // onSearchError().
            @Override
            public void onCount(int count) {
                if (getView() != null) {
                    getView().onSearchError();
                }
            }
        };

        model.querySearchResources(name, type, page, pageCapacity, requestId, searchCallback);
    }

    public SearchView getView() {
        return viewRef != null ? (SearchView) viewRef.get() : null;
    }
}
