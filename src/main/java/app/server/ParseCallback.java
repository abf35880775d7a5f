package app.server;

/**
 * Listener receiving either an error code or the response body.
 */
public interface ParseCallback {
    void onCount(int errorCode);
    void onParsed(String json);
}
