/*
 * Lets BindEmailPresenter read the typed email, captcha and verification code, and report the
 * countdown, the captcha image, each error reply, code sent, bind success and session expiry.
 */
package bind;

import android.graphics.Bitmap;

import mvp.MvpView;

public interface BindEmailView extends MvpView {
    void updateCountdown(boolean isRunning, long timeLeft);
    void showCaptchaError();
    void showVerificationCodeError();
    void showCaptchaRequired();
    void showEmailExists();
    void hideCaptchaLoading();
    void showCaptcha(Bitmap captchaImage);
    String getEmail();
    String getCaptchaCode();
    void onSuccess(); // 用于通知绑定成功
    void onCodeSent(); // 用于通知验证码发送成功
    void onSessionExpired();
    String getVerificationCode();
}
