/*
 * Handles the reply to ServerManager.queryWallpaperList. JSON with status 200 goes to onParsed,
 * and other statuses or failures go to onCount as HttpUrlUtils error codes. The path suffix,
 * paging, type and tag are kept so that a 401 while retrying is allowed can be followed by a token
 * refresh and the same request through WallpaperListRetry.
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

class WallpaperListCallback extends StringCallback {

    final ServerManager serverManager;
    final ParseCallback parseCallback;
    final boolean retryOnUnauthorized;
    /**
     * The suffix the query appended to the wallpaper URL.
     */
    final String pathSuffix;
    final int pageNum;
    final int pageSize;
    final String type;
    /**
     * Saved unfiltered; the query drops type and tag when empty, and the retry repeats that check.
     */
    final String tag;

    WallpaperListCallback(ServerManager serverManager, ParseCallback parseCallback,
        boolean retryOnUnauthorized, String pathSuffix, int pageNum, int pageSize, String type,
        String tag) {
        this.serverManager = serverManager;
        this.parseCallback = parseCallback;
        this.retryOnUnauthorized = retryOnUnauthorized;
        this.pathSuffix = pathSuffix;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.type = type;
        this.tag = tag;
    }

    @Override
    public void onSuccess(String json, Call call, Response response) {
        if (DebugConfig.debugEnabled) {
            Log.d("ServerManager", "queryWallpaperList json=" + json);
        }
        // Only a body status of 200 is treated as data.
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
        // A null response or any code other than 401 is reported directly.
        if (response != null && response.code() == 401) {
            if (retryOnUnauthorized) {
                AccountManager.getInstance().refreshToken(new WallpaperListRetry(this));
            } else {
                parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
            }
        } else {
            parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
        }
        // Closed whichever branch ran.
        HttpUrlUtils.closeResponse(response);
    }

}
