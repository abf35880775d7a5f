/*
 * Loads the topic (banner) list of a type from the server. The raw JSON is cached in default
 * shared preferences under "th_json_topic_data" or "wp_json_topic_data", then parsed with
 * JsonAnalysis.parseBannerList and delivered to a weakly held LoadCallback. Errors are forwarded
 * to the same callback. release clears the view reference and client, so late responses reach no
 * view.
 */
package presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.json.JsonAnalysis;
import app.server.ParseCallback;
import app.server.ServerManager;
import app.util.DebugConfig;
import app.util.HttpUrlUtils;
import callback.LoadCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * <p>
 * {@link TopicListPresenter}实现类
 *
 * </p>
 *
 * see {@link TopicListPresenter}
 
 */
public class TopicListPresenterImpl implements TopicListPresenter {
    /**
     * Weak, so a pending request does not keep the list view alive.
     */
    private WeakReference listRef;
    /**
     * Appended to the topic query URL to select the request to cancel.
     */
    private String category;

    private SharedPreferences preferences;
    private ServerManager apiClient;

    /**
     * @param view     view，所有主题列表，即所有Banner，父view，弱引用
     * @param mContext context，上下文
     * @param tag      tag，如：wallpaper or theme
     */
    public TopicListPresenterImpl(LoadCallback view, Context mContext, String tag) {
        listRef = new WeakReference(view);
        category = tag;

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        apiClient = new ServerManager(mContext);
    }


    /**
     * 释放资源
     */
    @Override
    public void release() {
        if (listRef != null) {
            listRef.clear();
            // Clearing first makes any callback still holding the reference see null.
            listRef = null;
        }

        if (apiClient != null) {
            apiClient = null;
        }
    }

    /**
     * 取消主题列表的网络请求<br>
     *
     */
    @Override
    public void cancelTopicListRequest() {
        if (apiClient != null) {
            // Cancels only requests whose URL is the topic query URL followed by the category.
            String url = HttpUrlUtils.getTopicQueryUrl() + category;
            apiClient.cancelRequests(url);
        }
    }

    /**
     * 向服务器加载主题列表也就是banner对应的详细列表
     *
     * @param displayType box|banner，主题大图小图
     * @param type        网络请求数据类型，如：wallpaper or theme
     */
    @Override
    public void loadTopicList(final int displayType, final String type) {
        ParseCallback callback = new ParseCallback() {
            @Override
            public void onParsed(String response) {
                if (DebugConfig.debugEnabled) {
                    Log.d("TopicListCompl", "onSuccess json=" + response);
                }

                //保存数据
                if (preferences != null) {
                    // Types other than "theme" and "wallpaper" are not cached but are still parsed
                    // and delivered.
                    if ("theme".equals(type)) {//主题分类
                        preferences.edit().putString("th_json_topic_data", response).apply();
                    } else if ("wallpaper".equals(type)) {//壁纸分类
                        preferences.edit().putString("wp_json_topic_data", response).apply();
                    }
                }

                //分析数据
                ArrayList result = JsonAnalysis.parseBannerList(response);
                //通知数据加载成功，传入分析数据
                LoadCallback view = getView();
                if ((view != null)) {
                    // The second argument is always 0 for topic lists.
                    view.onLoadSuccess(result, 0);
                }
            }

            @Override
            public void onCount(int errorCode) {
                LoadCallback view = getView();
                if (view != null) {
                    // Errors are dropped when the view is gone.
                    view.onLoadError(errorCode);
                }
            }
        };

        // displayType and type are passed through unchanged; the response arrives through the
        // callback above.
        apiClient.queryThemeTopicList(displayType, type, callback);
    }

    /**
     * 根据弱引用获取列表view
     */
    private LoadCallback getView() {
        // Null after release or after the view has been garbage collected.
        return listRef != null ? (LoadCallback) listRef.get() : null;
    }

}
