/*
 * Drives the email-based password-reset verification in three steps. fetchCaptcha loads a captcha
 * image and ticket. sendCode submits the captcha answer and email to get an email code ticket.
 * verifyCode checks the code the user typed against that ticket. Tickets are kept in fields shared
 * across these calls. The code ticket is also saved in preferences under "ems_ticket", so
 * verifyCode can recover it after the field is lost. When captcha requests are throttled, the
 * unlock time is persisted and a seconds countdown drives the view until it ends. Each network
 * callback returns early once the view has gone.
 */
package app.verify;

import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeRes;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;

import util.Base64Decoder;

import app.account.api.VerificationApi;
import app.base.DelegatingHolder;
import app.common.res.StringRes;

import net.ApiCallback;

import prefs.PreferenceEditor;
import prefs.PreferenceStore;

import timer.SecondsCountDownTimer;

public class ResetPasswordPresenter extends DelegatingHolder {

    /**
     * Only one countdown runs at a time. startCountdown cancels the previous one before replacing
     * it.
     */
    public SecondsCountDownTimer countdownTimer;
    /**
     * All captcha, send and verify requests go through this client, created with the
     * "RESET_PASSWORD" argument.
     */
    public VerificationApi requester = new VerificationApi("RESET_PASSWORD");
    /**
     * Ticket returned by sendCode and required by verifyCode. It is also written to preferences so
     * it survives losing this field.
     */
    public String emsTicket;
    /**
     * Ticket paired with the captcha image currently shown. It is sent back with the typed captcha
     * answer in sendCode.
     */
    public String captchaTicket;


    /**
     * Counts down to an absolute unlock time in milliseconds. For example, unlockTime = now +
     * 30000 gives remaining = 30000: each tick reports updateCountdown(true, ms) and the finish
     * reports (false, 0). A time at or before now starts nothing and leaves the view unchanged.
     */
    public void startCountdown(long unlockTime) {
        long remaining = unlockTime - System.currentTimeMillis();
        if (remaining <= 0) return;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new SecondsCountDownTimer(new SecondsCountDownTimer.CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!hasDelegate()) {
                    return;
                }
                ((ResetPasswordView) delegate).updateCountdown(true, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (!hasDelegate()) {
                    return;
                }
                ((ResetPasswordView) delegate).updateCountdown(false, 0);
            }
        });
        // The duration is assigned on the instance after construction and must be set before
        // start().
        countdownTimer.millisInFuture = remaining;
        countdownTimer.start();
    }

    public void fetchCaptcha() {
        requester.acquireCaptcha(getActivity(), new ApiCallback(getActivity(), CaptchaRes.class) {
            @Override
            public void onSuccess(int code, Object data, String message) {
                CaptchaRes captchaRes = (CaptchaRes) data;
                if (!hasDelegate()) {
                    return;
                }
                // Dismisses the progress dialog that sendCode or verifyCode may still be showing.
                getActivity().dismissDialog();
                captchaTicket = captchaRes.getCaptchaTicket();
                ((ResetPasswordView) delegate).showCaptcha(Base64Decoder.decode(captchaRes.getCaptchaBase64()));
            }

            @Override
            public void handleFailure(BaseData data, String msg) {
                if (!hasDelegate()) {
                    return;
                }
                getActivity().dismissDialog();
                // 400407 means captcha requests are throttled. Any other code goes to the base
                // handling.
                if (data.code == 400407) {
                    if (data.errorExtend != null) {
                        // The end time is persisted under a key separate from the verify flow's
                        // "key_captcha_limit_verify". The countdown then runs to that end time.
                        // Without errorExtend, the view is still told of the limit, but no
                        // countdown starts.
                        PreferenceEditor editor = PreferenceStore.open(getActivity());
                        long endTime = data.errorExtend.getEndTime();
                        editor.edit();
                        editor.editor.putLong("key_captcha_limit_reset_pwd", endTime);
                        editor.apply();
                        startCountdown(data.errorExtend.getEndTime());
                    }
                    ((ResetPasswordView) delegate).onCaptchaLimited();
                } else {
                    super.handleFailure(data, msg);
                }
            }

            @Override
            public void onRetry() {
                if (!hasDelegate()) {
                    return;
                }
                // Retrying requests a fresh captcha rather than reusing the current ticket.
                fetchCaptcha();
            }
        });
    }


    /**
     * Sends the email code request. It needs captchaTicket from a prior fetchCaptcha, and the
     * typed captcha answer and email from the view.
     */
    public void sendCode() {
        getActivity().showMessageDialog(getActivity().getString(StringRes.submitting));
        AcquireCodeReq req = new AcquireCodeReq();
        req.setCaptchaCode(((ResetPasswordView) delegate).getCaptchaCode());
        req.setCaptchaTicket(captchaTicket);
        req.setEmail(((ResetPasswordView) delegate).getEmail());
        requester.acquireCode(getActivity(), req, new ApiCallback(getActivity(), AcquireCodeRes.class) {
            @Override
            public void onSuccess(int code, Object data, String message) {
                AcquireCodeRes res = (AcquireCodeRes) data;
                if (!hasDelegate()) {
                    return;
                }
                getActivity().dismissDialog();
                ((ResetPasswordView) delegate).onCodeSent();
                // The ticket is stored in the field and in preferences. Sending is then disabled
                // until a failure path enables it again.
                emsTicket = res.getTicket();
                // save ticket
                PreferenceEditor editor = PreferenceStore.open(getActivity());
                String ticket = emsTicket;
                editor.edit();
                editor.editor.putString("ems_ticket", ticket);
                editor.apply();
                ((ResetPasswordView) delegate).setSendEnabled(false);
            }

            @Override
            public void handleFailure(BaseData data, String msg) {
                if (!hasDelegate()) {
                    return;
                }
                getActivity().dismissDialog();
                // 400408 and 400409 return at once and keep the current captcha. Every other code,
                // including the default, breaks to fetchCaptcha, which loads a new captcha image
                // and ticket.
                switch (data.code) {
                    case 400408:
                        ((ResetPasswordView) delegate).onCaptchaError();
                        return;
                    case 400409:
                        ((ResetPasswordView) delegate).onCodeRateLimited();
                        return;
                    case 400100:
                        ((ResetPasswordView) delegate).onAccountNotFound();
                        break;
                    case 400000:
                        // A 400000 reply checks the stored verified flag. If it is set, the view
                        // is told the account is already verified; otherwise the send button is
                        // enabled again.
                        if (PreferenceStore.open(getActivity()).isAlreadyVerified()) {
                            ((ResetPasswordView) delegate).onAlreadyVerified();
                        } else {
                            ((ResetPasswordView) delegate).setSendEnabled(true);
                        }
                        break;
                    default:
                        super.handleFailure(data, msg);
                }
                fetchCaptcha();
            }

            @Override
            public void onRetry() {
                if (!hasDelegate()) {
                    return;
                }
                sendCode();
            }
        });
    }


    /**
     * The view's context must be a VerifyEmailActivity, or the cast throws ClassCastException.
     */
    public final VerifyEmailActivity getActivity() {
        return (VerifyEmailActivity) ((ResetPasswordView) delegate).getContext();
    }

    /**
     * Uses the in-memory ticket, falling back to the "ems_ticket" preference. If both are empty,
     * the view is told the ticket expired and no request or dialog is started.
     */
    public void verifyCode() {
        if (TextUtils.isEmpty(emsTicket)) {
            emsTicket = PreferenceStore.open(getActivity()).prefs.getString("ems_ticket", "");
            if(TextUtils.isEmpty(emsTicket)) {
                ((ResetPasswordView) delegate).onTicketExpired();
                return;
            }
        }
        getActivity().showMessageDialog(getActivity().getString(StringRes.verifying));
        VerifyCodeReq req = new VerifyCodeReq();
        req.setEmail(((ResetPasswordView) delegate).getEmail());
        req.setTicket(emsTicket);
        req.setVerificationCode(((ResetPasswordView) delegate).getVerificationCode());
        // Only exceptions thrown while issuing the request are caught here. They close the dialog
        // and show a generic request-error toast.
        try {
            requester.verifyCode(getActivity(), req, new ApiCallback(getActivity(), VerifyCodeRes.class) {
                @Override
                public void onSuccess(int code, Object data, String message) {
                    VerifyCodeRes res = (VerifyCodeRes) data;
                    if (!hasDelegate()) {
                        return;
                    }
                    ((ResetPasswordView) delegate).onVerifySuccess();

                }

                @Override
                public void handleFailure(BaseData data, String msg) {
                    if (!hasDelegate()) {
                        return;
                    }
                    getActivity().dismissDialog();
                    // 400100 means the ticket expired, so the view is asked to send a code again.
                    // Other failures go to the base handling.
                    if (data.code == 400100) {
                        ((ResetPasswordView) delegate).onTicketExpired();
                    } else {
                        super.handleFailure(data, msg);
                    }
                }

                @Override
                public void onRetry() {
                    if (!hasDelegate()) {
                        return;
                    }
                    // Retrying rereads the current code and ticket rather than resending the old
                    // request.
                    verifyCode();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().dismissDialog();
            getActivity().showToast(getActivity().getString(StringRes.requestError));
        }
    }

}
