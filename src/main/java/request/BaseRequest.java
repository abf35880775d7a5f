/*
 * A fluent request description that becomes one OkHttp call and reports back through the
 * NetCallback hooks in a fixed order. The setters fill url, tag, params and headers and return
 * this. execute calls onBefore on the caller's thread, then adds the common headers, then this
 * request's own headers, then lets the subclass's build set the URL, method and body, and then
 * enqueues the call. convertSuccess and parseError run on OkHttp's callback thread. onSuccess and
 * onError are posted to the main thread, and onAfter always follows them in the same post.
 */
package request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import http.HttpClient;
import net.melsatia.NetCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request of the theme HTTP client: URL, parameters, headers and a tag to cancel it by. It
 * carries HttpClient's common headers, runs on HttpClient's OkHttp client (retrying a failed
 * call as often as HttpClient's retry count says) and reports to the callback on the main thread:
 * onSuccess with the converted body for a 2xx answer, otherwise onError with the response, if
 * any; onAfter last.
 */
public abstract class BaseRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected String url;
    protected Object tag;
    /**
     * Keeps insertion order, so parameters go out in the order they were added; setting a key
     * again replaces its value but keeps its first position.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    public BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest url(String url) {
        this.url = url;
        return this;
    }

    public String getBaseUrl() {
        return url;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseRequest params(String key, Object value) {
        // The value is stored as text, so 5 becomes "5" and null becomes "null".
        params.put(key, String.valueOf(value));
        return this;
    }

    public BaseRequest addParam(String key, Object value) {
        return params(key, value);
    }

    public BaseRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Sets the URL, method and body for this kind of request.
     */
    protected abstract void build(Request.Builder builder);

    public void execute(final NetCallback callback) {
        callback.onBefore(this);
        final Request request;
        try {
            Request.Builder builder = new Request.Builder().tag(tag);
            for (Map.Entry<String, String> header : HttpClient.getInstance().getCommonHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            // header() replaces any earlier value with the same name, so a per-request header
            // overrides a common one. OkHttp rejects a null header value, which is why null is
            // sent as an empty string.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
            }
            build(builder);
            request = builder.build();
        } catch (RuntimeException e) {
            deliverError(callback, null, null, e);
            return;
        }
        HttpClient.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            // One counter serves the whole chain because this same Callback is passed to every
            // clone. With a retry count of 2, failures at counts 0 and 1 each retry, and the third
            // failure finds 2 < 2 false and reaches onError: three attempts in all.
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && retries < HttpClient.getInstance().getRetryCount()) {
                    retries++;
                    // An OkHttp Call can run only once, so each retry enqueues a fresh clone. A
                    // cancelled call is never retried.
                    call.clone().enqueue(this);
                } else {
                    deliverError(callback, call, null, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Answers outside 2xx are not retried; a 404, for example, reaches onError with an
                // IOException reading "HTTP 404".
                if (!response.isSuccessful()) {
                    deliverError(callback, call, response, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    // Conversion runs here on OkHttp's thread so that parsing stays off the main
                    // thread; only the converted result is posted.
                    final Object data = callback.convertSuccess(response);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data, call, response);
                            callback.onAfter(data, null);
                        }
                    });
                } catch (Exception e) {
                    callback.parseError(call, e);
                    deliverError(callback, call, response, e);
                }
            }
        });
    }

    private static void deliverError(final NetCallback callback, final Call call, final Response response, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
                callback.onAfter(null, e);
            }
        });
    }
}
