/*
 * Callback of the cloud config request. A usable answer is stamped with its arrival time, turned
 * into JSON with Gson and saved as key_cloud_config, which PreferenceStore.getSnapshot reads back.
 */
package presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import account.AccountManager;
import net.ApiCallback;

/**
 * Keeps the cloud config the login screen fetched, stamped with the time it arrived, where
 * CloudConfigRes reads it.
 */
public class CloudConfigLoader extends ApiCallback<CloudConfigRes> {
    public final LoginPresenter presenter;

    public CloudConfigLoader(LoginPresenter presenter, Context context, Class<CloudConfigRes> responseClass) {
        super(context, responseClass);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int code, CloudConfigRes data, String tag) {
        // An empty answer, or one without client configs, keeps the config that was stored before.
        if (data == null || data.cloudClientConfigs == null) {
            return;
        }
        // Set before serializing, so the stamp is saved in the JSON.
        data.timeStamp = System.currentTimeMillis();
        context.getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE).edit()
                .putString("key_cloud_config", new Gson().toJson(data)).apply();
    }

    /**
     * A retry does nothing here.
     */
    @Override
    public void onRetry() {
    }
}
