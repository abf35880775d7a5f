// Stand-in for OkGo 2.x com.lzy.okgo.request.PostRequest (not served by any registry): a POST
// with the parameters as a form body.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected void build(Request.Builder builder) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.urlParamsMap.entrySet()) {
            form.add(p.getKey(), p.getValue());
        }
        builder.url(url).post(form.build());
    }
}
