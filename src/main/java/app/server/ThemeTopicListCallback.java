/*
 * Handles the reply to ServerManager.queryThemeTopicList. It forwards status-200 JSON to onParsed
 * and maps any other body status or failure to an onCount code. A 401 received while retrying is
 * allowed triggers a token refresh with a ThemeTopicListRetry that replays the topic query using
 * the saved resolution and type.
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

class ThemeTopicListCallback extends StringCallback {

    final ServerManager serverManager;
    final ParseCallback parseCallback;
    final boolean retryOnUnauthorized;
    /**
     * The resolution argument passed to the query, kept so the retry sends the same value.
     */
    final int resolutionCode;
    /**
     * The query's pageUrlParam, which it used both as the URL suffix and as the type parameter.
     */
    final String type;

    ThemeTopicListCallback(ServerManager serverManager, ParseCallback parseCallback,
        boolean retryOnUnauthorized, int resolution, String type) {
        this.serverManager = serverManager;
        this.parseCallback = parseCallback;
        this.retryOnUnauthorized = retryOnUnauthorized;
        this.resolutionCode = resolution;
        this.type = type;
    }

    @Override
    public void onSuccess(String json, Call call, Response response) {
        if (DebugConfig.debugEnabled) {
            Log.d("ServerManager", "ThemeTopicList onSuccess json=" + json);
        }
        // Only a body status of 200 is passed on as data.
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
            Log.e("ServerManager", "queryResourceTypeList e=" + e);
        }
        // Non-401 failures and a null response go straight to onCount.
        if (response != null && response.code() == 401) {
            if (retryOnUnauthorized) {
                AccountManager.getInstance().refreshToken(new ThemeTopicListRetry(this));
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
