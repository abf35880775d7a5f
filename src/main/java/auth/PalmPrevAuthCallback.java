/*
 * Turns the token response of the authorization screen into a result Bundle for its pending auth
 * request, and records the outcome as an sdk_auth_result event. onSuccess merges the locally saved
 * account with the token fields, sends a success event, hands the bundle to authRequest and
 * finishes the screen. Any exception on that path instead calls onRefreshFailure with 40104 and
 * reports a failure. handleFailure forwards the server code the same way, and onRetry requests the
 * token again with the same key and parameters.
 */
package auth;

import util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;

import net.ApiCallback;
import org.json.JSONObject;
import velbelor.AuthResultReporter;
import tracking.TrackEvent;
import account.AccountManager;

public class PalmPrevAuthCallback extends ApiCallback {

    public final PalmPrevActivity activity;
    /**
     * Source of the appid in every event this callback sends.
     */
    public final VelbeLorParam authParams;
    public final String authKey;

    public PalmPrevAuthCallback(PalmPrevActivity activity, Context context, Class<?> responseType, VelbeLorParam authParams, String authKey) {
        super(context, responseType);
        this.activity = activity;
        this.authParams = authParams;
        this.authKey = authKey;
    }

    @Override
    public void onSuccess(int code, Object data, String message) {
        AuthTokenRes tokenRes = (AuthTokenRes) data;
        try {
            // The account comes from local storage, not from the response. When none is saved, the
            // bundle holds only token_info.
            AccountRes accountRes = AccountManager.Holder.INSTANCE.loadAccount(activity);
            Bundle resultBundle = new Bundle();
            // JSON errors are logged and then reported as a failure, as is a null tokenRes.
            try {
                if (accountRes != null) {
                    resultBundle.putString("user_info", new JSONObject()
                            .put("nickName", accountRes.nickname)
                            .put("userName", accountRes.username)
                            .put("avatarUrl", accountRes.avatarUrl)
                            .toString());
                    // linked_id is the decimal hashCode of the account id, which can be negative,
                    // rather than the id itself.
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
                // The rethrow hands control to the outer catch, which reports code 40104.
                throw e;
            }
            // A throw later, in authRequest.onSuccess or finish, still reaches the catch, so both
            // a success event and a failure event can be sent.
            Bundle bd = new Bundle();
            bd.putString("appid", authParams.getAppId());
            bd.putString("version", "2.0.0.47_202412111143");
            bd.putString("ti_s_result", "success");
            new TrackEvent("sdk_auth_result", 7710)
                    .withParams(bd, null)
                    .send();
            // Clearing authRequest after delivery stops the cancel and back handlers from acting
            // on a request that already has its answer.
            if (activity.authRequest != null) {
                activity.authRequest.onSuccess(resultBundle);
                activity.authRequest = null;
            }
            activity.finish();
        } catch (Exception e) {
            //BI
            activity.onRefreshFailure(40104, e.getMessage());
            Bundle bd = new Bundle();
            bd.putString("appid", authParams.getAppId());
            bd.putString("version", "2.0.0.47_202412111143");
            bd.putString("ti_s_result", "failure");
            bd.putInt("errcode", 40104);
            AuthResultReporter.sendResult("sdk_auth_result", 7710, bd, null);
        }
    }

    @Override
    public void handleFailure(BaseData baseData, String msg) {
        // The server's own code and message go to the screen and the event, while the fixed 40104
        // is kept for errors on the success path.
        activity.onRefreshFailure(baseData.code, baseData.message);
        Bundle bd = new Bundle();
        bd.putString("appid", authParams.getAppId());
        bd.putString("version", "2.0.0.47_202412111143");
        bd.putString("ti_s_result", "failure");
        bd.putInt("errcode", baseData.code);
        new TrackEvent("sdk_auth_result", 7710)
                .withParams(bd, null)
                .send();
    }

    @Override
    public void onRetry() {
        // Retry sends the same token request again through the screen's static requestToken.
        PalmPrevActivity.requestToken(activity, authKey, authParams);
    }
}
