/*
 * Converts a response by closing it and returning the same Response object, so its body can no
 * longer be read; onSuccess ignores the result.
 */
package net.melsatia;

import okhttp3.Call;
import okhttp3.Response;

public class ResponseCallback extends NetCallback<Object> {
    @Override
    public Object convertSuccess(Response response) {
        response.close();
        return response;
    }

    @Override
    public void onSuccess(Object o, Call call, Response response) {

    }
}
