package listener;

import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;

/**
 * "Get code" of the phone binding sends a code; the end of the countdown re-checks the button.
 */
public class BindingPhoneSmsListener implements SmsCodeInput.SmsCodeListener {
    public final BindingPhoneActivity activity;

    public BindingPhoneSmsListener(BindingPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCodeClicked() {
        activity.presenter.sendCode();
    }

    @Override
    public void onCountDownFinished() {
        BindingPhoneActivity.refreshGetCodeButton(activity);
    }
}
