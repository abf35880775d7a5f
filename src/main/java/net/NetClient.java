/*
 * Builds OkHttp requests for JSON POSTs and query-string GETs, using the client from
 * NameEditDialog.client. post blocks and returns the Response, or null on any exception.
 * enqueuePost and enqueueGet run the call asynchronously and pass it to an okhttp3.Callback. When
 * building or enqueueing throws, an ApiCallback gets a code 1 failure through postFailure, while
 * other callbacks get nothing; the remaining methods forward to these three.
 */
package net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import java.util.HashMap;
import java.util.Map;

import app.common.res.StringRes;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetClient {

    /**
     * Content type for every POST body, including the empty body sent when there is no request
     * object.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Appends the params as key=value pairs joined by '&', in HashMap iteration order. For
     * example, url "u" with {a=1} gives "u?a=1" once the trailing '&' is cut. Null or empty params
     * leave url unchanged.
     */
    public final String appendQueryParams(String url, HashMap<String, String> requestParams) {
        String result = url;
        if (requestParams != null) {

            if (requestParams.size() > 0) {
                StringBuilder builder = new StringBuilder(url);
                builder.append("?");
                for (String key : requestParams.keySet()) {
                    builder.append(key);
                    builder.append("=");
                    builder.append(requestParams.get(key));
                    builder.append("&");
                }

                result = builder.toString().substring(0, builder.length() - 1);
            }

        }


        return result;
    }

    /**
     * Synchronous, so Android requires it to run off the main thread, and the caller must close
     * the returned Response. Returns null on any exception, network failures included.
     */
    public Response post(Context context, String url, Object requestObject) {
        try {
            Request.Builder builder = new Request.Builder().url(url);

            String json = "";
            if (requestObject != null) {
                json = new Gson().toJson(requestObject);
            }

            builder.post(RequestBody.create(JSON_MEDIA_TYPE, json));
            Request request = builder.build();
            OkHttpClient okHttpClient = NameEditDialog.client(context);

            return okHttpClient.newCall(request).execute();
        } catch (Exception e) {
            Log.e("NetWorkProxy", Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Builder errors, such as a malformed url, are caught here; network errors arrive later
     * through callback.onFailure instead.
     */
    public void enqueuePost(Context context, String url, Object requestObject, okhttp3.Callback callback) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url);

            String json = "";
            if (requestObject != null) {
                json = new Gson().toJson(requestObject);
            }

            builder.post(RequestBody.create(JSON_MEDIA_TYPE, json));
            Request request = builder.build();
            OkHttpClient okHttpClient = NameEditDialog.client(context);

            okHttpClient.newCall(request).enqueue(callback);
        } catch (Exception e) {

            if (callback instanceof ApiCallback) {
                ApiCallback cb = (ApiCallback) callback;
                BaseData data = new BaseData();
                data.code = 1;
                data.message = context.getString(StringRes.requestFailed);
                cb.postFailure(data);
            }

            Log.e("NetWorkProxy", Log.getStackTraceString(e));
        }
    }

    /**
     * Builds a GET from url plus appendQueryParams; errors while building are handled as in
     * enqueuePost.
     */
    public void enqueueGet(Context context, String url, HashMap<String, String> requestParams, okhttp3.Callback callback) {
        Request.Builder builder;
        try {
            url = appendQueryParams(url, requestParams);
            builder = new Request.Builder().url(url);
            Request request = builder.build();
            OkHttpClient okHttpClient = NameEditDialog.client(context);

            okHttpClient.newCall(request).enqueue(callback);
        } catch (Exception e) {
            if (callback instanceof ApiCallback) {
                ApiCallback cb = (ApiCallback) callback;
                BaseData data = new BaseData();
                data.code = 1;
                data.message = context.getString(StringRes.requestFailed);
                cb.postFailure(data);
            }

            Log.e("NetWorkProxy", Log.getStackTraceString(e));
        }
    }

    /**
     * The names the account APIs call these by: postJsonAsync, post with a callback and request
     * are enqueuePost; postJson is the blocking post; getAsync and requestAsync are enqueueGet.
     */
    public void postJsonAsync(Context context, String url, Object requestObject, okhttp3.Callback callback) {
        enqueuePost(context, url, requestObject, callback);
    }

    public void post(Context context, String url, Object requestObject, okhttp3.Callback callback) {
        enqueuePost(context, url, requestObject, callback);
    }

    public void request(Context context, String url, Object requestObject, okhttp3.Callback callback) {
        enqueuePost(context, url, requestObject, callback);
    }

    public Response postJson(Context context, String url, Object requestObject) {
        return post(context, url, requestObject);
    }

    public void getAsync(Context context, String url, Map<String, String> requestParams, okhttp3.Callback callback) {
        // Copies the map because enqueueGet takes a HashMap; null stays null and gives a url
        // without a query string.
        enqueueGet(context, url, requestParams == null ? null : new HashMap<>(requestParams), callback);
    }

    public void requestAsync(Context context, String url, HashMap<String, String> requestParams, okhttp3.Callback callback) {
        enqueueGet(context, url, requestParams, callback);
    }

}
