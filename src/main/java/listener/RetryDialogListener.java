package listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Confirms a third-party login: its token is asked for and its page opened in the browser.
 */
public class RetryDialogListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;
    public final String name;
    public final int type;

    public RetryDialogListener(LoginActivity activity, String name, int type) {
        this.activity = activity;
        this.name = name;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.presenter.applyThirdToken(type);
    }
}
