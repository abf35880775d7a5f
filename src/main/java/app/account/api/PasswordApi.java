/*
 * Sends password reset, verify and set requests. Each method gets a new request context from
 * AccountManager, keeps it on the callback, and wraps the payload with it through
 * CommReq.generateReq. The result is posted asynchronously only if LoginGuard allows the context.
 * Otherwise the context is told the request was skipped or refused, and nothing is sent. Because
 * generateReq runs before the guard, its exception propagates even for a refused context.
 */
package app.account.api;

import guard.LoginGuard;

import android.app.Activity;
import android.content.Context;

import app.base.BaseActivity;

import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.ResetPwdReq;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

import velbelor.PalmIdConfig;

import java.util.HashMap;
import java.util.Map;

import account.AccountManager;
import account.RequestContext;

public class PasswordApi {

    /**
     * Overwrites the request's clientId with the configured app name before wrapping.
     */
    public void resetPassword(Context context, ResetPwdReq queryReq, ApiCallback callback) throws Exception {
        queryReq.clientId = PalmIdConfig.Holder.INSTANCE.appName;
        callback.sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        Object parm = CommReq.generateReq(context, callback.sessionKeys,queryReq);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/password/reset-crypt"), parm, callback);
        } else {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onRequestSkipped();
            }
            if (context instanceof Activity) {
                loginGuard.showNotAllowed(context);
            }
        }
    }

    //验证密码
    public void verifyPassword(Context context, String pwd, ApiCallback callback)throws Exception{
        // The payload is a plain map; a null pwd is stored as a null value rather than rejected.
        Map<String, Object> queryReq = new HashMap<String, Object>();
        queryReq.put("password",pwd);
        // The verify id is the current time in milliseconds as text, so 12345 becomes "12345". Two
        // calls in the same millisecond get the same id.
        String verifyId = String.valueOf(System.currentTimeMillis());
        queryReq.put("verifyId", verifyId);
        // The same id goes into the payload and onto the request context held by the callback, so
        // both carry matching values.
        RequestContext sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        sessionKeys.verifyId = verifyId;
        callback.sessionKeys = sessionKeys;
        Object parm = CommReq.generateReq(context, sessionKeys, queryReq);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/password/verify-crypt"), parm, callback);
        } else {
            // A BaseActivity that is also an Activity gets both notifications below; any other
            // context gets none.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onRequestSkipped();
            }
            if (context instanceof Activity) {
                loginGuard.showNotAllowed(context);
            }
        }
    }

    /**
     * Unlike verifyPassword, sends only the password, with no verify id on the payload or the
     * context.
     */
    public void setNewPassword(Context context, String pwd, ApiCallback callback)throws Exception{
        Map<String, Object> queryReq = new HashMap<String, Object>();
        queryReq.put("password",pwd);
        callback.sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        Object parm = CommReq.generateReq(context, callback.sessionKeys, queryReq);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/password/new-crypt"), parm, callback);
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
