/*
 * Contract for a presenter doing paged keyword searches, load-more and release.
 */
package search;

public interface SearchContract {
    void release();

    void search(String keyword, String type, int page, int pageCapacity);

    void loadMore();
}
