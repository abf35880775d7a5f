/*
 * Loads the resource list of one topic for a given resolution and topic id. The category string
 * chooses one of three parsers. A non-empty result is cached under the caller's key and delivered
 * together with the parser's description and span count. An empty result is reported as error mode
 * 1. An unknown category is reported as mode 2 without parsing. Network errors go to onLoadError.
 * The view is held weakly, so responses that arrive after release or collection are dropped.
 */
package presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.server.ParseCallback;
import app.server.ServerManager;
import app.server.ThemeDataParser;
import app.util.DebugConfig;
import app.util.HttpUrlUtils;
import callback.ThemeDataListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * <p>
 * {@link TopicDetailPresenter}实现类
 *
 * </p>
 *
 * see {@link TopicDetailPresenter}
 
 */
public class TopicDetailPresenterImpl implements TopicDetailPresenter {
    private WeakReference viewRef;

    /**
     * Chooses the parser in onParsed and completes the cancel URL.
     */
    private String category;

    private SharedPreferences preferences;
    private ServerManager apiClient;

    /**
     * @param view     view，所有详细主题列表，弱引用
     * @param mContext context，上下文
     * @param tag      tag，如：wallpaper or theme
     */
    public TopicDetailPresenterImpl(ThemeDataListener view, Context mContext, String tag) {
        // Weak reference lets the view be collected while a request is pending.
        viewRef = new WeakReference(view);
        category = tag;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        apiClient = new ServerManager(mContext);
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }

        if (apiClient != null) {
            apiClient = null;
        }
    }

    /**
     * 根据弱引用获取列表view
     */
    private ThemeDataListener getView() {
        return viewRef != null ? (ThemeDataListener) viewRef.get() : null;
    }

    /**
     * 取消主题明细的网络请求<br>
     */
    @Override
    public void cancelTopicDetailRequest() {
        if (apiClient != null) {
            // Cancels only the topic-by-id request whose URL ends with this category.
            String url = HttpUrlUtils.getTopicByIdUrl() + category;
            apiClient.cancelRequests(url);
        }
    }

    /**
     * 向服务器加载主题明细
     *
     * @param name    缓存数据的键
     * @param resolution 分辨率（密度等级）
     * @param topicId 主题id
     */
    @Override
    public void loadTopicDetail(final String name, final int resolution, final int topicId) {
        // Logged unconditionally, unlike the debug-gated logs.
        Log.d("TopicDetailCompl", "loadData id=" + topicId + "    name= " + name);

        ParseCallback callback = new ParseCallback() {

            @Override
            public void onParsed(String response) {
                if (DebugConfig.debugEnabled) {
                    Log.d("TopicDetailCompl", "onSuccess json=" + response);
                }

                // A fresh parser per response; getDescription and getSpanCount are read from it
                // after parsing, so they reflect this response only.
                ThemeDataParser helper = new ThemeDataParser();

                ThemeDataListener view = getView();
                //如果view销毁了，则什么都不处理
                if (view == null) {
                    Log.e("TopicDetailCompl", "httpDataLoaded: view is null, mOwner = " + category);
                    return;
                }

                ArrayList result;

                //主题明细
                if ("theme".equals(category)) {
                    result = helper.parseTopicDetail(response);
                    //非空且加载成功
                    if (!result.isEmpty()) {
                        //保存数据
                        if (preferences != null) {
                            preferences.edit().putString(name, response).apply();
                        }
                        //通知数据加载成功，传入分析数据
                        view.onDataLoaded(result, helper.getDescription(), helper.getSpanCount());
                        // Returning here skips the mode-1 error below.
                        return;
                    }
                } else if ("wallpaper".equals(category)) {//壁纸明细
                    result = helper.parseWpTopicDetail(response);

                    if (!result.isEmpty()) {
                        //保存数据
                        if (preferences != null) {
                            preferences.edit().putString(name, response).apply();
                        }
                        //通知数据加载成功，传入分析数据
                        view.onDataLoaded(result, helper.getDescription(), helper.getSpanCount());
                        return;
                    }
                } else if ("themeAll".equals(category)) {//精选明细
                    result = helper.parseThemeAllTopics(response);
                    if (!result.isEmpty()) {
                        //保存数据
                        if (preferences != null) {
                            preferences.edit().putString(name, response).apply();
                        }
                        //通知数据加载成功，传入分析数据
                        view.onDataLoaded(result, helper.getDescription(), helper.getSpanCount());
                        return;
                    }
                } else {//未明确的主题明细
                    // Mode 2: any category other than "theme", "wallpaper" or "themeAll"; nothing
                    // is parsed or cached.
                    int mode = 2;
                    view.onDataLoadError(name, resolution, topicId, mode);
                    return;
                }

                //解析结果为空
                int mode = 1;
                view.onDataLoadError(name, resolution, topicId, mode);
            }

            @Override
            public void onCount(int errorCode) {
                ThemeDataListener view = getView();
                //判断view是否存在
                if (view != null) {
                    view.onLoadError(errorCode);
                } else {
                    Log.e("TopicDetailCompl", "httpLoadedError: view is null, error = " + errorCode);
                }
            }

        };

        // Category is sent with the query, so the server response matches the parser chosen above.
        apiClient.queryTopicResourceList(resolution, topicId, category, callback);
    }
}
