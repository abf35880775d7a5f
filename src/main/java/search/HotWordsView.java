/*
 * Receives the parsed hot-word keyword list from the presenter.
 */
package search;

import java.util.ArrayList;

public interface HotWordsView {
    void onHotWordsLoaded(ArrayList keywords);
}
