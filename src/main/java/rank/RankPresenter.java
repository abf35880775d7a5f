/*
 * Implements ThemeListView over ServerManager. loadThemes forwards to requestRank, which asks for
 * a sorted page of wallpapers and passes the parsed list and page count to the weakly held
 * LoadCallback. The raw JSON of the first page is cached in the default shared preferences under a
 * key chosen by rankType. release drops the view and the server client, after which requestRank
 * returns at once. cancelRequests works from the wallpaper query URL plus listKey.
 */
package rank;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.server.ParseCallback;
import app.server.ServerManager;
import app.server.ThemeDataParser;
import app.util.DebugConfig;
import app.util.HttpUrlUtils;
import callback.LoadCallback;

import presenter.ThemeListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads pages of sorted wallpapers for the ranking (type 1 weekly, 2 total) and for a category's
 * contents (type 4), and caches each first page where those screens read it back: the rankings
 * under "wp_json_rank_data" and "wp_json_total_rank_data", a category under "wallpaper" plus its
 * name. The wallpaper counterpart of ThemesListPresenter.
 */
public class RankPresenter implements ThemeListView {
    /**
     * Held weakly, so a screen that is gone can be collected; replies then skip the callback.
     */
    private WeakReference viewRef;
    private String listKey;
    private int rankType;
    /**
     * Null after release, which turns later requests and cancels into no-ops.
     */
    private ServerManager wallpapersApi;
    private SharedPreferences prefs;

    public RankPresenter(LoadCallback view, Context context, String key, int type) {
        viewRef = new WeakReference(view);
        this.listKey = key;
        this.rankType = type;
        wallpapersApi = new ServerManager(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private LoadCallback getView() {
        return (viewRef != null) ? (LoadCallback) viewRef.get() : null;
    }

    /**
     * Read when a reply arrives, not when its request is sent, so a change in between moves that
     * first page to the new type's cache key.
     */
    public void setRankType(int type) {
        rankType = type;
    }

    /**
     * Forgets the screen and the server client; later requests do nothing.
     */
    @Override
    public void release() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
        wallpapersApi = null;
    }

    @Override
    public void cancelRequests() {
        if (wallpapersApi != null) {
            // Cancels whatever ServerManager tracks under the wallpaper query URL joined with
            // listKey.
            wallpapersApi.cancelRequests(HttpUrlUtils.getWallpaperQueryUrl() + listKey);
        }
    }

    @Override
    public void loadThemes(String keyword, int page, int pageSize, String sort, String tag,
                           String type, int typeId) {
        // The keyword argument goes on as pathSuffix, the first argument of the query.
        requestRank(keyword, page, pageSize, sort, tag, type, typeId);
    }

    public void requestRank(String pathSuffix, final int page, int pageSize, String sort,
                            final String tag, final String type, int typeId) {
        if (wallpapersApi == null) {
            return;
        }
        wallpapersApi.queryWallpaperListWithSort(pathSuffix, page, pageSize, sort, tag, type, typeId,
                new ParseCallback() {
                    @Override
                    public void onParsed(String json) {
                        if (DebugConfig.debugEnabled) {
                            Log.d("RankPresenter", "onSuccess json=" + json);
                        }
                        // Only the first page is cached, keyed by rank type
                        if (prefs != null && page == 1) {
                            // Types 1 and 2 use fixed keys. Type 4 appends type or, when type is
                            // empty, tag; for example type "12" stores under "wallpaper12". Any
                            // other rank type, or type 4 with both empty, caches nothing.
                            if (rankType == 1) {
                                prefs.edit().putString("wp_json_rank_data", json).apply();
                            } else if (rankType == 2) {
                                prefs.edit().putString("wp_json_total_rank_data", json).apply();
                            } else if (rankType == 4) {
                                if (!TextUtils.isEmpty(type)) {
                                    prefs.edit().putString("wallpaper" + type, json).apply();
                                } else if (!TextUtils.isEmpty(tag)) {
                                    prefs.edit().putString("wallpaper" + tag, json).apply();
                                }
                            }
                        }
                        // Parsing runs for every page, whether or not it was cached.
                        ThemeDataParser parser = new ThemeDataParser();
                        ArrayList list = parser.parseNormalWallpapers(json);
                        LoadCallback view = getView();
                        // A collected or released view just misses the result.
                        if (view != null) {
                            view.onLoadSuccess(list, parser.getPageCount());
                        }
                    }

                    @Override
                    public void onCount(int errorCode) {
                        // The cache is not touched on error; the code is only passed on to a view
                        // that is still there.
                        LoadCallback view = getView();
                        if (view != null) {
                            view.onLoadError(errorCode);
                        }
                    }
                });
    }
}
