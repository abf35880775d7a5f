package listener;

import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * The action bar's close button ends the login, telling a waiting app it was cancelled.
 */
public class ActionBarCloseListener implements View.OnClickListener {
    public final LoginActivity activity;

    public ActionBarCloseListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finishAuth(true);
    }
}
