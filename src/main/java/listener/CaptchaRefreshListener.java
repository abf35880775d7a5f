package listener;

import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;

/**
 * A tap on the e-mail binding's captcha fetches a new one.
 */
public class CaptchaRefreshListener implements CaptchaCodeInput.CaptchaListener {
    public final BindingEmailActivity activity;

    public CaptchaRefreshListener(BindingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptchaClick() {
        activity.presenter.refreshCaptcha();
    }
}
