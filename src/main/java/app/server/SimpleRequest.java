package app.server;

import request.GetRequest;

/**
 * A plain theme-server GET: the parameters go into the query string.
 */
public class SimpleRequest extends GetRequest {

    public SimpleRequest(String url) {
        super(url);
    }
}
