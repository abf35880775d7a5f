package callback;

import java.util.ArrayList;

/**
 * Receives the items of one topic that TopicDetailPresenterImpl loaded from the theme server.
 */
public interface ThemeDataListener {

    /**
     * description and spanCount are what the parser read next to the items.
     */
    void onDataLoaded(ArrayList list, String description, int spanCount);

    /**
     * The reply held no items (mode 1) or the presenter's category is unknown (mode 2); name,
     * resolution (the density level) and topicId are the request's.
     */
    void onDataLoadError(String name, int resolution, int topicId, int mode);

    /**
     * errorCode: -1 request failed, -2 server error (404 or 5xx), -3 no network, -4 other.
     */
    void onLoadError(int errorCode);
}
