package http;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import config.UrlConfig;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import request.GetRequest;
import request.PostRequest;

import org.json.JSONObject;

/**
 * The app's HTTP client: the application context, the common headers every request carries
 * (set up once by ThemeManager), retry count and timeouts, and cancelling by tag. Requests are
 * made with get(url) or post(url) and run on OkHttp.
 */
public class HttpClient {
    private static Application context;
    private static final HttpClient instance = new HttpClient();

    private final Map<String, String> commonHeaders = new LinkedHashMap<>();
    private int retryCount;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;
    private OkHttpClient okHttpClient = new OkHttpClient();

    public static void init(Application app) {
        context = app;
        // The OkGo requests (wallpaper downloads) read the same application context.
        OkGo.init(app);
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public HttpClient setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public HttpClient addCommonHeaders(HttpHeaders headers) {
        commonHeaders.putAll(headers.headersMap);
        OkGo.getInstance().addCommonHeaders(headers);
        return this;
    }

    public Map<String, String> getCommonHeaders() {
        return commonHeaders;
    }

    public HttpClient setConnectTimeout(long millis) {
        connectTimeout = millis;
        return this;
    }

    public HttpClient setReadTimeout(long millis) {
        readTimeout = millis;
        return this;
    }

    public HttpClient setWriteTimeout(long millis) {
        writeTimeout = millis;
        return this;
    }

    /**
     * Applies the timeouts set so far to the client that later requests use.
     */
    public void build() {
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        if (connectTimeout > 0) builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        if (readTimeout > 0) builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        if (writeTimeout > 0) builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        okHttpClient = builder.build();
    }

    public void configure() {
        build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void cancelTag(Object tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
    }

    public void cancel(Object tag) {
        cancelTag(tag);
    }

    public static HttpClient cancelManager() {
        return instance;
    }

    public void cancelByTag(Object tag) {
        cancelTag(tag);
    }

    /**
     * The account server, for the account SDK's own requests.
     */
    public String getBaseUrl() {
        return UrlConfig.getBaseUrl();
    }

    /**
     * Blocking POST of params as JSON with the given headers; the body of a 2xx answer, else null.
     */
    public String fetch(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString()));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        try (Response response = okHttpClient.newCall(builder.build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        }
    }
}
