/*
 * Loads pages of themes for a list and passes them to a weakly held RankDataListener. loadThemes
 * asks ServerManager for the list. On success, the JSON of page 1 is saved in the default
 * SharedPreferences under a key chosen by listType, then parsed into a list and a page count for
 * onThemesLoaded, while a failure count goes to onLoadFailed. buyTheme reports true whenever
 * PayRequestManager returns a parsed reply. destroy cancels payment and list requests and then
 * drops the view, context and server manager, after which loadThemes does nothing.
 */
package app.theme.online;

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
import callback.RankDataListener;

import com.transsion.theme.pay.PayRequestManager;

import presenter.ThemeListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThemesListPresenter implements ThemeListView {
    private WeakReference viewRef;
    private WeakReference contextRef;
    /**
     * Appended to the theme query URL to pick out the requests that cancelRequests cancels.
     */
    private String listKey;
    /**
     * Chooses the cache key: 0, 1, 2 or 4. Any other value skips caching, and setListType can
     * change it between loads.
     */
    private int listType;
    private ServerManager themesApi;
    private SharedPreferences prefs;

    public ThemesListPresenter(RankDataListener view, Context context, String key, int type) {
        viewRef = new WeakReference(view);
        contextRef = new WeakReference(context);
        this.listKey = key;
        this.listType = type;
        themesApi = new ServerManager(getContext());
        // The constructor dereferences context directly, so a null context throws a
        // NullPointerException. Using the application context lets prefs outlive the passed
        // context.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private Context getContext() {
        return (contextRef != null) ? (Context) contextRef.get() : null;
    }

    private RankDataListener getView() {
        return (viewRef != null) ? (RankDataListener) viewRef.get() : null;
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
        if (themesApi != null) {
            themesApi = null;
        }
    }

    @Override
    public void cancelRequests() {
        if (themesApi != null) {
            // The URL is the theme query base with listKey appended, so only requests for this
            // list are cancelled.
            String url = HttpUrlUtils.getThemeQueryUrl() + listKey;
            themesApi.cancelRequests(url);
        }
    }

    @Override
    public void loadThemes(String keywords, int page, int listRow, String wallpaperType,
                           String ringToneType, String class1, int categoryId) {
        if (themesApi == null) {
            return;
        }
        themesApi.queryThemesList(keywords, page, listRow, wallpaperType, ringToneType, class1,
                categoryId, 1, new ParseCallback() {
                    @Override
                    public void onParsed(String json) {
                        if (DebugConfig.debugEnabled) {
                            Log.d("ThemesListCompl", "onSuccess json=" + json);
                        }
                        // Only the first page is cached, keyed by list type
                        if (prefs != null && page == 1) {
                            if (listType == 0) {
                                prefs.edit().putString(
                                        "th_json_all_data",
                                        json).apply();
                            } else if (listType == 1) {
                                prefs.edit().putString(
                                        "th_json_rank_data",
                                        json).apply();
                            } else if (listType == 2) {
                                prefs.edit().putString(
                                        "th_json_total_rank_data",
                                        json).apply();
                            } else if (listType == 4) {
                                // For type 4 the key is class1 plus "detail", or ringToneType plus
                                // "detail" when class1 is empty; example: class1 "music" gives
                                // "musicdetail". With both empty, nothing is cached.
                                if (!TextUtils.isEmpty(class1)) {
                                    prefs.edit().putString(class1 + "detail", json).apply();
                                } else if (!TextUtils.isEmpty(ringToneType)) {
                                    prefs.edit().putString(ringToneType + "detail",
                                            json).apply();
                                }
                            }
                        }
                        // Every successful page is parsed, cached or not. The page count is read
                        // from the same parser after parseNormalThemes.
                        ThemeDataParser parser = new ThemeDataParser();
                        ArrayList list = parser.parseNormalThemes(json);
                        int cnt = parser.getPageCount();
                        RankDataListener view = getView();
                        if (view != null) {
                            view.onThemesLoaded(list, cnt);
                        }
                    }

                    @Override
                    public void onCount(int count) {
                        // A failure passes its count to onLoadFailed, and only while the view is
                        // still attached.
                        RankDataListener view = getView();
                        if (view != null) {
                            view.onLoadFailed(count);
                        }
                    }
                });
    }

    public void buyTheme(long id, String key) {
        // The reply's content is never inspected, so any parsed response reports true. Failures
        // arriving in onCount report nothing.
        PayRequestManager.getUserBuyList(id, key, new ParseCallback() {
            @Override
            public void onParsed(String json) {
                RankDataListener view = getView();
                if (view != null) {
                    view.onPurchaseChecked(true);
                }
            }

            @Override
            public void onCount(int count) {
            }
        });
    }

    public void destroy() {
        // Order matters here: cancelRequests needs themesApi, which release sets to null, so the
        // cancels come first.
        cancelPayment();
        cancelRequests();
        release();
    }

    /**
     * Affects only which preferences key the next page 1 is cached under.
     */
    public void setListType(int type) {
        listType = type;
    }

    public void cancelPayment() {
        // Cancels every PayRequestManager request, not only those this presenter started.
        PayRequestManager.cancelAllRequests();
    }
}
