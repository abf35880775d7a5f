// Stand-in for OkGo 2.x com.lzy.okgo.callback.StringCallback (not served by any registry).
package com.lzy.okgo.callback;

import okhttp3.Response;

/** Hands the response body to onSuccess as text. */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) throws Exception {
        return response.body().string();
    }
}
