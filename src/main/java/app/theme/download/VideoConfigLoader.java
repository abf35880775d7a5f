/*
 * Loads pages of video-show theme data through a server manager and hands the parsed results to a
 * load callback. The callback and the context are held weakly, so results are dropped once either
 * is garbage-collected or release clears them. The raw JSON of page 1 is also cached in
 * preferences. Cancelling sets the requester to null, and the next load builds a new one.
 */
package app.theme.download;

import android.content.Context;

import app.util.HttpUrlUtils;

import app.recycler2.PreferenceUtils;

import app.server.ParseCallback;
import app.server.ServerManager;
import app.server.ThemeDataParser;

import callback.LoadCallback;

import presenter.ThemeDownloadPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoConfigLoader implements ThemeDownloadPresenter {
    private WeakReference callback;
    private WeakReference contextRef;
    private ServerManager requester;

    public VideoConfigLoader(LoadCallback loadCallback, Context context) {
        callback = new WeakReference<>(loadCallback);
        contextRef = new WeakReference<>(context);
        requester = new ServerManager(getContext());
    }

    private Context getContext() {
        return contextRef != null ? (Context) contextRef.get() : null;
    }

    private LoadCallback getCallback() {
        return callback != null ? (LoadCallback) callback.get() : null;
    }

    @Override
    public void release() {
        if (callback != null) {
            callback.clear();
            callback = null;
        }
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
    }

    @Override
    public void fetchThemeData() {
        if (requester != null) {
            // Cancels requests keyed by the video-show query URL, then drops the requester so that
            // loadThemeData must create a new one.
            requester.cancelRequests(HttpUrlUtils.getVideoShowQueryUrl());
            requester = null;
        }
    }

    @Override
    public void loadThemeData(final int page, int pagesize, String search) {
        ParseCallback parseCallback = new ParseCallback() {
            @Override
            public void onParsed(String json) {
                ThemeDataParser themeDataParser = new ThemeDataParser();
                ArrayList resourceList = themeDataParser.parseAllResources(json);
                // Only the raw JSON of the first page is cached, under key video_show_json in the
                // xConfig preferences, so later pages never overwrite it.
                if (getContext() != null && page == 1) {
                    PreferenceUtils.putPreference(getContext(), "xConfig", "video_show_json", json);
                }
                int count = themeDataParser.getPageCount();
                LoadCallback callback = getCallback();
                if (callback != null) {
                    callback.onLoadSuccess(resourceList, count);
                }
            }

            @Override
            public void onCount(int count) {
                LoadCallback callback = getCallback();
                if (callback != null) {
                    // A count that arrives through onCount is passed on as a load error, not as a
                    // success.
                    callback.onLoadError(count);
                }
            }
        };
        // Rebuilds the requester after fetchThemeData has nulled it. After release, getContext
        // returns null and that null is passed to the new manager.
        if (requester == null) {
            requester = new ServerManager(getContext());
        }
        requester.queryVideoShowList(page, pagesize, search, parseCallback);
    }
}
