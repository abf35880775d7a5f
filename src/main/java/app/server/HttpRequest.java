package app.server;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import request.GetRequest;

/**
 * A theme-server request: a GET with its parameters in the query, or, once a JSON body is set, a
 * POST of that body (the parameters stay in the query).
 */
public class HttpRequest extends GetRequest {
    private JSONObject jsonBody;

    public HttpRequest(String url) {
        super(url);
    }

    public HttpRequest setJsonBody(JSONObject jsonBody) {
        this.jsonBody = jsonBody;
        return this;
    }

    @Override
    protected void build(Request.Builder builder) {
        super.build(builder);
        if (jsonBody != null) {
            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString()));
        }
    }
}
