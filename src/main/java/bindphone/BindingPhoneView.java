package bindphone;

import android.graphics.Bitmap;

import mvp.MvpView;

/**
 * The phone binding screen as its presenter sees it.
 */
public interface BindingPhoneView extends MvpView {
    String getCaptchaText();

    String getFullPhone();

    String getSmsCode();

    void refreshCaptcha();

    void showCaptchaImage(Bitmap bitmap);

    void showCaptchaError();

    void showCodeMismatchError();

    /** A code was sent: the countdown starts. */
    void recordBindingAttempt();

    void showLimitDialog();

    void showRetryDialog();

    void showBoundPhoneDialog();

    void onSuccess();

    void refreshCountryCode();

    void updateCountdown(boolean visible, long timeInMillis);
}
