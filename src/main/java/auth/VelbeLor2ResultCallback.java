/*
 * Builds the auth result for VelbeLorActivity2 from the locally saved account and the returned
 * token, records an sdk_auth_result event, and completes the screen's auth request. Every
 * exception on the success path, a missing authRequest included, becomes onRefreshFailure with
 * code 40104 and a failure report. AuthBundleHelper fills that report's app info from authRequest.
 * handleFailure passes the server code through the same way, and onRetry calls the static
 * requestToken with the stored authParam.
 */
package auth;

import util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.auth.view.VelbeLorActivity2;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;

import net.ApiCallback;
import org.json.JSONObject;
import velbelor.AuthBundleHelper;
import velbelor.AuthResultReporter;
import tracking.TrackEvent;
import account.AccountManager;

/**
 * Same flow as VelbeLorResultCallback, but for VelbeLorActivity2. On success it delivers user and
 * token data, and on failure it reports the code.
 */
public class VelbeLor2ResultCallback extends ApiCallback {

    public final VelbeLorActivity2 activity;
    /**
     * Kept only for onRetry, which passes it back to requestToken.
     */
    public final String authParam;

    public VelbeLor2ResultCallback(VelbeLorActivity2 activity, Context context, Class<?> responseType, String authParam) {
        super(context, responseType);
        this.activity = activity;
        this.authParam = authParam;
    }

    @Override
    public void onSuccess(int code, Object data, String message) {
        AuthTokenRes tokenRes = (AuthTokenRes) data;
        try {
            // When no account is saved, user_info and the linked keys are left out and only
            // token_info is delivered.
            AccountRes accountRes = AccountManager.Holder.INSTANCE.loadAccount(activity);
            Bundle resultBundle = new Bundle();
            // JSON errors, including a null tokenRes, are logged and then reported as a failure.
            try {
                if (accountRes != null) {
                    resultBundle.putString("user_info", new JSONObject()
                            .put("nickName", accountRes.nickname)
                            .put("userName", accountRes.username)
                            .put("avatarUrl", accountRes.avatarUrl)
                            .toString());
                    // The decimal hashCode of the account id, which may be negative, rather than
                    // the id.
                    resultBundle.putString("linked_id", ((accountRes).xuanniaoId).hashCode() + "");
                    resultBundle.putString("linked_pkg", activity.getPackageName());
                    resultBundle.putString("linked_bd", AppUtils.getLinkedBd());
                }
                resultBundle.putString("token_info", new JSONObject()
                        .put("access_token", tokenRes.accessToken)
                        .put("refresh_token", tokenRes.refreshToken)
                        .put("expires_in", tokenRes.expiresIn)
                        .put("open_id", tokenRes.openId)
                        .toString());
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                // The rethrow lands in the outer catch and becomes a 40104 failure.
                throw e;
            }
            // The success event is sent before delivery, so a throw in onSuccess or finish
            // also sends a failure event.
            Bundle bd = new Bundle();
            // authRequest is read without a null check, so a null request throws here and the
            // failure path runs.
            bd.putString("appid", activity.authRequest.getAuthParam().getAppId());
            bd.putString("version", "2.0.0.47_202412111143");
            bd.putString("ti_s_result", "success");
            new TrackEvent("sdk_auth_result", 7710)
                    .withParams(bd, null)
                    .send();
            activity.authRequest.onSuccess(resultBundle);
            activity.finish();
        } catch (Exception e) {
            //BI
            activity.onRefreshFailure(40104, e.getMessage());
            Bundle bd = new Bundle();
            // putAppInfo draws the app info from authRequest, instead of reading it directly as
            // the success path does.
            AuthBundleHelper.putAppInfo(activity.authRequest, bd, "appid", "version", "2.0.0.47_202412111143");
            bd.putString("ti_s_result", "failure");
            bd.putInt("errcode", 40104);
            AuthResultReporter.sendResult("sdk_auth_result", 7710, bd, null);
        }
    }

    @Override
    public void handleFailure(BaseData baseData, String msg) {
        // The server code and message are forwarded as given. 40104 is used only for errors raised
        // on the success path.
        activity.onRefreshFailure(baseData.code, baseData.message);
        Bundle bd = new Bundle();
        AuthBundleHelper.putAppInfo(activity.authRequest, bd, "appid", "version", "2.0.0.47_202412111143");
        bd.putString("ti_s_result", "failure");
        bd.putInt("errcode", baseData.code);
        new TrackEvent("sdk_auth_result", 7710)
                .withParams(bd, null)
                .send();
    }

    @Override
    public void onRetry() {
        // Retry issues the token request again from scratch with the same authParam.
        VelbeLorActivity2.requestToken(activity, authParam);
    }
}
