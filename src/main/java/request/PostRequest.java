/*
 * Picks the POST body at build time. A JSON string set by upJson wins, and any added parameters
 * are then ignored. Otherwise the parameters become a URL-encoded form body in insertion order,
 * and with no parameters the form is empty.
 */
package request;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST; the parameters go as a form, or upJson sends a JSON body instead.
 */
public class PostRequest extends BaseRequest {
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(JSONObject json) {
        // The JSON becomes text at once, so later changes to the JSONObject don't reach the
        // request.
        this.json = json.toString();
        return this;
    }

    @Override
    protected void build(Request.Builder builder) {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        builder.url(url).post(body);
    }
}
