/*
 * Handles the reply to the remote-config request. A reply whose parsed status is 200 is stored
 * whole, as text, in the "xConfig" preferences under "remote_config", where RemoteConfigManager's
 * cache loader reads it back. Any other status, or an error, is only logged.
 */
package remoteconfig;

import android.util.Log;

import net.melsatia.StringCallback;

import app.util.HttpUrlUtils;

import app.resources.ThemeManager;

import app.recycler2.PreferenceUtils;

import app.json.JsonAnalysis;

import kotlin.Unit;

import okhttp3.Call;
import okhttp3.Response;

public final class ConfigCallback extends StringCallback {
    public void onSuccess(String result, Call call, Response response){
        Log.d("RemoteConfigManager", "fetchConfigFromServer, success, result=" + result);
        // The raw result string is saved rather than a parsed object, so the cache keeps the same
        // JSON shape that the loader later parses.
        int status = JsonAnalysis.parseStatus(result);

        boolean isSuccess = status == 200;
        if(isSuccess){
            try {
                PreferenceUtils.putPreference(ThemeManager.getContext(), "xConfig", "remote_config", result);
                Unit tracker = Unit.INSTANCE;
                return;
            } catch(Exception e){
                String parseError = e.getMessage();
                Log.e("RemoteConfigManager", "fetchConfigFromServer, parse error, result="+parseError);
                return;
            }
        } else {
            Log.e("RemoteConfigManager", "fetchConfigFromServer, fail, status=" + status);
            return;
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);
        Log.d("RemoteConfigManager", "fetchConfigFromServer, error = " + (e != null?e.getMessage():null) + " response=" + (response != null?response.message():null) );
        // Closes the failed response after logging so that its resources are released.
        HttpUrlUtils.closeResponse(response);
    }

    ConfigCallback() {
    }
}
