package app.account;

import android.app.Activity;

import com.transsion.xuanniao.account.model.data.AccountRes;

/**
 * Groups activity, account and callback. The callback interface declares no methods, so it serves
 * only as a type.
 */
public class AvatarRequest {
    public Activity activity;
    public AccountRes account;
    public AvatarRequestCallback callback;

    public interface AvatarRequestCallback {
    }

    public AvatarRequest(Activity activity2, AccountRes account2, AvatarRequestCallback callback2) {
        this.activity = activity2;
        this.account = account2;
        this.callback = callback2;
    }
}
