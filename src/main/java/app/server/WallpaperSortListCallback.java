/*
 * Handles the reply to ServerManager.queryWallpaperListWithSort. It forwards status-200 JSON to
 * onParsed and maps other statuses and failures to onCount codes. All sort and filter arguments
 * are saved unfiltered. On a 401 with retrying allowed, WallpaperSortListRetry can rebuild the
 * same request after AccountManager refreshes the token, with the query's null, empty and
 * non-positive checks applied again.
 */
package app.server;

import android.util.Log;

import account.AccountManager;
import app.json.JsonAnalysis;
import app.util.DebugConfig;
import app.util.HttpUrlUtils;

import net.melsatia.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

class WallpaperSortListCallback extends StringCallback {

    final ServerManager serverManager;
    final ParseCallback parseCallback;
    final boolean retryOnUnauthorized;
    /**
     * The suffix the query appended to the wallpaper URL.
     */
    final String pathSuffix;
    final int pageNum;
    final int pageSize;
    final String sort;
    final String tag;
    /**
     * An empty string is still sent by the query, since only null is skipped, and the retry
     * repeats that.
     */
    final String type;
    /**
     * The query sends this only when positive.
     */
    final int typeId;

    WallpaperSortListCallback(ServerManager serverManager, ParseCallback parseCallback,
        boolean retryOnUnauthorized, String pathSuffix, int pageNum, int pageSize, String sort,
        String tag, String type, int typeId) {
        this.serverManager = serverManager;
        this.parseCallback = parseCallback;
        this.retryOnUnauthorized = retryOnUnauthorized;
        this.pathSuffix = pathSuffix;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.sort = sort;
        this.tag = tag;
        this.type = type;
        this.typeId = typeId;
    }

    @Override
    public void onSuccess(String json, Call call, Response response) {
        if (DebugConfig.debugEnabled) {
            Log.d("ServerManager", "queryWallpaperList json=" + json);
        }
        // The body's status, not the network result, decides between onParsed and onCount.
        int errorCode = JsonAnalysis.parseStatus(json);
        if (errorCode == 200) {
            parseCallback.onParsed(json);
        } else {
            parseCallback.onCount(HttpUrlUtils.parseErrorCode(errorCode));
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        if (DebugConfig.debugEnabled) {
            Log.e("ServerManager", "queryWallpaperList e=" + e);
        }
        // A missing response or any code other than 401 skips the refresh.
        if (response != null && response.code() == 401) {
            if (retryOnUnauthorized) {
                AccountManager.getInstance().refreshToken(new WallpaperSortListRetry(this));
            } else {
                parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
            }
        } else {
            parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
        }
        // Closed on every error path; the retry makes its own request.
        HttpUrlUtils.closeResponse(response);
    }

}
