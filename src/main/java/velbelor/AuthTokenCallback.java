/*
 * Handles the reply to the code-for-token exchange. On success it packs the stored account profile
 * and the returned tokens as JSON strings into a Bundle and hands it to the auth request. On
 * failure it passes the server's code on. Each outcome also sends an sdk_auth_result tracking
 * event with the client id, version and result. A retry re-runs the exchange through the manager
 * with the same app id and code.
 */
package velbelor;

import account.AccountManager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;

import net.ApiCallback;

import org.json.JSONObject;

import tracking.TrackEvent;

public class AuthTokenCallback extends ApiCallback {
    public final VelbeLorManager authManager;
    public final Context appContext;
    public final PalmAuthRequest request;
    public final String appId;
    public final String authCode;

    /**
     * Two contexts are kept apart: context goes to the ApiCallback base, while appContext is used
     * for the account lookup and for retrying the exchange.
     */
    public AuthTokenCallback(VelbeLorManager authManager, Context context, Class responseType, Context appContext, PalmAuthRequest request, String appId, String authCode) {
        super(context, responseType);
        this.authManager = authManager;
        this.appContext = appContext;
        this.request = request;
        this.appId = appId;
        this.authCode = authCode;
    }

    @Override
    public void onSuccess(int code, Object data, String msg) {
        // A null tokenRes throws inside the inner try. The error is then reported instead of
        // success.
        AuthTokenRes tokenRes = (AuthTokenRes) data;
        try {
            // user_info and linked_id are added only when an account is stored locally. token_info
            // is always added, so a caller can get tokens without any profile data.
            AccountRes account = AccountManager.Holder.INSTANCE.getAccount(this.appContext);
            Bundle bundle = new Bundle();
            try {
                if (account != null) {
                    JSONObject userInfo = new JSONObject();
                    userInfo.put("nickName", account.nickname);
                    userInfo.put("userName", account.username);
                    userInfo.put("avatarUrl", account.avatarUrl);
                    bundle.putString("user_info", userInfo.toString());
                    // linked_id is the decimal hash code of the account id field, not the id
                    // itself.
                    bundle.putString("linked_id", String.valueOf(account.xuanniaoId.hashCode()));
                }
                JSONObject tokenInfo = new JSONObject();
                tokenInfo.put("access_token", tokenRes.accessToken);
                tokenInfo.put("refresh_token", tokenRes.refreshToken);
                tokenInfo.put("expires_in", tokenRes.expiresIn);
                tokenInfo.put("open_id", tokenRes.openId);
                bundle.putString("token_info", tokenInfo.toString());
            } catch (Exception ex) {
                Log.d("com.palm.id.log", Log.getStackTraceString(ex));
                throw ex;
            }

            Bundle paramBundle = new Bundle();
            paramBundle.putString("appid", this.request.getAuthParam().getClientId());
            paramBundle.putString("version", "2.0.0.47_202412111143");
            paramBundle.putString("ti_s_result", "success");
            // The success event is sent before the request is told. An exception thrown by
            // request.onSuccess still lands in the catch below, which then also reports an error.
            new TrackEvent("sdk_auth_result", 7710).withParams(paramBundle, null).send();
            this.request.onSuccess(bundle);
        } catch (Exception ex) {
            // Any failure in this block, including JSON errors, reaches the request as 40104 with
            // the exception message. A failure event carrying that code follows.
            this.request.onError(40104, ex.getMessage());

            Bundle bundle = new Bundle();
            AuthBundleHelper.putAppInfo(this.request, bundle, "appid", "version", "2.0.0.47_202412111143");
            bundle.putString("ti_s_result", "failure");
            bundle.putInt("errcode", 40104);
            AuthResultReporter.sendResult("sdk_auth_result", 7710, bundle, null);
        }
    }

    @Override // net.ApiCallback
    public void handleFailure(BaseData baseData, String tag) {
        // The server's own code and message go to the request unchanged, and the same code is sent
        // as errcode in the failure event.
        this.request.onError(baseData.code, baseData.message);

        Bundle bundle = new Bundle();
        AuthBundleHelper.putAppInfo(this.request, bundle, "appid", "version", "2.0.0.47_202412111143");
        bundle.putString("ti_s_result", "failure");
        bundle.putInt("errcode", baseData.code);
        new TrackEvent("sdk_auth_result", 7710).withParams(bundle, null).send();
    }

    @Override // net.ApiCallback
    public void onRetry() {
        // Runs the whole exchange again with the same app id and code. The request is looked up
        // afresh by app id.
        VelbeLorManager.exchangeCodeForToken(this.authManager, this.appContext, this.appId, this.authCode);
    }
}
