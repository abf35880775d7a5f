/*
 * Handles the reply to ServerManager.queryResourceTypeList for one type owner. JSON with status
 * 200 goes to onParsed and any other status becomes a parseErrorCode value for onCount. A 401
 * received while retrying is allowed instead asks AccountManager to refresh the token, with a
 * ResourceTypeListRetry to replay the query.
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

class ResourceTypeListCallback extends StringCallback {

    final ServerManager serverManager;
    final ParseCallback parseCallback;
    final boolean retryOnUnauthorized;
    /**
     * The owner string the query appended to its URL; the retry needs it to rebuild both the path
     * and the typeOwner parameter.
     */
    final String typeOwner;

    ResourceTypeListCallback(ServerManager serverManager, ParseCallback parseCallback,
        boolean retryOnUnauthorized, String typeOwner) {
        this.serverManager = serverManager;
        this.parseCallback = parseCallback;
        this.retryOnUnauthorized = retryOnUnauthorized;
        this.typeOwner = typeOwner;
    }

    @Override
    public void onSuccess(String json, Call call, Response response) {
        if (DebugConfig.debugEnabled) {
            Log.d("ServerManager", "queryResourceTypeList onSuccess json=" + json);
        }
        // Only status 200 counts as data; for example, a body whose status parses to 500 reaches
        // onCount as parseErrorCode(500).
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
        // Any non-401 failure, or a null response, is reported at once.
        if (response != null && response.code() == 401) {
            if (retryOnUnauthorized) {
                AccountManager.getInstance().refreshToken(new ResourceTypeListRetry(this));
            } else {
                parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
            }
        } else {
            parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
        }
        // Closed on every error path; the retry builds its own request.
        HttpUrlUtils.closeResponse(response);
    }

}
