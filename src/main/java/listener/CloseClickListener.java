package listener;

import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * The screen's own close button, for layouts without an action bar: the same as the action bar's.
 */
public class CloseClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public CloseClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finishAuth(true);
    }
}
