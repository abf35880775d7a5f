package app.account;

import android.app.Activity;

import com.transsion.xuanniao.account.model.data.AccountRes;

/**
 * Groups activity, account and callback. The callback hears that the upload may be cleared and
 * that the password was verified.
 */
public class AvatarRequest {
    public Activity activity;
    public AccountRes account;
    public AvatarRequestCallback callback;

    public interface AvatarRequestCallback {
        void onClearUpload();

        void onVerifyPwdFinished();
    }

    public AvatarRequest(Activity activity, AccountRes account, AvatarRequestCallback callback) {
        this.activity = activity;
        this.account = account;
        this.callback = callback;
    }
}
