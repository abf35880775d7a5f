// Stand-in for OkGo 2.x com.lzy.okgo.convert.Converter (not served by any registry).
package com.lzy.okgo.convert;

import okhttp3.Response;

/** Turns a successful response into the value handed to onSuccess; runs off the main thread. */
public interface Converter<T> {
    T convertSuccess(Response response) throws Exception;
}
