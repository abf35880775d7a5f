// Stand-in for OkGo 2.x com.lzy.okgo.callback.AbsCallback (not served by any registry): the
// callback a request's execute() reports to, on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> implements Converter<T> {

    public abstract void onSuccess(T t, Call call, Response response);

    /** A failed call, an HTTP status outside 2xx (response set) or a conversion error. */
    public void onError(Call call, Response response, Exception e) {
    }

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
