/*
 * Drives the email binding screen through a BindEmailView. refreshCaptcha fetches a captcha image
 * and keeps its ticket. sendVerificationCode sends the typed captcha, that ticket and the email to
 * request an email code, and bindEmail submits the email with the received code. Each network
 * callback returns at once if the view has detached, and otherwise dismisses the loading dialog. A
 * captcha rate-limit reply stores its end time in preferences and starts a per-second countdown
 * that reports to the view.
 */
package bind;

import android.graphics.Bitmap;

import util.Base64Decoder;

import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.BindReq;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.EncryptRes;

import app.account.api.ProfileApi;
import app.account.api.VerificationApi;
import app.base.DelegatingHolder;
import app.common.res.StringRes;

import net.ApiCallback;

import prefs.PreferenceEditor;
import prefs.PreferenceStore;

import timer.SecondsCountDownTimer;

public class BindEmailPresenter extends DelegatingHolder {

    public ProfileApi encryptedSender;
    /**
     * Used for both the captcha fetch and the code request; it is built with the "BIND" argument
     * in the constructor.
     */
    public VerificationApi requestSender;
    /**
     * Ticket from the last successful captcha fetch, sent alongside the typed captcha in
     * sendVerificationCode. It is replaced on each refresh and is null until the first fetch
     * succeeds.
     */
    public String captchaTicket;
    public String email;
    public String accountId;

    public BindEmailPresenter() {
        encryptedSender = new ProfileApi();
        requestSender = new VerificationApi("BIND");
    }

    /**
     * startCountdown cancels this timer before replacing it, so no two timers report to the view
     * at once.
     */
    public SecondsCountDownTimer countdownTimer;

    /**
     * endTime is an absolute wall-clock time in milliseconds. If endTime is 60000 ms after now,
     * the timer runs for 60000 ms. An end time already past does nothing and leaves any running
     * timer untouched.
     */
    public void startCountdown(long endTime) {
        long currentTime = System.currentTimeMillis();
        long remainingTime = endTime - currentTime;

        if (remainingTime > 0) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }

            // Both callbacks return early once the view has detached, so a running timer never
            // reaches a destroyed screen.
            countdownTimer = new SecondsCountDownTimer(new SecondsCountDownTimer.CountDownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!hasDelegate()) {
                        return;
                    }
                    ((BindEmailView) delegate).updateCountdown(true, millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    if (!hasDelegate()) {
                        return;
                    }
                    ((BindEmailView) delegate).updateCountdown(false, 0);
                }
            });

            // The constructor takes only the listener, so the remaining time is assigned here
            // before start().
            countdownTimer.millisInFuture = remainingTime;
            countdownTimer.start();
        }
    }

    public void refreshCaptcha() {
        requestSender.acquireCaptcha(getBindingActivity(), new ApiCallback<CaptchaRes>(getBindingActivity(), CaptchaRes.class) {
            @Override
            public void onSuccess(int code, CaptchaRes body, String message) {
                if (hasDelegate()) {
                    getBindingActivity().dismissDialog();
                    captchaTicket = body.getCaptchaTicket();
                    Bitmap captchaBitmap = Base64Decoder.decode(body.getCaptchaBase64());
                    ((BindEmailView) delegate).showCaptcha(captchaBitmap);
                }
            }

            @Override
            public void handleFailure(BaseData resp, String message) {
                if (!hasDelegate()) {
                    return;
                }
                getBindingActivity().dismissDialog();
                // Code 400407 carries the limit's end time in errorExtend, which is saved under
                // key_captcha_limit_bind and then counted down. Without errorExtend, neither a
                // message nor a countdown appears. The captcha loading state is cleared after
                // every failure branch.
                if (resp.code == 400407) {
                    if (resp.errorExtend != null) {
                        PreferenceEditor editor = PreferenceStore.of(getBindingActivity());
                        long endTime = resp.errorExtend.getEndTime();
                        editor.begin();
                        editor.editor.putLong("key_captcha_limit_bind", endTime);
                        editor.commit();
                        startCountdown(resp.errorExtend.getEndTime());
                    }
                } else {
                    super.handleFailure(resp, message);
                }
                ((BindEmailView) delegate).hideCaptchaLoading();
            }

            @Override
            public void onRetry() {
                if (!hasDelegate()) {
                    return;
                }
                refreshCaptcha();
            }
        });
    }


    /**
     * Reads the captcha code and email from the view and pairs them with captchaTicket, so the
     * view must be attached. The loading dialog opened here is closed on success and on failure.
     */
    public void sendVerificationCode() {
        getBindingActivity().showMessageDialog(getBindingActivity().getString(StringRes.loading_message));
        AcquireCodeReq reqRes = new AcquireCodeReq();
        reqRes.setCaptchaCode(((BindEmailView) delegate).getCaptchaCode());
        reqRes.setCaptchaTicket(captchaTicket);
        reqRes.setEmail(((BindEmailView) delegate).getEmail());

        requestSender.acquireCode(getBindingActivity(), reqRes, new ApiCallback<AcquireCodeRes>(getBindingActivity(), AcquireCodeRes.class) {
            @Override
            public void onSuccess(int code, AcquireCodeRes body, String message) {
                if (!hasDelegate()) {
                    return;
                }
                getBindingActivity().dismissDialog();
                ((BindEmailView) delegate).onCodeSent();
            }

            @Override
            public void handleFailure(BaseData resp, String message) {
                if (!hasDelegate()) {
                    return;
                }
                getBindingActivity().dismissDialog();
                // On 400408 the view shows that a captcha is required, on 400409 that the email
                // already exists, and on 400001 that the session expired. On 400100 (a wrong
                // captcha) and on any unlisted code, a new captcha is also fetched, so the next
                // attempt uses a fresh ticket.
                if (resp.code == 400408) {
                    ((BindEmailView) delegate).showCaptchaRequired();
                } else if (resp.code == 400409) {
                    ((BindEmailView) delegate).showEmailExists();
                } else if (resp.code == 400100) {
                    //验证码错误
                    ((BindEmailView) delegate).showCaptchaError();
                    refreshCaptcha();
                } else if (resp.code == 400001) {
                    ((BindEmailView) delegate).onSessionExpired();
                } else {
                    super.handleFailure(resp, message);
                    refreshCaptcha();
                }
            }

            @Override
            public void onRetry() {
                if (!hasDelegate()) {
                    return;
                }
                sendVerificationCode();
            }
        });
    }



    /**
     * Casts the view's context to BindingEmailActivity, so it needs an attached view whose context
     * is that activity. Every dialog, toast and request in this class goes through it.
     */
    public BindingEmailActivity getBindingActivity() {
        return (BindingEmailActivity) ((BindEmailView) delegate).getContext();
    }

    /**
     * Submits the typed email and verification code through bindPhoneEmail. Code 400100 marks the
     * verification code as wrong, 400001 reports session expiry, and other failures get the
     * default handling.
     */
    public void bindEmail() {
        getBindingActivity().showMessageDialog(getBindingActivity().getString(StringRes.loading_message));

        BindReq poneReq = new BindReq();

        poneReq.setEmail(((BindEmailView) delegate).getEmail());
        poneReq.setVerificationCode(((BindEmailView) delegate).getVerificationCode());
        // An exception thrown while issuing the request closes the dialog and shows a generic
        // error toast, and no callback follows.
        try {
            encryptedSender.bindPhoneEmail(getBindingActivity(), poneReq, new ApiCallback<EncryptRes>(getBindingActivity(), EncryptRes.class) {
                @Override
                public void onSuccess(int code, EncryptRes body, String message) {
                    if (hasDelegate()) {
                        getBindingActivity().dismissDialog();
                        ((BindEmailView) delegate).onSuccess(); // 成功后回调到 Activity
                    }
                }

                @Override
                public void handleFailure(BaseData resp, String message) {
                    if (!hasDelegate()) {
                        return;
                    }
                    getBindingActivity().dismissDialog();
                    if (resp.code == 400100) {
                        ((BindEmailView) delegate).showVerificationCodeError();
                    } else if (resp.code == 400001) {
                        ((BindEmailView) delegate).onSessionExpired();
                    } else {
                        super.handleFailure(resp, message);
                    }
                }

                @Override
                public void onRetry() {
                    if (!hasDelegate()) {
                        return;
                    }
                    bindEmail();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            getBindingActivity().dismissDialog();
            getBindingActivity().showToast(getBindingActivity().getString(StringRes.error_message));
        }
    }

}
