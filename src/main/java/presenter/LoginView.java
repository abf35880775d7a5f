package presenter;

import android.graphics.Bitmap;

import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import mvp.MvpView;

/**
 * The login screen as LoginPresenter drives it: the typed values, the captcha, the code countdown,
 * the limits and errors, and the outcome of a login.
 */
public interface LoginView extends MvpView {
    String getAccount();

    String getPassword();

    String getSmsCode();

    String getCaptchaCode();

    /** 3 phone, 2 e-mail, 1 user name. */
    int getAccountType();

    boolean isCaptchaVisible();

    void restoreLastAccount();

    void onCaptchaLoaded(String scene, Bitmap bitmap);

    void onCaptchaRequired();

    void refreshCaptcha();

    void onCaptchaLimit(boolean limited, long until);

    void onLimitChanged(boolean limited, long limit);

    void onCountdown(long until);

    void onSmsSent();

    void onAvatarResult(AccountRes account);

    void onLoginSuccess(String account, LoginRes loginRes);

    void openVelbeLor(int type, String token);

    void openPolicy(PolicyRes policy, String type);

    void showPasswordModeCaptchaError();

    void showAccountPasswordError();

    void showCodeModeCaptchaError();

    void showSmsError();

    void showPhoneHint();

    void showNetworkError();

    void showOtherError();

    void showMessageDialog(String message);

    void dismissDialog();
}
