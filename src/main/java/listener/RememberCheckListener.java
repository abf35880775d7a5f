package listener;

import android.widget.CompoundButton;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * "Remember account": a login while it is checked keeps the account for the next login screen.
 */
public class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LoginActivity activity;

    public RememberCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.presenter.rememberAccount = isChecked;
    }
}
