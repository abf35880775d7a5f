package callback;

import java.util.ArrayList;

/**
 * Receives one page of a list that a loader fetched from the theme server.
 */
public interface LoadCallback {

    /**
     * count is the loader's page count or total, as its parser reports it.
     */
    void onLoadSuccess(ArrayList list, int count);

    /**
     * errorCode: -1 request failed, -2 server error (404 or 5xx), -3 no network, -4 other.
     */
    void onLoadError(int errorCode);
}
