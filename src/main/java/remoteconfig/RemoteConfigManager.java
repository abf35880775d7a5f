/*
 * Keeps the remote configuration in a static field that is filled lazily from the JSON cached
 * under "xConfig"/"remote_config". fetchIfNeeded sends a single request per process to the public
 * config URL with an empty JSON body, and ConfigCallback writes the reply to that same key.
 * getConfig rereads the cache only while config is still null, so once a config has been parsed, a
 * later server reply does not replace it in this process.
 */
package remoteconfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.util.HttpUrlUtils;

import com.google.gson.Gson;
import com.transsion.theme.config.online.RemoteConfig;
import com.transsion.theme.config.online.RemoteConfigResponse;

import app.server.HttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import app.resources.ThemeManager;

import app.recycler2.PreferenceUtils;

/**
 * 拉取远端配置信息
 */
public final class RemoteConfigManager {

    public static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    private RemoteConfigManager() {

    }

    private static RemoteConfig config;

    private static final Map cache = new LinkedHashMap();

    private static final Gson gson = new Gson();

    private final void loadConfigFromCache() {
        try {
            Context context = ThemeManager.getContext();
            Object configJson = PreferenceUtils.getPreference(context, "xConfig", "remote_config", "");
            Log.d("RemoteConfigManager", "fetchConfigFromCache, config=" + configJson);
            // A missing or empty cache leaves config untouched, so getConfig returns null until a
            // reply has been stored.
            if(configJson != null && !TextUtils.isEmpty(configJson.toString())){
                RemoteConfigResponse remoteConfigResponse = gson.fromJson(configJson.toString(), RemoteConfigResponse.class);
                // A null wrapper leaves config null, and the next getConfig then tries the cache
                // again.
                config = remoteConfigResponse != null ? remoteConfigResponse.getData() : null;
            }
        } catch (Exception e){
            Log.d("RemoteConfigManager", "fetchConfigFromCache, error=" + e.getMessage());
        }
    }

    private final void fetchConfigFromServer() {
        try {
            String configUrl = HttpUrlUtils.getPublicConfigUrl();
            HttpRequest httpRequest = new HttpRequest(configUrl);
            JSONObject jsonObject = new JSONObject();
            httpRequest.setJsonBody(jsonObject);
            httpRequest.execute(new ConfigCallback());
            return;
        } catch(Exception e){
            Log.d("RemoteConfigManager", "fetchConfigFromServer, error=" + e.getMessage());
        }
    }

    public final RemoteConfig getConfig() {
        if(config == null) {
            loadConfigFromCache();
        }
        Log.d("RemoteConfigManager", "getConfig, config=" + config);
        return config;
    }

    private static boolean fetched;

    public final void fetchIfNeeded() {
        if(fetched){
            return;
        }
        fetchConfigFromServer();
        // The flag is set after the call whether or not the request threw inside, so this method
        // does not retry.
        fetched = true;
    }

}
