package listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Confirms skipping the login: the screen closes and a waiting app hears it was cancelled.
 */
public class SkipConfirmListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;

    public SkipConfirmListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishAuth(true);
    }
}
