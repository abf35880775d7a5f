package scope;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scopes an app asks for, as the authorize answer lists them, with the user's choice. The
 * consent is sent as one "scope.<name>" = "true" pair for each scope granted.
 */
public class AuthorizationRequestInfo {
    public final String requestId;
    public final List scopes;

    public AuthorizationRequestInfo(String requestId, List scopes) {
        this.requestId = requestId;
        this.scopes = scopes;
    }

    public Map toParams() {
        Map<String, String> params = new HashMap<>();
        for (Object item : scopes) {
            ScopeItem scope = (ScopeItem) item;
            if (scope.fixed || scope.granted) {
                params.put("scope." + scope.scope, "true");
            }
        }
        return params;
    }

    /**
     * One scope: its name, the title shown, whether it can't be refused, and whether it is granted.
     */
    public static class ScopeItem {
        public final String scope;
        public final String title;
        public final boolean fixed;
        public boolean granted;

        public ScopeItem(JSONObject json) {
            scope = json.optString("scope");
            title = json.optString("title", scope);
            fixed = json.optBoolean("fixed");
            granted = json.optBoolean("granted");
        }
    }
}
