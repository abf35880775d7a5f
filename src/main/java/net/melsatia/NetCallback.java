/*
 * Base for network callbacks: every hook is an empty default to override, except onSuccess, which
 * subclasses must supply, and convertSuccess from ResponseConverter, which is also left to
 * subclasses.
 */
package net.melsatia;

import converter.ResponseConverter;
import request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class NetCallback<T> implements ResponseConverter {

    public void onBefore(BaseRequest request) {
    }

    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

    }

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void parseError(Call call, Exception e) {

    }

    public void onCacheError(Call call, Exception e) {

    }

    public abstract void onSuccess(T object, Call call, Response response);

    public void onCacheSuccess(T object, Call call){

    }

    public void onError(Call call, Response response, Exception e){

    }

    /**
     * The only hook with a default action: a non-null exception is printed to standard error.
     */
    public void onAfter( T o, Exception e){
        if (e != null) {
            e.printStackTrace();
        }
    }
}
