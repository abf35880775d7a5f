// Stand-in for OkGo 2.x com.lzy.okgo.request.GetRequest (not served by any registry): a GET with
// the parameters in the query string.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected void build(Request.Builder builder) {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> p : params.urlParamsMap.entrySet()) {
            u.addQueryParameter(p.getKey(), p.getValue());
        }
        builder.url(u.build()).get();
    }
}
