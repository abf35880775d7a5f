package auth;

import android.content.Context;

import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import net.ApiCallback;
import account.AccountManager;

/**
 * Stores the account returned from the server and shows it once the auth client is ready.
 */
public class AccountLoginCallback extends ApiCallback {

    public final PalmPrevActivity activity;
    public final Context accountContext;

    public AccountLoginCallback(PalmPrevActivity activity, Context context, String tag, Class<?> responseType, Context accountContext) {
        super(context, null, responseType);
        this.activity = activity;
        this.accountContext = accountContext;
    }

    @Override
    public void onSuccess(int code, Object data, String message) {
        AccountRes res = (AccountRes) data;
        // Null data is ignored.
        if (res != null) {
            // The account is saved even when the screen has gone. It is only shown while the
            // screen is still attached to its client.
            AccountManager.Holder.INSTANCE.saveAccount(accountContext, res);
            if (activity.authClient.hasDelegate()){
                activity.showAccountInfo(res);
            }
        }
    }

    /**
     * No retry is done for this request.
     */
    @Override
    public void onRetry() {

    }
}
