/*
 * Handles the reply to ServerManager.queryVideoShowList. A parsed status of 200 sends the JSON to
 * onParsed. Unlike the other callbacks, other body statuses are mapped inline to fixed codes,
 * while network failures still go through HttpUrlUtils. A 401 with retrying allowed triggers a
 * token refresh and a replay through VideoShowRetry.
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

class VideoShowCallback extends StringCallback {

    final ServerManager serverManager;
    final ParseCallback parseCallback;
    final boolean retryOnUnauthorized;
    final int pageNum;
    final int pageSize;
    /**
     * May be null or empty; the query then omits sort, and the retry repeats that.
     */
    final String sort;

    VideoShowCallback(ServerManager serverManager, ParseCallback parseCallback,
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
            Log.d("ServerManager", "queryVideoShowList json=" + json);
        }
        int errorCode = JsonAnalysis.parseStatus(json);
        if (errorCode == 200) {
            parseCallback.onParsed(json);
        } else {
            // Status 2 becomes -2 and every other non-200 status becomes -4; for example, status
            // 500 gives -4.
            parseCallback.onCount(errorCode == 2 ? -2 : -4);
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        if (DebugConfig.debugEnabled) {
            Log.e("ServerManager", "queryVideoShowList e=" + e);
        }
        // Only a 401 reply with retrying allowed leads to a refresh.
        if (response != null && response.code() == 401) {
            if (retryOnUnauthorized) {
                AccountManager.getInstance().refreshToken(new VideoShowRetry(this));
            } else {
                parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
            }
        } else {
            parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
        }
        // Closed on every error path.
        HttpUrlUtils.closeResponse(response);
    }

}
