/*
 * Handles the reply to the UGC theme list query built by ServerManager.queryDiyThemesList and
 * turns it into one call on the caller's ParseCallback. A body whose parsed status is 200 goes to
 * onParsed; any other status or failure becomes an error code passed to onCount. A 401 with
 * retrying allowed instead hands a DiyThemesRetry to AccountManager.refreshToken.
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

class DiyThemesCallback extends StringCallback {

    final ServerManager serverManager;
    final ParseCallback parseCallback;
    final boolean retryOnUnauthorized;
    /**
     * The page and sort values are kept only so DiyThemesRetry can rebuild the same request.
     */
    final int pageNum;
    final int pageSize;
    final String sort;

    DiyThemesCallback(ServerManager serverManager, ParseCallback parseCallback,
        boolean retryOnUnauthorized, int pageNum, int pageSize, String sort) {
        this.serverManager = serverManager;
        this.parseCallback = parseCallback;
        this.retryOnUnauthorized = retryOnUnauthorized;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.sort = sort;
    }

    @Override
    public void onSuccess(String json, Call call, Response response) {
        if (DebugConfig.debugEnabled) {
            Log.d("ServerManager", "queryDiyThemesList json=" + json);
        }
        // The call itself succeeded, but the body carries its own status; only 200 counts as data.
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
            Log.e("ServerManager", "queryDiyThemesList e=" + e);
        }
        // A null response skips to the else branch and reports an error.
        if (response != null && response.code() == 401) {
            if (retryOnUnauthorized) {
                AccountManager.getInstance().refreshToken(new DiyThemesRetry(this));
            } else {
                parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
            }
        } else {
            parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
        }
        HttpUrlUtils.closeResponse(response);
    }

}
