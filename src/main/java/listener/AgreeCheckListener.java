/*
 * Reacts to any change of the agreement check box, whether it is checked or unchecked, by asking
 * the login screen to update its button.
 */
package listener;

import android.widget.CompoundButton;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Checking the agreement re-evaluates the login button.
 */
public class AgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LoginActivity activity;

    public AgreeCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.updateLoginButton();
    }
}
