/*
 * Shows the loading dialog and then asks the email verification presenter to fetch a new captcha
 * whenever the captcha image is tapped, so the user sees progress while the request runs.
 */
package app.verify.listener;

import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;

import app.common.res.StringRes;

/**
 * 邮箱验证码监听器
 * <p>处理邮箱验证码输入框的点击事件
 * <p>刷新验证码图片
 */
public class VerifyEmailCaptchaListener implements CaptchaCodeInput.CaptchaListener {
    private final VerifyEmailActivity activity;
    
    public VerifyEmailCaptchaListener(VerifyEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptchaClick() {
        activity.showMessageDialog(activity.getString(StringRes.loading_message));
        activity.presenter.fetchCaptcha();
    }
}
