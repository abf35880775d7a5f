// Stand-in for OkGo 2.x com.lzy.okgo.request.BaseRequest (not served by any registry): builds
// an OkHttp request from the URL, parameters, headers and tag, runs it on OkGo's client and
// reports to the callback on the main thread.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();
    private Object tag;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;

    public BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        params.put(key, value);
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R connTimeOut(long millis) {
        connectTimeout = millis;
        return (R) this;
    }

    public R readTimeOut(long millis) {
        readTimeout = millis;
        return (R) this;
    }

    public R writeTimeOut(long millis) {
        writeTimeout = millis;
        return (R) this;
    }

    /** Sets the URL, method and body of the request for this kind of request. */
    protected abstract void build(Request.Builder builder);

    /**
     * Unlike OkGo, which also passes each call through its cache mode and calls the callback's
     * onBefore and onAfter around the request, this stub only sends the request and reports
     * onSuccess or onError on the main thread.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (connectTimeout > 0) b.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            if (readTimeout > 0) b.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            if (writeTimeout > 0) b.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            client = b.build();
        }
        final Request request;
        try {
            Request.Builder builder = new Request.Builder().tag(tag);
            for (Map.Entry<String, String> h : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
                builder.header(h.getKey(), h.getValue());
            }
            for (Map.Entry<String, String> h : headers.headersMap.entrySet()) {
                builder.header(h.getKey(), h.getValue());
            }
            build(builder);
            request = builder.build();
        } catch (RuntimeException e) {
            deliver(() -> callback.onError(null, null, e));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(() -> callback.onError(call, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    Exception e = new IOException("HTTP " + response.code() + " " + response.message());
                    deliver(() -> callback.onError(call, response, e));
                    return;
                }
                try {
                    T data = callback.convertSuccess(response);
                    deliver(() -> callback.onSuccess(data, call, response));
                } catch (Exception e) {
                    deliver(() -> callback.onError(call, response, e));
                }
            }
        });
    }

    private static void deliver(Runnable r) {
        OkGo.getInstance().getDelivery().post(r);
    }
}
