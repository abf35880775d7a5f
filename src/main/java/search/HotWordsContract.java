/*
 * Contract for a presenter that loads hot words by type and can be released.
 */
package search;

public interface HotWordsContract {
    void release();

    void loadHotWords(String type);
}
