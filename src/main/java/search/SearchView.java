/*
 * Receives parsed search results with totals and page count, or an error.
 */
package search;

import java.util.ArrayList;

public interface SearchView {
    void onSearchResult(ArrayList searchItems, int totalCount, int pageCnt);

    void onSearchError();
}
