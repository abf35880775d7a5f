/*
 * Handles the reply to ServerManager.queryHotWords for one type. A parsed status of 200 passes the
 * raw JSON to onParsed, and any other status is mapped by HttpUrlUtils.parseErrorCode to onCount.
 * On a 401, when retrying was allowed, it hands a HotWordsRetry to AccountManager.refreshToken
 * instead of reporting.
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

class HotWordsCallback extends StringCallback {

    final ServerManager serverManager;
    final ParseCallback parseCallback;
    final boolean retryOnUnauthorized;
    /**
     * Kept only so the retry can request the same type.
     */
    final String type;

    HotWordsCallback(ServerManager serverManager, ParseCallback parseCallback,
        boolean retryOnUnauthorized, String type) {
        this.serverManager = serverManager;
        this.parseCallback = parseCallback;
        this.retryOnUnauthorized = retryOnUnauthorized;
        this.type = type;
    }

    @Override
    public void onSuccess(String json, Call call, Response response) {
        if (DebugConfig.debugEnabled) {
            Log.d("ServerManager", "querySearchHotWords onSuccess json=" + json);
        }
        // A body status other than 200 is an error even though the network call succeeded.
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
            Log.e("ServerManager", "querySearchHotWords e=" + e);
        }
        // A null response, meaning no HTTP reply, takes the plain error branch.
        if (response != null && response.code() == 401) {
            if (retryOnUnauthorized) {
                AccountManager.getInstance().refreshToken(new HotWordsRetry(this));
            } else {
                parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
            }
        } else {
            parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
        }
        // The response is closed on every error path, including after a refresh was requested.
        HttpUrlUtils.closeResponse(response);
    }

}
