/*
 * Handles the reply to ServerManager.queryThemesList. A status-200 body goes to onParsed and
 * anything else ends in onCount. It keeps every argument of the query, including the raw sort,
 * tag, type and typeId values before they were filtered. On a 401 with retrying allowed,
 * ThemesListRetry can then pass them back through the same filtering and rebuild an identical
 * request.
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

class ThemesListCallback extends StringCallback {

    final ServerManager serverManager;
    final ParseCallback parseCallback;
    final boolean retryOnUnauthorized;
    /**
     * The pageUrlParam appended to the theme query URL.
     */
    final String pathSuffix;
    final int pageNum;
    final int pageSize;
    final String sort;
    final String tag;
    final String type;
    /**
     * May be 0 or negative; the query then leaves typeId out, and the retry repeats that.
     */
    final int typeId;
    final int isFree;

    ThemesListCallback(ServerManager serverManager, ParseCallback parseCallback,
        boolean retryOnUnauthorized, String pathSuffix, int pageNum, int pageSize, String sort,
        String tag, String type, int typeId, int isFree) {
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
        this.isFree = isFree;
    }

    @Override
    public void onSuccess(String json, Call call, Response response) {
        if (DebugConfig.debugEnabled) {
            Log.d("ServerManager", "queryThemesList json=" + json);
        }
        // The body's status decides success; for example, status 200 reaches onParsed, and any
        // other value reaches onCount after parseErrorCode.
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
            Log.e("ServerManager", "queryThemesList e=" + e);
        }
        // Refresh is attempted only for a real 401 reply when the flag allows it.
        if (response != null && response.code() == 401) {
            if (retryOnUnauthorized) {
                AccountManager.getInstance().refreshToken(new ThemesListRetry(this));
            } else {
                parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
            }
        } else {
            parseCallback.onCount(HttpUrlUtils.parseErrorResponse(response));
        }
        // The response is closed on every error path; the retry sends a new request.
        HttpUrlUtils.closeResponse(response);
    }

}
