/*
 * Callbacks the password-reset email screen implements for ResetPasswordPresenter. It supplies the
 * email, captcha answer and verification code. It receives send results, the captcha image,
 * countdown updates and verification outcomes.
 */
package app.verify;

import android.graphics.Bitmap;

import mvp.MvpView;

public interface ResetPasswordView extends MvpView {
    // 发送结果
    void onCodeSent();              // 验证码已发送
    void onCodeRateLimited();       // 发送频繁（400409）
    /**
     * Called with true and the remaining milliseconds on each tick. Called once with false and 0
     * when the countdown ends.
     */
    void updateCountdown(boolean unlocked, long millisUntilFinished); // 倒计时
    void onAccountNotFound();       // 账号不存在（400100）

    // 验证码相关
    void onCaptchaError();          // 验证码无效或过期（400408）
    /**
     * Shown after a 400407 reply, with or without a countdown.
     */
    void onCaptchaLimited();

    // 验证结果
    void onVerifySuccess();         // 验证通过
    void onTicketExpired();         // ticket 过期重新发送（400100）

    String getCaptchaCode();
    void showCaptcha(Bitmap decode);

    String getVerificationCode();

    String getEmail();

    /**
     * sendCode disables sending after a successful send. A 400000 reply that is not already
     * verified enables it again.
     */
    void setSendEnabled(boolean enabled);

    void onAlreadyVerified();
}
