package authrequest;

import android.content.Context;

import com.transsion.palmsdk.data.PalmAuthRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The authorization requests of other apps that are open: read from their serialized form and
 * kept by client id until the flow that answers them looks them up again.
 */
public class AuthRequestRepository {

    private static AuthRequestRepository instance;

    private final Map<String, PalmAuthRequest> requests = new HashMap<>();

    public static synchronized AuthRequestRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AuthRequestRepository();
        }
        return instance;
    }

    /**
     * The request in json, now kept under its client id; null for an empty or unreadable one.
     */
    public synchronized PalmAuthRequest parse(String json) {
        PalmAuthRequest request = PalmAuthRequest.fromJson(json);
        if (request != null) {
            requests.put(request.getAuthParam().getClientId(), request);
        }
        return request;
    }

    public synchronized PalmAuthRequest getRequest(String clientId) {
        return requests.get(clientId);
    }
}
