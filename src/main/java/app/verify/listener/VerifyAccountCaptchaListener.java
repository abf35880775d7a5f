/*
 * Asks the account verification presenter to fetch a new captcha whenever the captcha input is
 * tapped; unlike the email and phone variants, no loading dialog is opened first.
 */
package app.verify.listener;

import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

/**
 * 验证码监听器
 * <p>处理验证码输入框的点击事件
 * <p>刷新验证码图片
 */
public class VerifyAccountCaptchaListener implements CaptchaCodeInput.CaptchaListener {
    private final VerifyAccountActivity activity;
    
    public VerifyAccountCaptchaListener(VerifyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptchaClick() {
        activity.presenter.fetchCaptcha();
    }
}
