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

    public AvatarRequest(Activity activity2, AccountRes account2, AvatarRequestCallback callback2) {
        this.activity = activity2;
        this.account = account2;
        this.callback = callback2;
    }
}
