/*
 * Runs phone binding as three server calls that share this presenter's fields: requestCaptcha
 * stores captchaTicket and shows the image, sendCode sends that ticket with the typed captcha and
 * phone, and submit sends the phone with the SMS code. init must run first so that a ticket exists
 * before sendCode. Every reply checks hasDelegate before touching the view, and
 * restoreCaptchaLimit keeps the single countdown timer that both the captcha limit and the view's
 * countdown use.
 */
package bindphone;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.BindReq;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.EncryptRes;

import app.account.api.ProfileApi;
import app.account.api.VerificationApi;
import app.common.res.StringRes;
import net.ApiCallback;
import timer.SecondsCountDownTimer;
import util.Base64Decoder;

/**
 * Binds a phone number to the signed-in account: a captcha, a code sent to "cc-number", then the
 * binding with that code.
 */
public class BindingPhonePresenter {
    public BindingPhoneView view;
    public String accountId;
    public String countryCode;
    public String countryNameEn;
    public CountryData countryData;
    /**
     * Replaced by each captcha reply that is not null, and sent with the next code request; stays
     * null until the first captcha arrives.
     */
    public String captchaTicket;
    /**
     * At most one timer runs, because restoreCaptchaLimit cancels the old one before it makes a
     * new one.
     */
    public SecondsCountDownTimer countDownTimer;
    public VerificationApi verificationApi = new VerificationApi("BIND");
    public ProfileApi profileApi = new ProfileApi();

    /**
     * Replies can arrive when view is null, so every callback checks this before it uses the view
     * or the activity.
     */
    public boolean hasDelegate() {
        return view != null;
    }

    public BindingPhoneActivity getActivity() {
        return (BindingPhoneActivity) view.getContext();
    }

    public Context getCountryCacheKey() {
        return getActivity();
    }

    /**
     * Filled lazily from the loaded country list on the first call and then cached. It returns ""
     * rather than null when neither is known, so getDisplayCountryCode gives "" instead of
     * "+null"; for example "86" is shown as "+86".
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode) && countryData != null) {
            countryCode = CountryData.getCountryCode(getActivity(), countryData.countries);
        }
        return countryCode == null ? "" : countryCode;
    }

    public String getDisplayCountryCode() {
        return TextUtils.isEmpty(getCountryCode()) ? "" : "+" + getCountryCode();
    }

    public void init() {
        requestCaptcha();
    }

    /** Counts down a captcha limit that ends at endTime (epoch ms). */
    public void restoreCaptchaLimit(long endTime) {
        // Example: endTime = now + 30000 gives remaining = 30000, so the countdown runs about 30
        // s. An endTime already past returns here and leaves any running timer alone.
        long remaining = endTime - System.currentTimeMillis();
        if (remaining <= 0) {
            return;
        }
        // Without this cancel, two timers would both drive updateCountdown and the shown time
        // would jump.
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
        // The timer is given the time left, not the end time.
        countDownTimer.millisInFuture = remaining;
        countDownTimer.start();
    }

    public void fetchCaptcha() {
        // Asks the view to refresh its captcha first, then requests a new image. This runs after
        // every failure of sendCode and when the captcha request is retried.
        view.refreshCaptcha();
        requestCaptcha();
    }

    /** Asks for a captcha image; the view's inputs may not be built yet. */
    public void requestCaptcha() {
        verificationApi.acquireCaptcha(getActivity(), new ApiCallback<CaptchaRes>(getActivity(), CaptchaRes.class) {
            @Override
            public void onSuccess(int code, CaptchaRes res, String tag) {
                if (hasDelegate() && res != null) {
                    captchaTicket = res.getCaptchaTicket();
                    view.showCaptchaImage(Base64Decoder.decode(res.getCaptchaBase64()));
                }
            }

            @Override
            public void handleFailure(BaseData data, String tag) {
                if (!hasDelegate()) {
                    return;
                }
                // The end time is also saved in AccountPrefs, so the limit outlives this
                // presenter. The countdown starts at once; any other failure goes to the base
                // handling.
                if (data.code == 400407 && data.errorExtend != null) {
                    getActivity().getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit()
                            .putLong("key_captcha_limit_bind", data.errorExtend.getEndTime()).apply();
                    restoreCaptchaLimit(data.errorExtend.getEndTime());
                } else {
                    super.handleFailure(data, tag);
                }
            }

            @Override
            public void onRetry() {
                fetchCaptcha();
            }
        });
    }

    /** Sends a code to the phone typed, with the captcha answer. */
    public void sendCode() {
        AcquireCodeReq req = new AcquireCodeReq();
        req.setPhone(view.getFullPhone());
        req.setCaptchaTicket(captchaTicket);
        req.setCaptchaCode(view.getCaptchaText());
        // The dialog opened here is dismissed in both onSuccess and handleFailure, but only while
        // a view exists.
        getActivity().showMessageDialog(getActivity().getString(StringRes.submitting));
        verificationApi.acquireCode(getActivity(), req, new ApiCallback<BaseData>(getActivity(), BaseData.class) {
            @Override
            public void onSuccess(int code, BaseData res, String tag) {
                if (hasDelegate()) {
                    getActivity().dismissDialog();
                    // The server sent the code; the view starts its countdown.
                    view.recordBindingAttempt();
                }
            }

            @Override
            public void handleFailure(BaseData data, String tag) {
                if (!hasDelegate()) {
                    return;
                }
                getActivity().dismissDialog();
                // 400408 is reported as a wrong captcha and 400409 opens the bound-phone dialog;
                // any other code gets the base handling.
                if (data.code == 400408) {
                    view.showCaptchaError();
                } else if (data.code == 400409) {
                    view.showBoundPhoneDialog();
                } else {
                    super.handleFailure(data, tag);
                }
                // Every failure, whatever its code, loads a new captcha, so the next attempt goes
                // out with a new ticket and image.
                fetchCaptcha();
            }

            @Override
            public void onRetry() {
                sendCode();
            }
        });
    }

    /** Binds the phone typed with the code sent to it. */
    public void submit() {
        BindReq req = new BindReq();
        req.setPhone(view.getFullPhone());
        req.setVerificationCode(view.getSmsCode());
        getActivity().showMessageDialog(getActivity().getString(StringRes.submitting));
        // This catch covers only exceptions thrown while bindPhoneEmail is called. Server failures
        // arrive in handleFailure instead. Unlike sendCode, this path never reloads the captcha.
        try {
            profileApi.bindPhoneEmail(getActivity(), req, new ApiCallback<EncryptRes>(getActivity(), EncryptRes.class) {
                @Override
                public void onSuccess(int code, EncryptRes res, String tag) {
                    if (hasDelegate()) {
                        getActivity().dismissDialog();
                        view.onSuccess();
                    }
                }

                @Override
                public void handleFailure(BaseData data, String tag) {
                    if (!hasDelegate()) {
                        return;
                    }
                    getActivity().dismissDialog();
                    // 400100 shows the code-mismatch error and 400409 opens the same bound-phone
                    // dialog as sendCode; any other code falls through to the base handling.
                    if (data.code == 400100) {
                        view.showCodeMismatchError();
                    } else if (data.code == 400409) {
                        view.showBoundPhoneDialog();
                    } else {
                        super.handleFailure(data, tag);
                    }
                }

                @Override
                public void onRetry() {
                    submit();
                }
            });
        } catch (Exception e) {
            // The view is used here without a hasDelegate check, since this runs synchronously
            // inside submit.
            getActivity().dismissDialog();
            view.showRetryDialog();
        }
    }
}
