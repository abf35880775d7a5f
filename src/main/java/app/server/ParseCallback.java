package app.server;

/**
 * Listener receiving one count and one URL string.
 */
public interface ParseCallback {
    void onCount(int count);
    void onParsed(String totalUrl);
}
