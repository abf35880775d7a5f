package listener;

import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;

/**
 * A tap on the phone binding's captcha fetches a new one.
 */
public class BindingPhoneCaptchaListener implements CaptchaCodeInput.CaptchaListener {
    public final BindingPhoneActivity activity;

    public BindingPhoneCaptchaListener(BindingPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptchaClick() {
        activity.presenter.fetchCaptcha();
    }
}
