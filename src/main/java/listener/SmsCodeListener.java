package listener;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * "Get code" sends a code; the end of the countdown lets the button be used again.
 */
public class SmsCodeListener implements SmsCodeInput.SmsCodeListener {
    public final LoginActivity activity;

    public SmsCodeListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCodeClicked() {
        activity.presenter.sendCode();
    }

    @Override
    public void onCountDownFinished() {
        activity.updateGetCodeButton();
    }
}
