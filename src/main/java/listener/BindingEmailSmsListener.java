package listener;

import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;

/**
 * "Get code" of the e-mail binding sends a code; the end of the countdown re-checks the button.
 */
public class BindingEmailSmsListener implements SmsCodeInput.SmsCodeListener {
    public final BindingEmailActivity activity;

    public BindingEmailSmsListener(BindingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCodeClicked() {
        activity.presenter.sendVerificationCode();
    }

    @Override
    public void onCountDownFinished() {
        BindingEmailActivity.updateSmsButtonState(activity);
    }
}
