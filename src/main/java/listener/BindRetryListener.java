/*
 * Sends an ApplyTokenReq with the chosen auth type through LoginApi. When the answer contains a
 * token, it passes the type and the token to startAuthPage.
 */
package listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.model.data.ApplyTokenReq;

import java.util.Map;

import app.account.api.LoginApi;
import net.ApiCallback;

/**
 * Confirms linking a third-party account: its one-time token is asked for and its bind page
 * opened in the browser.
 */
public class BindRetryListener implements DialogInterface.OnClickListener {
    public final TripartiteListActivity activity;
    public final int type;

    public BindRetryListener(TripartiteListActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApplyTokenReq req = new ApplyTokenReq();
        req.authType = type;
        new LoginApi().applyThirdAccessToken(activity, req, new ApiCallback<Map>(activity, Map.class) {
            @Override
            public void onSuccess(int code, Map res, String tag) {
                // An answer with no token does nothing, and the user gets no message.
                if (res != null && res.get("token") != null) {
                    activity.startAuthPage(type, String.valueOf(res.get("token")));
                }
            }

            @Override
            public void onRetry() {
                // Calls onClick again with the same dialog and button, which sends a new request
                // carrying a fresh ApplyTokenReq of the same type.
                onClick(dialog, which);
            }
        });
    }
}
