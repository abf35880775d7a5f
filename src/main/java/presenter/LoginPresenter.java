/*
 * Presenter behind LoginView: it reads the typed values from the view, builds code, password or
 * third-party login requests, and sends every login reply through LoginCallback, either into
 * onLoginDone or into error handling for the current mode. acquireCaptcha keeps a captcha ticket
 * in ticket. sendCode or a password login spends it, and after a failure the ticket is cleared and
 * a fresh captcha is fetched. The ticket that sendCode gets back is kept in captchaCode for the
 * code login. Server limits are held as epoch-ms deadlines in fields and in shared preferences,
 * and a main-thread handler posts their end. Every async reply checks isAttached first, since view
 * can be null, and destroy drops any pending limit timers.
 */
package presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.ApplyTokenReq;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.LoginCaptchaReq;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import account.AccountManager;
import app.account.api.CloudConfigApi;
import app.account.api.LoginApi;
import app.account.api.VerificationApi;
import app.common.res.StringRes;
import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;
import util.AppUtils;
import util.Base64Decoder;
import util.DeviceUtils;
import util.LocaleUtils;

/**
 * Drives the login screen: captchas, verification codes, SMS-code and password login,
 * third-party login through the browser, the limits the server sets after wrong attempts, and
 * what a successful login stores (tokens, account, login state, the remembered account).
 */
public class LoginPresenter {
    /**
     * Every method and callback checks isAttached before using this, so a reply that comes while
     * it is null changes nothing on screen.
     */
    public LoginView view;
    /** Code login (true) or password login (false). */
    public boolean codeLogin;
    /** The screen was opened for a result and ends with it. */
    public boolean isFinish;
    /** The login was asked for because the session ran out. */
    public boolean loginTimeOut;
    /** Remember the account for the next login (the remember check box). */
    public boolean rememberAccount;
    /** The ticket of the captcha shown. */
    public String ticket;
    /** The ticket of the verification code last sent. */
    public String captchaCode;
    /** Calling code of the chosen country, e.g. "86". */
    public String cc = "";
    public String countryName;
    public CountryData countryList;
    public CloudConfigApi cloudConfigApi;
    public long thirdClickTime;
    /**
     * Epoch-ms deadline of the password-login limit; any value at or before now, including the
     * initial 0, means no limit.
     */
    public long pwdLimitUntil;
    /**
     * Epoch-ms deadline of the captcha and code limit, read the same way as pwdLimitUntil.
     */
    public long captchaLimitUntil;
    public LoginApi loginApi = new LoginApi();
    /**
     * Built with the scene "LOGIN" for every captcha and code request made here.
     */
    public VerificationApi verificationApi = new VerificationApi("LOGIN");
    /**
     * Bound to the main looper so limit-end runnables run on the UI thread; destroy removes all of
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean isAttached() {
        return view != null;
    }

    public Context getContext() {
        return view == null ? null : view.getContext();
    }

    public void destroy() {
        // Passing null removes every pending runnable, so limit ends posted by startLimit no
        // longer fire after this.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * True while the login answers another app's authorization request.
     */
    public boolean checkMode() {
        // Only a LoginActivity carries velbeLorRequest; any other view, or a null one, yields
        // false.
        return view instanceof LoginActivity && ((LoginActivity) view).velbeLorRequest != null;
    }

    public String getCountryCode() {
        return cc;
    }

    public String getCcDisplay() {
        // For example cc "86" gives "+86"; an empty code gives an empty string rather than a lone
        // "+".
        return TextUtils.isEmpty(cc) ? "" : "+" + cc;
    }

    public boolean needPwdCaptcha() {
        // A captcha is needed once a ticket is held, or whenever the cloud config turns captchas
        // on.
        return !TextUtils.isEmpty(ticket) || CloudConfigRes.captureOpen(getContext());
    }

    public boolean needCodeCaptcha() {
        // Code login uses exactly the same rule as password login.
        return needPwdCaptcha();
    }

    public boolean isPwdLimited() {
        // For example a deadline 60000 ms ahead keeps this true for one minute; the initial 0 is
        // always in the past.
        return pwdLimitUntil > System.currentTimeMillis();
    }

    public boolean isCaptchaLimited() {
        return captchaLimitUntil > System.currentTimeMillis();
    }

    /** The account as the server takes it: "cc-number" for a phone, else as typed. */
    private String phoneOrText() {
        String account = view.getAccount();
        // For example cc "86" and typed "12345" give "86-12345"; an e-mail or user name passes
        // through unchanged.
        return view.getAccountType() == 3 ? cc + "-" + account : account;
    }

    private SharedPreferences prefs() {
        // Uses the application context and the AccountManager.PREFS file, which ResetPrompt also
        // reads; callers must be attached, as getContext is null otherwise.
        return getContext().getApplicationContext().getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE);
    }

    // ---- limits ----

    /** Blocks password login until the given time (epoch ms), kept across restarts. */
    public void startPwdLimit(final long until) {
        // Set before startLimit so that isPwdLimited in the next line already sees the new
        // deadline.
        pwdLimitUntil = until;
        startLimit("key_login_pwd_limit", isPwdLimited(), until, (on, ms) -> view.onLimitChanged(on, ms));
    }

    /** Blocks captchas and codes until the given time (epoch ms), kept across restarts. */
    public void startCaptchaLimit(final long until) {
        captchaLimitUntil = until;
        startLimit("key_captcha_limit_login", isCaptchaLimited(), until, (on, ms) -> view.onCaptchaLimit(on, ms));
    }

    /** Keeps the limit under key while it runs and tells the view when it starts and ends. */
    private void startLimit(final String key, boolean limited, long until, final BiConsumer<Boolean, Long> notify) {
        // A deadline already past clears any stored limit under key and tells the view nothing.
        if (!limited) {
            prefs().edit().remove(key).apply();
            return;
        }
        prefs().edit().putLong(key, until).apply();
        // The view gets the remaining milliseconds; a deadline 30000 ms ahead sends (true, 30000).
        notify.accept(true, until - System.currentTimeMillis());
        // The end is posted on the main handler; it clears the key and notifies (false, 0) only if
        // the view is still attached, and destroy cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAttached()) {
                    prefs().edit().remove(key).apply();
                    notify.accept(false, 0L);
                }
            }
        }, until - System.currentTimeMillis());
    }

    // ---- captcha and code ----

    /**
     * Fetches a new image captcha; scene is null for the login screen's own captcha field.
     */
    public void acquireCaptcha(final String scene) {
        if (!isAttached()) {
            return;
        }
        // The view's refreshCaptcha runs before the request is sent, whatever the request's
        // outcome.
        view.refreshCaptcha();
        verificationApi.acquireCaptcha(getContext(), new ApiCallback<CaptchaRes>(getContext(), CaptchaRes.class) {
            @Override
            public void onSuccess(int code, CaptchaRes res, String tag) {
                if (!isAttached() || res == null) {
                    return;
                }
                // The ticket pairs this image with the answer the user types; sendCode and the
                // password login send both together.
                ticket = res.getCaptchaTicket();
                view.onCaptchaLoaded(scene, Base64Decoder.decode(res.getCaptchaBase64()));
            }

            @Override
            public void handleFailure(BaseData data, String tag) {
                if (!isAttached()) {
                    return;
                }
                // Code 400407 with an errorExtend deadline starts the captcha limit instead of the
                // default failure handling.
                if (data.code == 400407 && data.errorExtend != null) {
                    startCaptchaLimit(data.errorExtend.getEndTime());
                } else {
                    super.handleFailure(data, tag);
                }
            }

            @Override
            public void onRetry() {
                acquireCaptcha(scene);
            }
        });
    }

    /**
     * Sends a verification code to the phone or e-mail typed, with the captcha answer.
     */
    public void sendCode() {
        // Nothing is sent for an empty account field, and no dialog is shown.
        if (!isAttached() || TextUtils.isEmpty(view.getAccount())) {
            return;
        }
        AcquireCodeReq req = new AcquireCodeReq();
        // Type 3 sends the phone as "cc-number"; every other type is sent as an e-mail.
        if (view.getAccountType() == 3) {
            req.setPhone(phoneOrText());
        } else {
            req.setEmail(view.getAccount());
        }
        // The captcha ticket and the typed answer travel with the code request.
        req.setCaptchaTicket(ticket);
        req.setCaptchaCode(view.getCaptchaCode());
        view.showMessageDialog(getContext().getString(StringRes.submitting));
        verificationApi.acquireCode(getContext(), req, new ApiCallback<AcquireCodeRes>(getContext(), AcquireCodeRes.class) {
            @Override
            public void onSuccess(int code, AcquireCodeRes res, String tag) {
                if (!isAttached()) {
                    return;
                }
                view.dismissDialog();
                // This reply ticket is what the code login later sends with the SMS code; a null
                // reply leaves it null.
                captchaCode = res == null ? null : res.getTicket();
                view.onSmsSent();
            }

            @Override
            public void handleFailure(BaseData data, String tag) {
                if (!isAttached()) {
                    return;
                }
                view.dismissDialog();
                // 400408 shows the code-mode captcha error; 400407 or 400409 with an errorExtend
                // deadline start the captcha limit.
                if (data.code == 400408) {
                    view.showCodeModeCaptchaError();
                } else if ((data.code == 400407 || data.code == 400409) && data.errorExtend != null) {
                    startCaptchaLimit(data.errorExtend.getEndTime());
                } else {
                    super.handleFailure(data, tag);
                }
                // A captcha answer counts once, right or wrong.
                ticket = null;
                // A fresh captcha for the screen's own field (scene null) replaces the spent one.
                acquireCaptcha(null);
            }

            @Override
            public void onRetry() {
                sendCode();
            }
        });
    }

    // ---- login ----

    /**
     * Logs in with the code or the password typed; an empty account field sends nothing.
     */
    public void login() {
        if (!isAttached() || TextUtils.isEmpty(view.getAccount())) {
            return;
        }
        Context context = getContext();
        // The dialog shown here is closed by LoginCallback or by the catch below.
        view.showMessageDialog(context.getString(StringRes.submitting));
        // Code login sends the SMS code with the ticket sendCode kept in captchaCode, not the
        // captcha ticket.
        if (codeLogin) {
            LoginByCodeReq req = new LoginByCodeReq();
            // Here any type other than phone goes out as an e-mail; the password path below also
            // knows user names.
            if (view.getAccountType() == 3) {
                req.phone = phoneOrText();
            } else {
                req.email = view.getAccount();
            }
            req.verificationCode = view.getSmsCode();
            req.ticket = captchaCode;
            loginApi.loginByCode(context, req, new LoginCallback(context));
            return;
        }
        LoginCaptchaReq req = new LoginCaptchaReq();
        int type = view.getAccountType();
        // Type 3 is a phone, type 2 an e-mail, and anything else a plain account name.
        if (type == 3) {
            req.phone = phoneOrText();
        } else if (type == 2) {
            req.email = view.getAccount();
        } else {
            req.account = view.getAccount();
        }
        req.password = view.getPassword();
        req.captchaTicket = ticket;
        req.captchaCode = view.getCaptchaCode();
        // Any exception while building or sending the request closes the dialog and shows the
        // generic error.
        try {
            loginApi.loginByPasswordWithCaptcha(context, req, new LoginCallback(context));
        } catch (Exception e) {
            view.dismissDialog();
            view.showOtherError();
        }
    }

    /**
     * Logs in with the third-party account the browser page authorized for this token.
     */
    public void onThirdAuthorized(int type, String token) {
        if (!isAttached()) {
            return;
        }
        Context context = getContext();
        // The auth type and the token from the browser page form the body that CommReq.generateReq
        // wraps.
        Map<String, Object> body = new HashMap<>();
        body.put("authType", type);
        body.put("authToken", token);
        LoginCallback callback = new LoginCallback(context);
        // The same session-keys object is kept on the callback and handed to generateReq, so the
        // callback holds the keys the request was built with.
        callback.sessionKeys = AccountManager.Holder.INSTANCE.newRequestContext();
        view.showMessageDialog(context.getString(StringRes.submitting));
        try {
            Object req = CommReq.generateReq(context, callback.sessionKeys, body);
            // This request goes straight through NetClient to the crypt login path rather than
            // through loginApi.
            new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/login/login-by-third-crypt"), req, callback);
        } catch (Exception e) {
            view.dismissDialog();
            view.showOtherError();
        }
    }

    /**
     * Asks for the one-time token of a third-party login (1 Facebook, 2 Google, 7 and 8 the
     * others), then opens its page in the browser.
     */
    public void applyThirdToken(final int type) {
        if (!isAttached()) {
            return;
        }
        ApplyTokenReq req = new ApplyTokenReq();
        req.authType = type;
        // Failures fall to ApiCallback's default handling; only a reply with a non-null "token"
        // opens the browser page.
        loginApi.applyThirdAccessToken(getContext(), req, new ApiCallback<Map>(getContext(), Map.class) {
            @Override
            public void onSuccess(int code, Map res, String tag) {
                if (isAttached() && res != null && res.get("token") != null) {
                    view.openVelbeLor(type, String.valueOf(res.get("token")));
                }
            }

            @Override
            public void onRetry() {
                applyThirdToken(type);
            }
        });
    }

    /**
     * Fetches the policy addresses, then opens the "usage" or "privacy" page.
     */
    public void requestPolicy(final String type) {
        if (!isAttached()) {
            return;
        }
        Context context = getContext();
        HashMap<String, String> params = new HashMap<>();
        // The type is "palmId" when the app's package name matches the one checked, else "sdk";
        // the language and brand are sent with it.
        params.put("type", TextUtils.equals(context.getPackageName(), "tech.palm.id") ? "palmId" : "sdk");
        params.put("language", LocaleUtils.getLanguage(context));
        params.put("brand", AppUtils.getBrand());
        new NetClient().getAsync(context, ApiPaths.resolve("/app/policy/get"), params,
                new ApiCallback<PolicyRes>(context, type, PolicyRes.class) {
                    @Override
                    public void onSuccess(int code, PolicyRes res, String tag) {
                        if (isAttached() && res != null) {
                            view.openPolicy(res, tag);
                        }
                    }

                    @Override
                    public void onRetry() {
                        requestPolicy(type);
                    }
                });
    }

    /**
     * Registers this install's key with the server when it is not registered yet.
     */
    public void requestConfig(final String tag) {
        if (!isAttached()) {
            return;
        }
        final Context context = getContext();
        AccountManager manager = AccountManager.Holder.INSTANCE;
        ApplyKeyReq req = new ApplyKeyReq();
        // The key and its id come from AccountManager, and the device id from DeviceUtils.
        req.publicKey1061 = manager.getPublicKey(context);
        req.keyId = manager.getKeyId(context);
        req.deviceId = DeviceUtils.getDeviceId(context);
        new NetClient().postJsonAsync(context, ApiPaths.resolve("/sdk/config/apply-key"), req,
                new ApiCallback<BaseData>(context, tag, BaseData.class) {
                    @Override
                    public void onSuccess(int code, BaseData data, String t) {
                        // Any success marks the config as updated; failures use the default
                        // handling, and a retry does nothing.
                        AccountManager.Holder.INSTANCE.updateConfig(context, true);
                    }

                    @Override
                    public void onRetry() {
                    }
                });
    }

    /**
     * Keeps what a login hands back and tells the screen.
     */
    public void onLoginDone(LoginRes res) {
        // Expects a reply whose account is non-null; LoginCallback checks this before calling.
        Context context = getContext();
        AccountManager manager = AccountManager.Holder.INSTANCE;
        // Tokens are saved only when the reply carries them; the account is saved in any case.
        if (res.sdkToken != null) {
            manager.saveTokens(context, res.sdkToken.accessToken, res.sdkToken.refreshToken);
        }
        manager.saveAccount(context, res.account);
        // All the preference changes below go through this one editor and are written by the
        // single apply at the end.
        SharedPreferences.Editor editor = prefs().edit()
                .putLong("key_refresh_time", System.currentTimeMillis())
                .putBoolean("is_login_time_out", false);
        // Remembering adds the typed account, without the calling code, to account_history and
        // stores the last login as JSON: lt 0, ac the account ("cc-number" for a phone), ct 1 for
        // code or 0 for password.
        if (rememberAccount) {
            // The stored set is copied first, because a set returned by getStringSet must not be
            // changed in place.
            Set<String> history = new HashSet<>(prefs().getStringSet("account_history", new HashSet<String>()));
            history.add(view.getAccount());
            editor.putStringSet("account_history", history);
            try {
                editor.putString("last_login_req", new JSONObject().put("lt", 0)
                        .put("ac", view.getAccountType() == 3 ? phoneOrText() : view.getAccount())
                        .put("ct", codeLogin ? 1 : 0).toString());
            } catch (Exception ignored) {
            }
        } else {
            // Unchecking remember drops the last login but leaves the account history as it was.
            editor.remove("last_login_req");
        }
        // The bound third-party types are replaced on every login; types 1 and 2 store {"1","2"},
        // and a reply without loginedThird stores an empty set.
        Set<String> third = new HashSet<>();
        if (res.loginedThird != null) {
            for (LoginRes.AuthorizeThird item : res.loginedThird) {
                third.add(String.valueOf(item.type));
            }
        }
        editor.putStringSet("key_bound_third", third);
        editor.putBoolean("is_logged_in", true).apply();
        // The typed account is read before the dialog closes and handed to onLoginSuccess after
        // the avatar update.
        String account = view.getAccount();
        view.dismissDialog();
        view.onAvatarResult(res.account);
        view.onLoginSuccess(account, res);
    }

    /**
     * The answer of every login request: the errors shown depend on the mode.
     */
    public class LoginCallback extends ApiCallback<LoginRes> {

        public LoginCallback(Context context) {
            super(context, LoginRes.class);
        }

        @Override
        public void onSuccess(int code, LoginRes res, String tag) {
            if (!isAttached()) {
                return;
            }
            // A reply without an account counts as a failure and never reaches onLoginDone.
            if (res == null || res.account == null) {
                view.dismissDialog();
                view.showOtherError();
                return;
            }
            onLoginDone(res);
        }

        @Override
        public void handleFailure(BaseData data, String tag) {
            if (!isAttached()) {
                return;
            }
            view.dismissDialog();
            // In code mode, 400100 shows the SMS error and 400408 the code-mode captcha error;
            // this branch returns before the captcha reset below, so ticket is kept.
            if (codeLogin) {
                if (data.code == 400100) {
                    view.showSmsError();
                } else if (data.code == 400408) {
                    view.showCodeModeCaptchaError();
                } else {
                    super.handleFailure(data, tag);
                }
                return;
            }
            // In password mode, 400003 shows the account-password error, 400408 the password-mode
            // captcha error, and 400407 with a deadline starts the password limit.
            if (data.code == 400003) {
                view.showAccountPasswordError();
            } else if (data.code == 400408) {
                view.showPasswordModeCaptchaError();
            } else if (data.code == 400407 && data.errorExtend != null) {
                startPwdLimit(data.errorExtend.getEndTime());
            } else {
                super.handleFailure(data, tag);
            }
            // The captcha is used up by the attempt.
            ticket = null;
            // Every password failure, whatever its code, ends with a new captcha for the screen's
            // field.
            acquireCaptcha(null);
        }

        @Override
        public void onRetry() {
            // A retry repeats login in the current mode, with whatever the view holds at that
            // moment.
            login();
        }
    }
}
