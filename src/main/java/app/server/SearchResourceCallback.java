/*
 * Handles the reply to ServerManager.querySearchResources. It passes status-200 JSON to onParsed
 * and turns every other status or failure into an onCount code. All search arguments, including
 * the path suffix, are kept so that a 401 received while retrying is allowed can be answered with
 * a token refresh followed by the identical search through SearchResourceRetry.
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

class SearchResourceCallback extends StringCallback {

    final ServerManager serverManager;
    final ParseCallback parseCallback;
    final boolean retryOnUnauthorized;
    final String keyWord;
    final String resType;
    final int pageNum;
    final int pageSize;
    /**
     * Holds the pageNumUrl the query appended to the search URL, so the retry hits the same path.
     */
    final String pathSuffix;

    SearchResourceCallback(ServerManager serverManager, ParseCallback parseCallback,
        boolean retryOnUnauthorized, String keyWord, String resType, int pageNum, int pageSize,
        String pathSuffix) {
        this.serverManager = serverManager;
        this.parseCallback = parseCallback;
        this.retryOnUnauthorized = retryOnUnauthorized;
        this.keyWord = keyWord;
        this.resType = resType;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.pathSuffix = pathSuffix;
    }

    @Override
    public void onSuccess(String json, Call call, Response response) {
        if (DebugConfig.debugEnabled) {
            Log.d("ServerManager", "querySearchResourceList onSuccess json=" + json);
        }
        // The body's own status decides success, not the network result.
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
            Log.e("ServerManager", "querySearchResourceList e=" + e);
        }
        // The response null check comes first; a missing response goes to the error branch.
        if (response != null && response.code() == 401) {
            if (retryOnUnauthorized) {
                AccountManager.getInstance().refreshToken(new SearchResourceRetry(this));
            } else {
                parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
            }
        } else {
            parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
        }
        // Closed whichever branch ran, including when a refresh was requested.
        HttpUrlUtils.closeResponse(response);
    }

}
