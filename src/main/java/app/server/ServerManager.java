/*
 * Builds one request per content query. Each request takes a base URL from HttpUrlUtils and may
 * append a path suffix. It adds query parameters and executes with a callback that keeps every
 * argument. Each query has two overloads: the short one passes AccountManager.canRefreshToken() as
 * the retry flag, and the long one takes the flag explicitly and is what the matching Retry class
 * calls with false. Device values read in the constructor are shared by several queries.
 */
package app.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import account.AccountManager;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.HttpUrlUtils;
import http.HttpClient;
import request.BaseRequest;

/**
 * 线上服务器主题资源接口，在线拉取主题分类、分类列表、主题详情、搜索主题/壁纸等
 */
public class ServerManager {

    /**
     * Stays empty when the constructor gets a null Context; queryThemesList then omits mcc, while
     * the single-resource and topic queries send it as is.
     */
    private String mcc = "";
    
    /**
     * Read once from AppEnvironment and 0 after a null Context; sent by the search and theme list
     * queries, while the topic queries take their own value instead.
     */
    private int resolution; // 分辨率

    /**
     * A null Context leaves mcc empty and resolution 0 rather than failing.
     */
    public ServerManager(Context context) {
        if (null != context) {
            mcc = AppEnvironment.getImsi();
            resolution = AppEnvironment.getDensityLevel(context);
        }
    }

    /**
     * 查询 UGC 主题列表
     */
    public void queryDiyThemesList(int pageNum, int pageSize, String sort,
            ParseCallback callback) {
        // The retry flag is fixed when the request is made: if no refresh is possible now, a later
        // 401 goes straight to the caller's onCount.
        queryDiyThemesList(pageNum, pageSize, sort, callback, AccountManager.getInstance().canRefreshToken());
    }

    /**
     * Called directly by DiyThemesRetry with retry false. sort is sent only when non-empty, so
     * null and "" both leave it out.
     */
    public void queryDiyThemesList(int pageNum, int pageSize, String sort, ParseCallback callback,
        boolean retry) {
        final String getUrl = HttpUrlUtils.getUgcQueryUrl();
        final BaseRequest request = new HttpRequest(getUrl);
        request.url(getUrl);
        request.params("pageNum", pageNum);
        request.params("pageSize", pageSize);
        if (!TextUtils.isEmpty(sort)) {
            request.params("sort", sort);
        }
        request.params("brand", 1);
        request.execute(new DiyThemesCallback(this, callback, retry, pageNum, pageSize, sort));
    }

    /**
     * 查询资源类型列表.
     */
    public void queryResourceTypeList(String owner, ParseCallback callback) {
        queryResourceTypeList(owner, callback, AccountManager.getInstance().canRefreshToken());
    }

    public void queryResourceTypeList(String owner, ParseCallback callback, boolean retry) {
        final String getUrl = HttpUrlUtils.getTypeListUrl();
        final BaseRequest request = new SimpleRequest(getUrl);
        // The owner is used twice: appended to the URL path and sent as typeOwner; for example,
        // owner "x" requests getTypeListUrl() + "x" with typeOwner=x. By Java string
        // concatenation, a null owner appends the text "null".
        request.url(getUrl + owner);
        request.params("typeOwner", owner);

        request.execute(new ResourceTypeListCallback(this, callback, retry, owner));
    }

    /**
     * 查询热搜词
     */
    public void queryHotWords(String type, ParseCallback callback) {
        queryHotWords(type, callback, AccountManager.getInstance().canRefreshToken());
    }

    public void queryHotWords(String type, ParseCallback callback, boolean retry) {
        final String getUrl = HttpUrlUtils.getSearchRankUrl();
        final BaseRequest request = new SimpleRequest(getUrl);
        request.url(getUrl);
        // type is sent even when null or empty, unlike the optional filters in the list queries.
        request.params("type", type);

        request.execute(new HotWordsCallback(this, callback, retry, type));
    }

    /**
     * 查询搜索资源
     */
    public void querySearchResources(String keyWord, String resType, int pageNum, int pageSize,
            String pageNumUrl, ParseCallback callback) {
        querySearchResources(keyWord, resType, pageNum, pageSize, pageNumUrl, callback, 
                AccountManager.getInstance().canRefreshToken());
    }

    public void querySearchResources(String keyWord, String resType, int pageNum, int pageSize,
            String pageNumUrl, ParseCallback callback, boolean retry) {
        final String getUrl = HttpUrlUtils.getSearchResourceUrl();
        final BaseRequest request = new HttpRequest(getUrl);
        // pageNumUrl is appended to the search URL and saved by the callback as pathSuffix, so a
        // retry uses the same path.
        request.url(getUrl + pageNumUrl);
        // resolution goes out as a string here. mcc below is read again from AppEnvironment, not
        // from the field, so it does not depend on the constructor's Context.
        request.params("resolution", resolution + "");
        request.params("resType", resType);
        request.params("keyWord", keyWord);
        request.params("pageNum", pageNum);
        request.params("pageSize", pageSize);
        request.params("model", AppEnvironment.getDeviceModel());
        request.params("mcc", AppEnvironment.getImsi());
        // isFree and brand are fixed values on every search.
        request.params("isFree", 1);
        request.params("brand", 1);

        request.execute(new SearchResourceCallback(this, callback, retry, keyWord, resType, pageNum,
                pageSize, pageNumUrl));
    }

    /**
     * 请求单个资源
     */
    public void querySingleResource(int id, String pageUrlParam, ParseCallback callback) {
        querySingleResource(id, pageUrlParam, callback, AccountManager.getInstance().canRefreshToken());
    }

    public void querySingleResource(int id, String pageUrlParam, ParseCallback callback,
            boolean retry) {
        // The id is logged before the request only when debug logging is on.
        if (DebugConfig.debugEnabled) {
            Log.d("ServerManager", "querySingleResource id=" + id);
        }
        final String getUrl = HttpUrlUtils.getSingleResourceUrl();
        final BaseRequest request = new SimpleRequest(getUrl);
        request.url(getUrl + pageUrlParam);
        request.params("id", id);
        request.params("mcc", mcc);

        request.execute(new SingleResourceCallback(this, callback, retry, id, pageUrlParam));
    }

    /**
     * 请求分类所属的主题
     */
    public void queryThemesList(String pageUrlParam, int pageNum, int pageSize, String sort,
            String tag, String type, int typeId, int isFree, ParseCallback callback) {
        queryThemesList(pageUrlParam, pageNum, pageSize, sort, tag, type, typeId, isFree,
                callback, AccountManager.getInstance().canRefreshToken());
    }

    /**
     * Filters go out only when they carry something: sort, type and tag when non-empty, typeId
     * when positive. For example, typeId 0 with tag "" sends neither. pageNum, pageSize, isFree,
     * brand, resolution and model are sent every time.
     */
    public void queryThemesList(String pageUrlParam, int pageNum, int pageSize, String sort, String tag,
            String type, int typeId, int isFree, ParseCallback callback, boolean retry) {
        final String getUrl = HttpUrlUtils.getThemeQueryUrl();
        final BaseRequest request = new HttpRequest(getUrl);
        request.url(getUrl + pageUrlParam);
        request.params("pageNum", pageNum);
        request.params("pageSize", pageSize);
        request.params("isFree", isFree);
        if (!TextUtils.isEmpty(sort)) {
            request.params("sort", sort);
        }
        if (!TextUtils.isEmpty(type)) {
            request.params("type", type);
        }
        if (!TextUtils.isEmpty(tag)) {
            request.params("tag", tag);
        }
        if (typeId > 0) {
            request.params("typeId", typeId);
        }
        request.params("brand", 1);
        request.params("resolution", resolution);
        request.params("model", AppEnvironment.getDeviceModel());
        if (!TextUtils.isEmpty(mcc)) {
            request.params("mcc", mcc);
        }
        // Every query value goes into the callback so ThemesListRetry can rebuild the identical
        // request.
        request.execute(new ThemesListCallback(this, callback, retry, pageUrlParam, pageNum, pageSize,
                sort, tag, type, typeId, isFree));
    }

    /**
     * 请求专题列表
     */
    public void queryThemeTopicList(int resolution, String pageUrlParam, ParseCallback callback) {
        queryThemeTopicList(resolution, pageUrlParam, callback, AccountManager.getInstance().canRefreshToken());
    }

    /**
     * The resolution argument is sent, not the field. pageUrlParam is both the URL suffix and the
     * type parameter, and ThemeTopicListCallback keeps it under the name type for the retry.
     */
    public void queryThemeTopicList(int resolution, String pageUrlParam, ParseCallback callback,
        boolean retry) {
        final String getUrl = HttpUrlUtils.getTopicQueryUrl();
        final BaseRequest request = new HttpRequest(getUrl);
        request.url(getUrl + pageUrlParam);
        request.params("resolution", resolution);
        request.params("mcc", mcc);
        request.params("type", pageUrlParam);

        request.execute(new ThemeTopicListCallback(this, callback, retry, resolution, pageUrlParam));
    }

    /**
     * 请求专题包含的资源列表
     */
    public void queryTopicResourceList(int resolution, int id, String pageUrlParam,
            ParseCallback callback) {
        queryTopicResourceList(resolution, id, pageUrlParam, callback,
                AccountManager.getInstance().canRefreshToken());
    }

    public void queryTopicResourceList(int resolution, int id, String pageUrlParam,
            ParseCallback callback, boolean retry) {
        final String getUrl = HttpUrlUtils.getTopicByIdUrl();
        final BaseRequest request = new HttpRequest(getUrl);
        request.url(getUrl + pageUrlParam);
        request.params("resolution", resolution);
        request.params("mcc", mcc);
        // The id is sent as a string here, while querySingleResource sends it as an int.
        request.params("id", id + "");

        request.execute(new TopicResourceListCallback(this, callback, retry, resolution, id,
                pageUrlParam));
    }

    /**
     * 请求视频动态主题列表
     */
    public void queryVideoShowList(int pageNum, int pageSize, String sort, ParseCallback callback) {
        queryVideoShowList(pageNum, pageSize, sort, callback, AccountManager.getInstance().canRefreshToken());
    }

    /**
     * Sends no brand, resolution, mcc or model; only paging and the optional sort.
     */
    public void queryVideoShowList(int pageNum, int pageSize, String sort, ParseCallback callback,
        boolean retry) {
        final String getUrl = HttpUrlUtils.getVideoShowQueryUrl();
        final BaseRequest request = new HttpRequest(getUrl);
        request.url(getUrl);
        request.params("pageNum", pageNum);
        request.params("pageSize", pageSize);

        if (!TextUtils.isEmpty(sort)) {
            request.params("sort", sort);
        }

        request.execute(new VideoShowCallback(this, callback, retry, pageNum, pageSize, sort));
    }

    /**
     * 请求壁纸列表
     */
    public void queryWallpaperList(String pathSuffix, int pageNum, int pageSize, String type,
            String tag, ParseCallback callback) {
        queryWallpaperList(pathSuffix, pageNum, pageSize, type, tag, callback,
                AccountManager.getInstance().canRefreshToken());
    }

    /**
     * type and tag are optional here, and there is no sort or typeId; queryWallpaperListWithSort
     * shares this base URL and adds those.
     */
    public void queryWallpaperList(String pathSuffix, int pageNum, int pageSize, String type, String tag,
            ParseCallback callback, boolean retry) {
        final String getUrl = HttpUrlUtils.getWallpaperQueryUrl();
        final BaseRequest request = new HttpRequest(getUrl);
        request.url(getUrl + pathSuffix);
        request.params("pageNum", pageNum);
        request.params("pageSize", pageSize);
        request.params("brand", 1);
        if (!TextUtils.isEmpty(type)) {
            request.params("type", type);
        }
        if (!TextUtils.isEmpty(tag)) {
            request.params("tag", tag);
        }

        request.execute(new WallpaperListCallback(this, callback, retry, pathSuffix, pageNum, pageSize,
                type, tag));
    }

    /**
     * 请求壁纸排序列表
     */
    public void queryWallpaperListWithSort(String pathSuffix, int pageNum, int pageSize,
            String sort, String tag, String type, int typeId, ParseCallback callback) {
        queryWallpaperListWithSort(pathSuffix, pageNum, pageSize, sort, tag, type, typeId,
                callback, AccountManager.getInstance().canRefreshToken());
    }

    public void queryWallpaperListWithSort(String pathSuffix, int pageNum, int pageSize, String sort,
            String tag, String type, int typeId, ParseCallback callback, boolean retry) {
        final String getUrl = HttpUrlUtils.getWallpaperQueryUrl();
        final BaseRequest request = new HttpRequest(getUrl);
        request.url(getUrl + pathSuffix);
        request.params("pageNum", pageNum);
        request.params("pageSize", pageSize);
        if (!TextUtils.isEmpty(sort)) {
            request.params("sort", sort);
        }
        if (!TextUtils.isEmpty(tag)) {
            request.params("tag", tag);
        }
        // type is checked only for null, so an empty string is still sent as type=; sort and tag
        // are dropped when empty, and typeId when not positive.
        if (null != type) {
            request.params("type", type);
        }
        if (typeId > 0) {
            request.params("typeId", typeId);
        }
        request.params("brand", 1);

        request.execute(new WallpaperSortListCallback(this, callback, retry, pathSuffix, pageNum,
                pageSize, sort, tag, type, typeId));
    }

    public void cancelRequests(String requester) {
        // Cancels whatever the shared HttpClient holds under the requester tag.
        HttpClient.getInstance().cancelTag(requester);
    }

}
