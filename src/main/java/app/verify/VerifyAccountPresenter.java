/*
 * Drives account verification for either a phone number or an email address, chosen by the view's
 * account type. fetchCaptcha supplies a captcha ticket. sendCode posts the captcha answer with the
 * account to get a code ticket. verifyCode checks the typed code against that ticket. For phone
 * accounts, the country code is resolved lazily from the country list stored by
 * VerifyCountryCallback. A device hash is computed once and attached. Captcha throttling persists
 * its unlock time and starts a countdown. The code ticket is kept only in memory.
 */
package app.verify;

import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeRes;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

import util.Base64Decoder;
import util.DeviceHashProvider;

import app.account.api.VerificationApi;
import app.base.DelegatingHolder;
import app.common.res.StringRes;

import net.ApiCallback;

import prefs.PreferenceEditor;
import prefs.PreferenceStore;

import timer.SecondsCountDownTimer;

import java.util.List;

public class VerifyAccountPresenter extends DelegatingHolder {

    public SecondsCountDownTimer countdownTimer;
    /**
     * All requests go through this client, created with the "VERIFY" argument.
     */
    public VerificationApi requester = new VerificationApi("VERIFY");
    public String countryCode;
    /**
     * Set by a successful sendCode and used by verifyCode. It is never restored from preferences.
     */
    public String ticket;
    public String captchaTicket;
    /**
     * Cached first entry of the device hash list. It is computed on the first phone send and
     * reused afterwards.
     */
    public String googleHashCode;
    /**
     * Set by VerifyCountryCallback. getCountryCode and getFullCountryCode pass its countries, or
     * null when it is absent.
     */
    public CountryData countryData;

    /**
     * Counts down to an absolute unlock time in milliseconds. With unlockTime = now + 5000,
     * remaining is 5000 and the view gets ticks, then (false, 0). A past time does nothing. Any
     * earlier timer is cancelled first, so only one drives the view.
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
                ((VerifyAccountView) delegate).updateCountdown(true, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (!hasDelegate()) {
                    return;
                }
                ((VerifyAccountView) delegate).updateCountdown(false, 0);
            }
        });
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
                getActivity().dismissDialog();
                captchaTicket = captchaRes.getCaptchaTicket();
                ((VerifyAccountView) delegate).showCaptcha(Base64Decoder.decode(captchaRes.getCaptchaBase64()));
            }

            @Override
            public void handleFailure(BaseData data, String msg) {
                if (!hasDelegate()) {
                    return;
                }
                getActivity().dismissDialog();
                // 400407 throttles captcha requests. The end time is saved under
                // "key_captcha_limit_verify" and a countdown runs to it when errorExtend is
                // present. The view is told of the limit either way.
                if (data.code == 400407) {
                    if (data.errorExtend != null) {
                        PreferenceEditor editor = PreferenceStore.open(getActivity());
                        long endTime = data.errorExtend.getEndTime();
                        editor.edit();
                        editor.editor.putLong("key_captcha_limit_verify", endTime);
                        editor.apply();
                        startCountdown(data.errorExtend.getEndTime());
                    }
                    ((VerifyAccountView) delegate).onCaptchaLimited();
                } else {
                    super.handleFailure(data, msg);
                }
            }

            @Override
            public void onRetry() {
                if (!hasDelegate()) {
                    return;
                }
                fetchCaptcha();
            }
        });
    }


    public void sendCode() {
        getActivity().showMessageDialog(getActivity().getString(StringRes.submitting));
        AcquireCodeReq req = new AcquireCodeReq();
        req.setCaptchaCode(((VerifyAccountView) delegate).getCaptchaCode());
        req.setCaptchaTicket(captchaTicket);
        // Account type 3 is sent as a phone number in "code-account" form. For example,
        // countryCode "91" and account "12345" give "91-12345". An unresolved code gives "-12345".
        // Other types are sent as email.
        if (((VerifyAccountView) delegate).getAccountType() == 3) {
            req.setPhone(getCountryCode() + "-" + ((VerifyAccountView) delegate).getAccount());
            // The hash list is read only while no hash is cached. An empty list leaves
            // googleHashCode empty, and it is sent as is.
            if (TextUtils.isEmpty(googleHashCode)) {
                DeviceHashProvider googleDataPlugin = new DeviceHashProvider(getActivity());
                List<String> deviceHashes = googleDataPlugin.getDeviceHashes();
                if (deviceHashes.size() > 0) {
                    googleHashCode = deviceHashes.get(0);
                }
            }
            req.setGoogleHashCode(googleHashCode);
        } else {
            req.setEmail(((VerifyAccountView) delegate).getAccount());
        }

        requester.acquireCode(getActivity(), req, new ApiCallback(getActivity(), AcquireCodeRes.class) {
            @Override
            public void onSuccess(int code, Object data, String message) {
                AcquireCodeRes res = (AcquireCodeRes) data;
                if (!hasDelegate()) {
                    return;
                }
                getActivity().dismissDialog();
                ((VerifyAccountView) delegate).onCodeSent();
                // Keeps the code ticket for verifyCode. A later successful send replaces it.
                ticket = res.getTicket();
            }

            @Override
            public void handleFailure(BaseData data, String msg) {
                if (!hasDelegate()) {
                    return;
                }
                getActivity().dismissDialog();
                // 400408 and 400409 return without a new captcha. 400100, 400000 (shown as an
                // account error) and all other codes break to fetchCaptcha for a new image and
                // ticket.
                switch (data.code) {
                    case 400408:
                        ((VerifyAccountView) delegate).onCaptchaError();
                        return;
                    case 400409:
                        ((VerifyAccountView) delegate).onCodeRateLimited();
                        return;
                    case 400100:
                        ((VerifyAccountView) delegate).onAccountNotFound();
                        break;
                    case 400000:
                        ((VerifyAccountView) delegate).showAccountError();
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
     * The view's context must be a VerifyAccountActivity, or the cast throws ClassCastException.
     */
    public final VerifyAccountActivity getActivity() {
        return (VerifyAccountActivity) ((VerifyAccountView) delegate).getContext();
    }

    /**
     * Resolves and caches the code like getCountryCode, then adds a plus sign. "91" gives "+91".
     * An empty or null code is returned unchanged, without a prefix.
     */
    public String getFullCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(((VerifyAccountView) delegate).getContext(), countryData != null ? countryData.countries : null);
        }
        if (TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        return "+" + countryCode;
    }

    /**
     * Only a non-empty code stays cached. Once cached, a newer countryData from
     * VerifyCountryCallback does not change it.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(((VerifyAccountView) delegate).getContext(), countryData != null ? countryData.countries : null);
        }
        return countryCode;
    }

    /**
     * The account is built the same way as in sendCode. The in-memory ticket is sent as it stands;
     * there is no preferences fallback.
     */
    public void verifyCode() {
        getActivity().showMessageDialog(getActivity().getString(StringRes.verifying));
        VerifyCodeReq req = new VerifyCodeReq();
        if (((VerifyAccountView) delegate).getAccountType() == 3) {
            req.setPhone(getCountryCode() + "-" + ((VerifyAccountView) delegate).getAccount());
        } else {

            req.setEmail(((VerifyAccountView) delegate).getAccount());
        }
        req.setTicket(ticket);
        req.setVerificationCode(((VerifyAccountView) delegate).getVerificationCode());
        // Exceptions thrown while issuing the request close the dialog and show a generic
        // request-error toast. Failures reported by the server go to handleFailure instead.
        try {
            requester.verifyCode(getActivity(), req, new ApiCallback(getActivity(), VerifyCodeRes.class) {
                @Override
                public void onSuccess(int code, Object data, String message) {
                    VerifyCodeRes res = (VerifyCodeRes) data;
                    if (!hasDelegate()) {
                        return;
                    }
                    getActivity().dismissDialog();
                    ((VerifyAccountView) delegate).onVerifySuccess();

                }

                @Override
                public void handleFailure(BaseData data, String msg) {
                    if (!hasDelegate()) {
                        return;
                    }
                    getActivity().dismissDialog();
                    // 400100 means the ticket expired. Other codes get the base failure handling.
                    if (data.code == 400100) {
                        ((VerifyAccountView) delegate).onTicketExpired();
                    } else {
                        super.handleFailure(data, msg);
                    }
                }

                @Override
                public void onRetry() {
                    if (!hasDelegate()) {
                        return;
                    }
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
