/*
 * Requests the cloud configuration by posting a ConfigReq built from the context. It uses no
 * request context or CommReq wrapping, and it posts only when LoginGuard allows the context.
 */
package app.account.api;

import guard.LoginGuard;

import android.app.Activity;
import android.content.Context;

import app.base.BaseActivity;

import com.transsion.xuanniao.account.model.data.ConfigReq;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

public class CloudConfigApi {

    /**
     * Declares no checked exception because no generateReq call is made. When the guard refuses,
     * the callback is never invoked.
     */
    public void getCloudConfig(Context context, ApiCallback callback) {
        ConfigReq req = ConfigReq.generateReq(context);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/app/cloud/config"), req, callback);
        } else {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onRequestSkipped();
            }
            if (context instanceof Activity) {
                loginGuard.showNotAllowed(context);
            }
        }
    }

}
