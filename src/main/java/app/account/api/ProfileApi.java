/*
 * Reads and changes the account profile and requests avatar upload URLs. Profile fetch, update and
 * phone/email binding each take a new AccountManager request context, store it on the callback,
 * and wrap their payload with CommReq.generateReq before posting asynchronously. Avatar URL
 * generation posts a plain map without wrapping. Every call is sent only when LoginGuard allows
 * the context. Otherwise a BaseActivity gets onRequestSkipped, an Activity gets the refusal
 * message, and the callback is not invoked.
 */
package app.account.api;

import guard.LoginGuard;

import android.app.Activity;
import android.content.Context;

import app.base.BaseActivity;

import com.transsion.xuanniao.account.model.data.BindReq;
import com.transsion.xuanniao.account.model.data.CommReq;

import java.util.HashMap;
import java.util.Map;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

import account.AccountManager;

public class ProfileApi {

    /**
     * The payload holds "sign" and enableBase64Img set to the string "1". generateReq may throw
     * before the guard is checked.
     */
    public void getProfile(Context context, ApiCallback callback) throws Exception {
        callback.sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        Map<String, Object> toEncrypt = new HashMap<>();
        toEncrypt.put("sign", "sign");
        toEncrypt.put("enableBase64Img", "1");
        Object parm = CommReq.generateReq(context, callback.sessionKeys, toEncrypt);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/account/get-profile-crypt"), parm, callback);
        } else {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onRequestSkipped();
            }
            if (context instanceof Activity) {
                loginGuard.showNotAllowed(context);
            }
        }
    }

    /**
     * No request context is attached, so callback.sessionKeys keeps whatever it already held. The
     * method declares no checked exception.
     */
    public void generateAvatarUrl(Context context,String extension, Long byteCount, ApiCallback callback){
        Map<String, Object> urlReq = new HashMap<String, Object>();
        urlReq.put("extension", extension);
        // HashMap accepts nulls, so a null extension or byteCount is sent as a null value rather
        // than rejected.
        urlReq.put("byteCount", byteCount);

        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/account/generate-avatar-url"), urlReq, callback);
        } else {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onRequestSkipped();
            }
            if (context instanceof Activity) {
                loginGuard.showNotAllowed(context);
            }
        }
    }

    /**
     * Accepts any object as payload; its shape is decided by the caller and passed to generateReq
     * unchanged.
     */
    public void updateProfile(Context context,Object req, ApiCallback callback) throws Exception {
        callback.sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        Object parm = CommReq.generateReq(context, callback.sessionKeys, req);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/account/update-profile-crypt"), parm, callback);
        } else {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onRequestSkipped();
            }
            if (context instanceof Activity) {
                loginGuard.showNotAllowed(context);
            }
        }
    }

    /**
     * The BindReq is wrapped as given, with no fields stamped here.
     */
    public void bindPhoneEmail(Context context,BindReq req, ApiCallback callback) throws Exception {
        callback.sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        Object parm = CommReq.generateReq(context, callback.sessionKeys, req);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/account/bind-phone-email-crypt"), parm, callback);
        } else {
            // The two checks are independent, so a plain non-Activity context receives neither
            // notification.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onRequestSkipped();
            }
            if (context instanceof Activity) {
                loginGuard.showNotAllowed(context);
            }
        }
    }
}
