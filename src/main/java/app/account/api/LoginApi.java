/*
 * Issues login and logout requests through LoginGuard. Each call goes out asynchronously only when
 * the guard allows the context. Otherwise a BaseActivity context gets onRequestSkipped, an
 * Activity context gets the guard's refusal message, and the callback receives nothing. Only the
 * password-with-captcha login wraps its payload with a fresh AccountManager request context via
 * CommReq. The other calls post their request object, or no parameters, as they are.
 */
package app.account.api;

import guard.LoginGuard;

import android.app.Activity;
import android.content.Context;

import app.base.BaseActivity;

import com.transsion.xuanniao.account.model.data.ApplyTokenReq;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.LoginCaptchaReq;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

import velbelor.PalmIdConfig;

import account.AccountManager;

public class LoginApi {
    /**
     * Stamps clientId with the configured app name, overwriting any value the caller set, before
     * wrapping. The request context is stored on the callback before the guard check. generateReq
     * can throw before any guard decision.
     */
    public void loginByPasswordWithCaptcha(Context context,LoginCaptchaReq loginReq, ApiCallback callback) throws Exception {
        loginReq.clientId = PalmIdConfig.Holder.INSTANCE.appName;
        callback.sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        Object parm = CommReq.generateReq(context, callback.sessionKeys, loginReq);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/login/login-by-password-with-captcha-crypt"), parm, callback);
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
     * The only GET here. It sends no parameters and sets no request context on the callback.
     */
    public void logout(Context context, ApiCallback callback) {
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().getAsync(context, ApiPaths.resolve("/sdk/login/logout"), null, callback);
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
     * Posts the caller's ApplyTokenReq untouched, with no clientId stamping and no wrapping.
     */
    public void applyThirdAccessToken(Context context, ApplyTokenReq app, ApiCallback callback) {
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/app/third-accessor/apply"), app, callback);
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
     * Sets clientId through the setter, then posts the request object directly rather than a
     * CommReq wrapper.
     */
    public void loginByCode(Context context, LoginByCodeReq loginReq, ApiCallback callback) {
        loginReq.setClientId(PalmIdConfig.Holder.INSTANCE.appName);
        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
        if (loginGuard.isAllowed(context)) {
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/login/login-by-verificationcode"), loginReq, callback);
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
