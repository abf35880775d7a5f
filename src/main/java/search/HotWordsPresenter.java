/*
 * Fetches hot search words through a ServerManager query, keeps the raw response string per type
 * in the "xTheme_pref" preferences, and hands the parsed keyword list to a HotWordsView. The view
 * and context are held only through weak references, so the presenter does not keep them alive.
 * After release() clears both references, a callback that arrives later still parses but reaches
 * no view. Wallpaper hot words are stored under "wphotwords" and every other type under
 * "hotwords".
 */
package search;

import android.content.Context;
import android.text.TextUtils;

import app.json.JsonAnalysis;
import app.recycler2.PreferenceUtils;
import app.server.ParseCallback;
import app.server.ServerManager;
import app.util.HttpUrlUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import http.HttpClient;

public class HotWordsPresenter implements HotWordsContract {
    private ServerManager hotWordsModel;
    private WeakReference contextRef;
    /**
     * Read only through getView(), which returns null once release() has run or the view has been
     * collected.
     */
    private WeakReference viewRef;

    public HotWordsPresenter(HotWordsView view, Context context) {
        viewRef = new WeakReference<>(view);
        contextRef = new WeakReference<>(context);
        hotWordsModel = new ServerManager(context);
    }

    @Override
    public void release() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }

        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }

        // Cancels pending requests keyed by the search-rank URL after the references are cleared.
        HttpClient.getInstance().cancel(HttpUrlUtils.getSearchRankUrl());
    }

    @Override
    public void loadHotWords(final String type) {
        ParseCallback hotWordsCallback = new ParseCallback() {
            @Override
            public void onParsed(String data) {
                // With no context the stored copy is neither compared nor updated, yet the data
                // below is still parsed and delivered.
                if (getContext() != null) {
                    String oldData;
                    if ("wallpaper".equals(type)) {
                        oldData = (String) PreferenceUtils.getPreference(getContext(), "xTheme_pref",
                                "wphotwords", "");
                    } else {
                        oldData = (String) PreferenceUtils.getPreference(getContext(), "xTheme_pref",
                                "hotwords", "");
                    }
                    // Stored hot words are unchanged: the view is not notified again
                    if (!TextUtils.isEmpty(oldData) && oldData.equals(data)) {
                        return;
                    }
                    if ("wallpaper".equals(type)) {
                        PreferenceUtils.putPreference(getContext(), "xTheme_pref",
                                "wphotwords", data);
                    } else {
                        PreferenceUtils.putPreference(getContext(), "xTheme_pref",
                                "hotwords", data);
                    }
                }

                // Also reached when the context is gone or the data differs from the stored copy.
                ArrayList hotWords = JsonAnalysis.parseKeywords(data);
                HotWordsView v = getView();
                if (v != null) {
                    v.onHotWordsLoaded(hotWords);
                }
            }

            // Counts are ignored for hot words.
            @Override
            public void onCount(int count) {

            }
        };

        // The callback looks up the context and view only when it runs, not when the query is
        // issued.
        hotWordsModel.queryHotWords(type, hotWordsCallback);
    }

    public Context getContext() {
        return contextRef != null ? (Context) contextRef.get() : null;
    }

    public HotWordsView getView() {
        return viewRef != null ? (HotWordsView) viewRef.get() : null;
    }
}
