/*
 * Requests and checks verification codes and captchas for one scene. The scene code given at
 * construction is written into every request, together with the configured app name as client id.
 * Code acquisition and captcha acquisition post plain request objects. Code verification also gets
 * a time-based verify id and a new AccountManager request context, and is wrapped by
 * CommReq.generateReq. Each request is sent only when LoginGuard allows the context.
 */
package app.account.api;

import guard.LoginGuard;

import android.app.Activity;
import android.content.Context;

import app.base.BaseActivity;

import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

import velbelor.PalmIdConfig;

import java.util.HashMap;
import java.util.Map;

import account.AccountManager;
import account.RequestContext;

public class VerificationApi {

    /**
     * Public and mutable, so a change affects every later request from this instance.
     */
    public String sceneCode;
    public VerificationApi(String sceneCode){
        this.sceneCode = sceneCode;
    }

    /**
     * Overwrites the request's scene code and client id, replacing any values the caller set.
     */
    public void acquireCode(Context context, AcquireCodeReq codeReq, ApiCallback callback){
        codeReq.setSceneCode(sceneCode);
        codeReq.setClientId(PalmIdConfig.Holder.INSTANCE.appName);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/verification/acquire-code"), codeReq, callback);
        } else {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onRequestSkipped();
            }
            if (context instanceof Activity) {
                loginGuard.showNotAllowed(context);
            }
        }
    }

    public void verifyCode(Context context, VerifyCodeReq codeReq, ApiCallback callback) throws Exception {
        codeReq.setSceneCode(sceneCode);
        codeReq.setClientId(PalmIdConfig.Holder.INSTANCE.appName);
        // The verify id is the current time in milliseconds as text, so 12345 becomes "12345". It
        // is read back through getVerifyId so that the request and the context share it.
        codeReq.setVerifyId(String.valueOf(System.currentTimeMillis()));
        RequestContext sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        sessionKeys.verifyId = codeReq.getVerifyId();
        // Set before the guard check, so the callback holds this context even when the request is
        // refused.
        callback.sessionKeys = sessionKeys;
        Object parm = CommReq.generateReq(context, sessionKeys,codeReq);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/verification/verify-code-crypt"), parm, callback);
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
     * Builds the body as a map of sceneCode and clientId; a null sceneCode goes in as a null
     * value.
     */
    public void acquireCaptcha(Context context, ApiCallback callback){
        Map<String, Object> queryReq = new HashMap<String, Object>();
        queryReq.put("sceneCode",sceneCode);
        queryReq.put("clientId",PalmIdConfig.Holder.INSTANCE.appName);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/verification/acquire-captcha"), queryReq, callback);
        } else {
            // A refused call leaves the callback uninvoked; only the context is notified, and only
            // if it is an Activity or BaseActivity.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onRequestSkipped();
            }
            if (context instanceof Activity) {
                loginGuard.showNotAllowed(context);
            }
        }
    }

}
