/*
 * A VerificationApi built with "RESET_PASSWORD" carries all three requests. init fetches a captcha
 * and keeps its captchaTicket. sendVerificationCode sends that ticket with the typed answer and
 * keeps the ticket it gets back, and sendCode sends that ticket with the typed code. Each request
 * shows a message dialog that its callback dismisses, and the onSuccess and handleFailure
 * callbacks return early once view is null. A captcha limit from the server is saved to
 * preferences and counted down by restoreLimit.
 */
package verify;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeRes;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import app.account.api.VerificationApi;
import app.common.res.StringRes;
import app.verify.PhoneVerifyView;
import net.ApiCallback;
import prefs.PreferenceEditor;
import prefs.PreferenceStore;
import timer.SecondsCountDownTimer;
import util.Base64Decoder;

/**
 * Drives the password reset by phone: a captcha, a code sent to "cc-number", then the code
 * checked; its ticket then lets the new password be set.
 */
public class VerifyPhonePresenter {
    /**
     * Null once detached; hasDelegate tests it, and getActivity reads its context, so getActivity
     * needs it non-null.
     */
    public PhoneVerifyView view;
    public VerificationApi requester = new VerificationApi("RESET_PASSWORD");
    public SecondsCountDownTimer countDownTimer;
    public CountryData countryData;
    /** Calling code picked, e.g. "44"; empty until one is picked or found. */
    public String cc;
    public String nameEn;
    public String countryName;
    public String captchaTicket;
    /** The ticket of the code sent, handed on with the verified code. */
    public String ticket;

    public boolean hasDelegate() {
        return view != null;
    }

    public VerifyPhoneActivity getActivity() {
        return (VerifyPhoneActivity) view.getContext();
    }

    public Context getCountryKey() {
        return getActivity();
    }

    /**
     * Looks a code up only while cc is empty and countryData is set, then caches it in cc; a null
     * result is returned as "", so callers never get null.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(cc) && countryData != null) {
            cc = CountryData.getCountryCode(getActivity(), countryData.countries);
        }
        return cc == null ? "" : cc;
    }

    public String getDialCode() {
        return getCountryCode();
    }

    /**
     * Adds a plus for display, e.g. "44" gives "+44"; with no code it gives "" rather than a lone
     * "+".
     */
    public String getCc() {
        return TextUtils.isEmpty(getCountryCode()) ? "" : "+" + getCountryCode();
    }

    /**
     * The captcha comes first because sendVerificationCode sends its captchaTicket.
     */
    public void init() {
        refreshCaptcha();
    }

    /** Counts down a code limit that ends at endTime (epoch ms). */
    public void restoreLimit(long endTime) {
        // Example: an endTime 90000 ms from now gives remaining 90000, a 90 second countdown.
        long remaining = endTime - System.currentTimeMillis();
        // An end already reached returns before the cancel below, so a countdown already running
        // keeps going.
        if (remaining <= 0) {
            return;
        }
        // Cancelled so that two timers never update the view at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new SecondsCountDownTimer(new SecondsCountDownTimer.CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                if (hasDelegate()) {
                    view.updateCountdown(true, millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (hasDelegate()) {
                    view.updateCountdown(false, 0);
                }
            }
        });
        // The length is set on the timer after construction and before start.
        countDownTimer.millisInFuture = remaining;
        countDownTimer.start();
    }

    public void refreshCaptcha() {
        requester.acquireCaptcha(getActivity(), new ApiCallback<CaptchaRes>(getActivity(), CaptchaRes.class) {
            @Override
            public void onSuccess(int code, CaptchaRes res, String tag) {
                if (!hasDelegate() || res == null) {
                    return;
                }
                // The ticket is kept for the code request; the image arrives as Base64 and is
                // decoded before it is shown.
                captchaTicket = res.getCaptchaTicket();
                view.showCaptcha(Base64Decoder.decode(res.getCaptchaBase64()));
            }

            @Override
            public void handleFailure(BaseData data, String tag) {
                if (!hasDelegate()) {
                    return;
                }
                // 400407 with errorExtend saves its end time under "key_captcha_limit_reset_pwd",
                // starts the countdown to it and tells the view; every other failure goes to the
                // base class handling.
                if (data.code == 400407 && data.errorExtend != null) {
                    PreferenceEditor editor = PreferenceStore.open(getActivity());
                    editor.edit();
                    editor.editor.putLong("key_captcha_limit_reset_pwd", data.errorExtend.getEndTime());
                    editor.apply();
                    restoreLimit(data.errorExtend.getEndTime());
                    view.onCaptchaLimited();
                } else {
                    super.handleFailure(data, tag);
                }
            }

            @Override
            public void onRetry() {
                refreshCaptcha();
            }
        });
    }

    /** Sends a code to the phone typed, with the captcha answer. */
    public void sendVerificationCode() {
        AcquireCodeReq req = new AcquireCodeReq();
        // The phone is the code and the number joined by "-", e.g. "44" and "7123456" give
        // "44-7123456"; with no code found it starts with "-".
        req.setPhone(getDialCode() + "-" + view.getAccountInput());
        req.setCaptchaTicket(captchaTicket);
        req.setCaptchaCode(view.getCaptchaCode());
        // The dialog stays up until a callback that still has a view dismisses it.
        getActivity().showMessageDialog(getActivity().getString(StringRes.submitting));
        requester.acquireCode(getActivity(), req, new ApiCallback<AcquireCodeRes>(getActivity(), AcquireCodeRes.class) {
            @Override
            public void onSuccess(int code, AcquireCodeRes res, String tag) {
                if (!hasDelegate()) {
                    return;
                }
                getActivity().dismissDialog();
                // A null response leaves ticket null, so sendCode later calls onTicketExpired
                // without making a request.
                ticket = res == null ? null : res.getTicket();
                view.onCodeSent();
            }

            @Override
            public void handleFailure(BaseData data, String tag) {
                if (!hasDelegate()) {
                    return;
                }
                getActivity().dismissDialog();
                // 400408 and 400409 return at once and keep the current captcha; 400100 and any
                // other code fall through to refreshCaptcha below, so the next try sends a new
                // captchaTicket.
                if (data.code == 400408) {
                    view.onCaptchaError();
                    return;
                } else if (data.code == 400409) {
                    view.onCodeRateLimited();
                    return;
                } else if (data.code == 400100) {
                    view.onAccountNotFound();
                } else {
                    super.handleFailure(data, tag);
                }
                refreshCaptcha();
            }

            @Override
            public void onRetry() {
                sendVerificationCode();
            }
        });
    }

    /** Checks the code typed against the ticket of the code sent. */
    public void sendCode() {
        // Without a ticket from sendVerificationCode no request is made.
        if (TextUtils.isEmpty(ticket)) {
            view.onTicketExpired();
            return;
        }
        VerifyCodeReq req = new VerifyCodeReq();
        req.setPhone(getDialCode() + "-" + view.getAccountInput());
        req.setTicket(ticket);
        req.setVerificationCode(view.getVerificationCode());
        getActivity().showMessageDialog(getActivity().getString(StringRes.verifying));
        // The catch covers exceptions thrown by the verifyCode call itself; server failures reach
        // handleFailure instead.
        try {
            requester.verifyCode(getActivity(), req, new ApiCallback<VerifyCodeRes>(getActivity(), VerifyCodeRes.class) {
                @Override
                public void onSuccess(int code, VerifyCodeRes res, String tag) {
                    if (hasDelegate()) {
                        getActivity().dismissDialog();
                        view.onVerifySuccess();
                    }
                }

                @Override
                public void handleFailure(BaseData data, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    getActivity().dismissDialog();
                    // Here 400100 goes to onTicketExpired, the same view call as a missing ticket.
                    if (data.code == 400100) {
                        view.onTicketExpired();
                    } else {
                        super.handleFailure(data, tag);
                    }
                }

                @Override
                public void onRetry() {
                    sendCode();
                }
            });
        } catch (Exception e) {
            getActivity().dismissDialog();
            getActivity().showToast(getActivity().getString(StringRes.requestError));
        }
    }
}
