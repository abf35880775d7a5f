/*
 * Appends each stored parameter, in insertion order, to the URL's existing query as an encoded
 * pair, so a?x=1 with parameter y=2 becomes a?x=1&y=2, then marks the call as a GET.
 */
package request;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET; the parameters go into the query string.
 */
public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected void build(Request.Builder builder) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (java.util.Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        builder.url(urlBuilder.build()).get();
    }
}
