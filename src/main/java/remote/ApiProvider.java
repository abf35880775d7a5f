package remote;

import android.content.Context;

import net.ApiCallback;

/**
 * Where a screen's data comes from.
 */
public interface ApiProvider {
    void request(Context context, ApiCallback callback);
}
