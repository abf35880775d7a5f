/*
 * Sends the account's address list, create and update requests through one gated path. Each method
 * takes a fresh request context from AccountManager and stores it on the callback.
 * CommReq.generateReq then wraps the payload with that context, and the result is posted
 * asynchronously only if LoginGuard allows the context. When the guard refuses, nothing is sent
 * and the callback is not called; the context is notified instead.
 */
package app.account.api;

import guard.LoginGuard;

import android.app.Activity;
import android.content.Context;

import app.base.BaseActivity;

import com.transsion.xuanniao.account.model.data.AddAddressReq;
import com.transsion.xuanniao.account.model.data.CommReq;

import java.util.HashMap;
import java.util.Map;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

import account.AccountManager;

public class AddressApi {

    /**
     * The payload is a one-entry map holding "sign". generateReq may throw, and it runs before the
     * guard is consulted.
     */
    public void listAddresses(Context context, ApiCallback callback) throws Exception {
        // Assigned before the guard check, so the callback holds these keys even when the request
        // is skipped.
        callback.sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        Map<String, Object> toEncrypt = new HashMap<>();
        toEncrypt.put("sign", "sign");
        Object parm = CommReq.generateReq(context, callback.sessionKeys, toEncrypt);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/app/address/list-crypt"), parm, callback);
        } else {
            // The two instanceof checks are independent. A BaseActivity that is also an Activity
            // gets both the skip hook and the refusal message, while a plain Context such as the
            // application gets neither.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onRequestSkipped();
            }
            if (context instanceof Activity) {
                loginGuard.showNotAllowed(context);
            }
        }
    }

    /**
     * The caller's AddAddressReq is wrapped unchanged; no fields are stamped here.
     */
    public void addAddress(Context context, AddAddressReq req, ApiCallback callback) throws Exception {
        callback.sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        Object parm = CommReq.generateReq(context, callback.sessionKeys,req);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/app/address/new-crypt"), parm, callback);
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
     * Same flow as addAddress, differing only in the endpoint path.
     */
    public void updateAddress(Context context, AddAddressReq req, ApiCallback callback) throws Exception {
        callback.sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        Object parm = CommReq.generateReq(context, callback.sessionKeys, req);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/app/address/update-crypt"), parm, callback);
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
