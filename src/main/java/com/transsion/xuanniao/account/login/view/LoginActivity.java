/*
 * Runs the account login screen, which offers password login or SMS-code login plus third-party
 * sign-in, and can complete an authorization request handed in by another app. onCreate reads
 * theme settings into ViewStyle, creates a LoginPresenter linked back to this activity, then
 * either finishes at once when prefs already record a login or builds the screen in initViews.
 * Typing reaches InputWatcher and taps reach ClickHandler, which refresh the error views and
 * buttons or call the presenter; the presenter answers through the LoginView callbacks such as
 * onLoginSuccess, onCaptchaLoaded and the show*Error methods. The "AccountPrefs" preferences carry
 * state across launches: the last login, the SMS send time, limit expiry times and the logged-in
 * flag. finishLoginFlow ends the successful paths, either returning a result to the caller or
 * opening the user centre.
 */
package com.transsion.xuanniao.account.login.view;

import account.AccountManager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.api.CloudConfigApi;
import app.account.api.CountryDataStore;

import authrequest.AuthRequestRepository;

import app.base.BaseActivity;

import broadcast.Broadcaster;
import broadcast.ConfigProvider;

import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.LoginThird;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.data.SmsCodeEvent;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;

import config.UrlConfig;

import app.dialog.AppDialog;

import app.overscroll.OverscrollEffects;

import listener.AccountEditFocusListener;
import listener.AccountInputListener;
import listener.ActionBarCloseListener;
import listener.AgreeCheckListener;
import listener.CancelDialogListener;
import listener.CaptchaInputListener;
import listener.CloseClickListener;
import listener.PrivacyTermsListener;
import listener.RememberCheckListener;
import listener.RetryDialogListener;
import listener.SkipConfirmListener;
import listener.SmsCodeListener;
import listener.SmsEditFocusListener;
import listener.SyncSettingCallback;
import listener.UsageTermsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import velbelor.AuthBundleHelper;
import velbelor.PalmIdConfig;

import presenter.CloudConfigLoader;
import presenter.CountryDataLoader;
import presenter.LoginPresenter;
import presenter.LoginView;

import res.DrawableIds;
import res.LayoutIds;
import app.common.res.StringRes;
import res.StyleableAttrs;
import res.StyleableIndices;
import app.common.res.ThemeColors;
import res.ViewIds;

import app.account.AvatarImageStore;

import app.tpms.TpmsDelegator;

import analytics.AccountTracker;

import tracking.TrackEvent;

import android.text.method.LinkMovementMethod;
import span.ClickSpan;

import util.AppHelper;
import util.AppUtils;
import util.AvatarSaveTask;
import util.Base64Decoder;
import util.LoginTrackParams;
import util.PhoneValidator;
import util.TimeFormatter;

/**
 * The widget fields are null until initViews runs, which is why the lifecycle methods test
 * initialized or check for null before touching them.
 */
public class LoginActivity extends BaseActivity implements LoginView {
    public static final int defaultFlag;
    /**
     * Request codes matched in onActivityResult. requestCountry and requestReset results carry
     * data. requestLoginDone, requestClose and requestRefresh only trigger finishing the flow,
     * closing, or rebuilding the views.
     */
    public int requestCountry = 1101;
    public int requestLoginDone = 1102;
    public int requestReset = 1103;
    public int requestClose = 1104;
    public int requestRefresh = 1105;
    /**
     * Set true by initViews and false by finishLoginFlow. onResume, onSaveInstanceState and
     * onRestoreInstanceState do nothing while it is false, because the input widgets may not exist
     * yet or the flow is already over.
     */
    public boolean initialized = false;
    /**
     * Each flag records that setPrivacyLink has already filled the matching hint view, so the link
     * text is built only once. updateErrorViews shows a hint only after its flag is set.
     */
    public boolean emailHintShown = false;
    public boolean phoneHintShown = false;
    /**
     * Either 7 or 8, chosen in initViews from LoginThird.isVKSupport. It selects the third_login
     * icon, the tracking call, the confirmation dialog text, and the lt value that lights
     * last_third_tag.
     */
    public int thirdPartyType = 7;
    /**
     * Set by onStop when it had to dismiss an open account popup. onResume re-shows the popup once
     * and clears the flag.
     */
    public boolean pendingFocus = false;
    public AccountInput accountInput;
    public SmsCodeInput smsCodeInput;
    public PasswordInput passwordInput;
    public CaptchaCodeInput captchaInput;
    public CheckBox rememberCheck;
    public CheckBox agreeCheck;
    public Button loginButton;
    public Button switchButton;
    public TextView forgotPasswordView;
    public TextView emailHintView;
    public TextView phoneHintView;
    public ErrorView emailError;
    public ErrorView phoneError;
    public LoginPresenter presenter;
    public ScrollView scrollView;
    public ViewGroup bottomLayout;
    public ViewGroup topLayout;
    public ViewStyle viewStyle;
    public AlertDialog loadingDialog;
    /**
     * Parsed in onCreate from the "auth_request" extra or from saved state. When non-null,
     * finishLoginFlow reports success to it and finishAuth reports cancel. It is cleared after
     * success, so a later back press sends no cancel.
     */
    public PalmAuthRequest velbeLorRequest;
    /**
     * Both are stored by openVelbeLor before the browser opens and are saved across recreation.
     * handleDeepLink passes them to onThirdAuthorized when the palmid callback comes back.
     */
    public int authType;
    public String authToken;

    /**
     * Applies the presenter's current mode to the widgets. Callers flip presenter.codeLogin first,
     * as ClickHandler and restoreLastAccount do. INVISIBLE rather than GONE keeps the hidden
     * field's space, so the layout does not shift. It ends by recomputing the login button, error
     * views and get-code button, because each of them depends on the mode.
     */
    public final void switchLoginMode(boolean codeLogin) {
        // Read once so the extra time-out tracking event fires only when the screen was opened
        // after a session time-out.
        boolean timedOut = this.presenter.loginTimeOut;
        if (codeLogin) {
            if (timedOut) {
                AccountTracker.get(this).trackTimeoutCodeMode();
            }
            AccountTracker.get(this).trackCodeMode();
            this.passwordInput.setVisibility(View.INVISIBLE);
            this.smsCodeInput.setVisibility(View.VISIBLE);

            // When the auth parameter is phone-only, the account field accepts digits only.
            // Otherwise user names are switched off and the hint asks for a phone or email.
            if (isVelbeLorAvailable()) {
                this.accountInput.setNumericInput();
            } else {
                this.accountInput.setSupportUserName(false);
                this.accountInput.setHint(getString(StringRes.hint_phone_or_email));
            }

            if (this.forgotPasswordView != null) {
                this.forgotPasswordView.setVisibility(View.INVISIBLE);
            }
            if (this.loginButton != null) {
                this.loginButton.setText(getString(StringRes.login_by_code));
            }
            if (this.switchButton != null) {
                this.switchButton.setText(getString(StringRes.switch_to_password));
            }
            AppHelper.setPasswordMode(this, false);
        } else {
            if (timedOut) {
                AccountTracker.get(this).trackTimeoutPasswordMode();
            }
            AccountTracker.get(this).trackPasswordMode();
            this.passwordInput.setVisibility(View.VISIBLE);
            this.smsCodeInput.setVisibility(View.INVISIBLE);

            this.accountInput.setSupportUserName(true);
            this.accountInput.setHint(getString(StringRes.hint_account));
            if (this.forgotPasswordView != null) {
                this.forgotPasswordView.setVisibility(View.VISIBLE);
            }
            if (this.loginButton != null) {
                this.loginButton.setText(getString(StringRes.login_by_password));
            }
            if (this.switchButton != null) {
                this.switchButton.setText(getString(StringRes.switch_to_code));
            }
            // A captcha is fetched on entering password mode only when passwords need one and no
            // ticket is held yet. This means switching modes back and forth does not request a new
            // image each time.
            if (this.presenter.needPwdCaptcha() && this.presenter.ticket == null) {
                Log.d("com.palm.id.log", "pwd x acquireCaptcha");
                this.presenter.acquireCaptcha(null);
            }
            AppHelper.setPasswordMode(this, true);
        }
        this.accountInput.setLogoColor(false);
        updateLoginButton();
        updateErrorViews();
        updateGetCodeButton();
    }

    /**
     * Returns true when either the pending request or the global PalmID auth parameter is
     * phone-only. The pending request is checked first, and a null global parameter counts as
     * false. Callers use it to force numeric input and to hide the mode switch and password reset.
     */
    public final boolean isVelbeLorAvailable() {
        VelbeLorParam authParam = null;
        if (this.velbeLorRequest != null && this.velbeLorRequest.getAuthParam().isPhoneOnly()) {
            return true;
        }
        PalmIdConfig.InstanceHolder.INSTANCE.getClass();
        authParam = PalmID.getInstance(this).getAuthParam();
        return authParam != null && authParam.isPhoneOnly();
    }

    @Override
    public void restoreLastAccount() {
        int lt;
        int ct;
        String ac = "";
        // The country code is applied before the empty check, so it is refreshed even when the
        // current account text is kept.
        this.accountInput.setCc(this.presenter.getCcDisplay());
        if (!TextUtils.isEmpty(this.accountInput.getText())) {
            return;
        }
        try {
            String lastLoginRequest = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                    .getString("last_login_req", "");
            // An empty preference means no earlier login. It is still tracked (with null), and lt
            // becomes -1, so neither the tag branch (lt > 0) nor the fill branch (lt == 0) runs.
            if (lastLoginRequest.length() > 0) {
                JSONObject last = new JSONObject(lastLoginRequest);
                lt = last.getInt("lt");
                if (lt == 0) {
                    ac = last.getString("ac");
                    ct = last.getInt("ct");
                } else {
                    ct = 0;
                }
                AccountTracker.get(this).trackLastLogin(getSourceTag(), LoginTrackParams.buildLastLogin(lt, ac, ct));
            } else {
                AccountTracker.get(this).trackLastLogin(getSourceTag(), null);
                lt = -1;
                ct = 0;
            }
        } catch (Exception e) {
            return;
        }
        // Each tag is visible only for its own lt value: 2 for last_google_tag, 1 for
        // last_facebook_tag, and thirdPartyType for last_third_tag. The facebook tag is removed
        // entirely when LoginThird reports no support for it.
        if (lt > 0) {
            View googleTagView = findViewById(ViewIds.last_google_tag);
            if (googleTagView != null) {
                googleTagView.setVisibility(lt == 2 ? View.VISIBLE : View.INVISIBLE);
            }
            View facebookTagView = findViewById(ViewIds.last_facebook_tag);
            if (facebookTagView != null) {
                if (LoginThird.isFbSupport(this)) {
                    facebookTagView.setVisibility(lt == 1 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    facebookTagView.setVisibility(View.GONE);
                }
            }
            View thirdTagView = findViewById(ViewIds.last_third_tag);
            if (thirdTagView != null) {
                thirdTagView.setVisibility(lt == this.thirdPartyType ? View.VISIBLE : View.INVISIBLE);
            }
        }
        if (lt == 0 && ac.length() > 0) {
            // An account with a dash and no @ is stored as country code and number:
            // "86-13800000000" sets cc "86" and fills "13800000000". Any other account is filled
            // as it stands, except when isVelbeLorAvailable restricts input to phone numbers.
            if (ac.contains("-") && !ac.contains("@")) {
                String[] parts = ac.split("-");
                LoginPresenter loginPresenter = this.presenter;
                loginPresenter.cc = parts[0];
                this.accountInput.setCc(loginPresenter.getCcDisplay());
                this.accountInput.setText(parts[1]);
            } else if (!isVelbeLorAvailable()) {
                this.accountInput.setText(ac);
            }
            // A stored ct of 1 flips codeLogin and reapplies the mode, so the screen reopens in
            // the other login mode. This is skipped when the request is phone-only.
            if (ct == 1 && !isVelbeLorAvailable()) {
                this.presenter.codeLogin = !this.presenter.codeLogin;
                switchLoginMode(this.presenter.codeLogin);
            }
        }
    }

    /**
     * Shows only the current mode's error and hint views and hides the other mode's. An error
     * stays visible while its input still equals the text tagged on the error view when the error
     * was raised, or while a limit is active. Example: showSmsError tags "1234"; typing "12345"
     * hides the error, and deleting back to "1234" shows it again.
     */
    public final void updateErrorViews() {
        int visibility = 0;

        boolean showError;
        if (this.presenter.codeLogin) {
            if (this.phoneError != null) {
                // Code mode keeps phoneError visible in three cases: the captcha text still
                // matches its tag, the SMS code still matches its tag, or captchas are needed for
                // codes and the captcha limit is active.
                if (this.captchaInput.getText().equals(this.phoneError.getTag(ViewIds.captcha_input))) {
                    showError = true;
                } else {
                    if (this.smsCodeInput.getText().equals(this.phoneError.getTag(ViewIds.sms_code_input))) {
                        showError = true;
                    } else {
                        if (this.presenter.needCodeCaptcha() && this.presenter.isCaptchaLimited()) {
                            showError = true;
                        } else {
                            showError = false;
                        }
                    }
                }
                ErrorView errorView = this.phoneError;
                if (showError) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                errorView.setVisibility(visibility);
            }
            TextView textView = this.phoneHintView;
            if (textView != null) {
                if (this.phoneHintShown) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                textView.setVisibility(visibility);
            }

            if (this.emailError != null) {
                this.emailError.setVisibility(View.GONE);
            }
            if (this.emailHintView != null) {
                this.emailHintView.setVisibility(View.GONE);
            }
        } else {
            if (this.emailError != null) {
                // Password mode keeps emailError visible in four cases: the captcha still matches,
                // password plus account still match their tag, the password limit is active, or a
                // captcha is needed and limited.
                if (this.captchaInput.getText().equals(this.emailError.getTag(ViewIds.captcha_input))) {
                    showError = true;
                } else {
                    // The tag is password followed by account (set in showAccountPasswordError),
                    // so editing either field hides the error.
                    if ((this.passwordInput.getText() + this.accountInput.getText()).equals(this.emailError.getTag(ViewIds.password_input))) {
                        showError = true;
                    } else {
                        if (this.presenter.isPwdLimited()) {
                            showError = true;
                        } else {
                            if (this.presenter.needPwdCaptcha() && this.presenter.isCaptchaLimited()) {
                                showError = true;
                            } else {
                                showError = false;
                            }
                        }
                    }
                }
                ErrorView errorView = this.emailError;
                if (showError) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                errorView.setVisibility(visibility);
            }
            TextView textView = this.emailHintView;
            if (textView != null) {
                if (this.emailHintShown) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                textView.setVisibility(visibility);
            }

            if (this.phoneError != null) {
                this.phoneError.setVisibility(View.GONE);
            }
            if (this.phoneHintView != null) {
                this.phoneHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts the device as online when the active network offers Wi-Fi, cellular, VPN or Ethernet
     * transport. It does not test whether the internet is actually reachable. A null context, no
     * active network or any exception gives false.
     */
    private boolean hasInternet(Context context) {
        boolean connected = false;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                Network nw = cm.getActiveNetwork();
                if (nw != null) {
                    NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
                    if (actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                        connected = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return connected;
    }

    /**
     * Returns the "source" intent extra used by tracking, or "ExternalCall" when that extra is
     * missing or empty.
     */
    public final String getSourceTag() {
        this.presenter.checkMode();
        String source = getIntentExtra("source");
        if (TextUtils.isEmpty(source)) {
            return "ExternalCall";
        }
        return source;
    }

    public final void handleDeepLink(Intent intent) {
        Uri uri = intent.getData();
        // Only a VIEW intent with the "palmid" scheme is handled, and only after openVelbeLor has
        // stored a token. Any other intent is ignored. A missing or non-numeric status throws
        // NumberFormatException and, like any status other than 1, is reported as a failed
        // authorization.
        if ("android.intent.action.VIEW".equals(intent.getAction()) && uri != null && TextUtils.equals("palmid", uri.getScheme()) && this.authToken != null) {
            try {
                if (Integer.parseInt(uri.getQueryParameter("status")) == 1) {
                    this.presenter.onThirdAuthorized(this.authType, this.authToken);
                } else {
                    Log.d("com.palm.id.log", "uri = " + uri);
                    showToast(getString(StringRes.third_auth_failed));
                }
            } catch (Exception ex) {
                Log.d("com.palm.id.log", Log.getStackTraceString(ex));
                showToast(getString(StringRes.third_auth_failed));
            }
        }
    }

    /**
     * Inflates the layout and wires the widgets. It runs from onCreate and again after a
     * requestRefresh result, each time replacing the fields with the new views. viewStyle and
     * presenter must already be set, because the action bar and policy text read viewStyle and the
     * last steps call the presenter. initialized is set first, so later lifecycle callbacks may
     * use the views.
     */
    public final void initViews() {
        setContentView(LayoutIds.activity_login);
        this.initialized = true;
        // With hideActionBar the bar is left as it is. Otherwise the title comes from titleRes,
        // falling back to the login_title string, and the close view is hidden rather than removed
        // when showClose is false.
        if (!this.viewStyle.hideActionBar) {
            ActionBar bar = getActionBar();
            // The mask covers SHOW_HOME, SHOW_TITLE and SHOW_CUSTOM. This turns home and title off
            // and the custom view on.
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setCustomView(LayoutIds.action_bar_custom);
            this.presenter.checkMode();
            if (this.viewStyle.showHomeUp) {
                bar.setDisplayHomeAsUpEnabled(true);
            }
            TextView titleView = (TextView) bar.getCustomView().findViewById(ViewIds.action_bar_title);
            if (this.viewStyle.titleRes != 0) {
                titleView.setText(this.viewStyle.titleRes);
            } else {
                titleView.setText(AppUtils.format(getString(StringRes.login_title)));
            }
            View customCloseView = bar.getCustomView().findViewById(ViewIds.action_bar_close);
            if (this.viewStyle.showClose) {
                customCloseView.setOnClickListener(new ActionBarCloseListener(this));
            } else {
                customCloseView.setVisibility(View.INVISIBLE);
            }
        }
        ((TextView) findViewById(ViewIds.welcome_text)).setText(AppUtils.format(getString(StringRes.login_welcome)));
        boolean timedOut = this.presenter.loginTimeOut;
        View logoLayout = findViewById(ViewIds.auth_app_layout);
        if (logoLayout != null) {
            // With a pending request, the header shows the requesting app's label and icon, looked
            // up by its package. Without one, it shows this app's icon. AppHelper.getAppIcon is
            // tried first and the package manager icon is the fallback. A package that cannot be
            // resolved is only logged, leaving the header as laid out.
            if (this.velbeLorRequest != null) {
                findViewById(ViewIds.app_logo_layout).setVisibility(View.INVISIBLE);
                logoLayout.setVisibility(View.VISIBLE);
                String callerPkg = this.velbeLorRequest.getAuthParam().getAppPackage();
                PackageManager pm = getPackageManager();
                try {
                    ApplicationInfo callerAppInfo = pm.getApplicationInfo(callerPkg, PackageManager.GET_META_DATA);
                    TextView titleView = (TextView) findViewById(ViewIds.auth_app_title);
                    Object[] formatArgs = new Object[1];
                    formatArgs[0] = pm.getApplicationLabel(callerAppInfo);
                    titleView.setText(AppUtils.format(getString(StringRes.auth_app_title, formatArgs)));
                    ImageView appIcon = (ImageView) findViewById(ViewIds.auth_app_icon);
                    Drawable bd = AppHelper.getAppIcon(this, callerAppInfo);
                    if (bd == null) {
                        bd = pm.getApplicationIcon(callerAppInfo);
                    }
                    appIcon.setImageDrawable(bd);
                } catch (Exception ex) {
                    Log.d("com.palm.id.log", ex.getMessage() + ex);
                }
            } else {
                findViewById(ViewIds.app_logo_layout).setVisibility(View.VISIBLE);
                logoLayout.setVisibility(View.INVISIBLE);
                PalmIdConfig.InstanceHolder.INSTANCE.getClass();
                PackageManager pm = getPackageManager();
                try {
                    ApplicationInfo thisAppInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    ImageView appIcon = (ImageView) findViewById(ViewIds.app_icon);
                    Drawable bd = AppHelper.getAppIcon(this, thisAppInfo);
                    if (bd == null) {
                        bd = pm.getApplicationIcon(thisAppInfo);
                    }
                    appIcon.setImageDrawable(bd);
                } catch (Exception ex) {
                    Log.d("com.palm.id.log", ex.getMessage() + ex);
                }
            }
        }
        View backImageView = findViewById(ViewIds.close_button);
        if (backImageView != null) {
            backImageView.setOnClickListener(new CloseClickListener(this));
        }
        this.scrollView = (ScrollView) findViewById(ViewIds.scroll_view);
        this.presenter.checkMode();

        this.loginButton = (Button) findViewById(ViewIds.login_button);
        if (this.loginButton != null) {
            this.loginButton.setOnClickListener(new ClickHandler());
        }
        this.switchButton = (Button) findViewById(ViewIds.switch_button);
        if (this.switchButton != null) {
            this.switchButton.setOnClickListener(new ClickHandler());
        }
        View googleRl = findViewById(ViewIds.google_login);
        if (googleRl != null) {
            googleRl.setOnClickListener(new ClickHandler());
        }
        View facebookRl = findViewById(ViewIds.facebook_login);
        if (facebookRl != null) {
            if (LoginThird.isFbSupport(this)) {
                facebookRl.setOnClickListener(new ClickHandler());
            } else {
                facebookRl.setVisibility(View.GONE);
            }
        }
        PalmIdConfig.InstanceHolder.INSTANCE.getClass();
        // The third-party section and its divider stay only when the request's auth parameter, or
        // failing that the global one, allows third-party sign-in. With neither available, both
        // are hidden.
        boolean authLogin = false;
        if (this.velbeLorRequest != null) {
            authLogin = this.velbeLorRequest.getAuthParam().isThirdPartySupported();
        } else {
            PalmIdConfig.InstanceHolder.INSTANCE.getClass();
            VelbeLorParam authParam = PalmID.getInstance(this).getAuthParam();
            if (authParam != null) {
                authLogin = authParam.isThirdPartySupported();
            }
        }
        if (!authLogin) {
            View authRl = findViewById(ViewIds.auth_login_layout);
            if (authRl != null) {
                authRl.setVisibility(View.GONE);
            }
            View authDivider = findViewById(ViewIds.auth_login_divider);
            if (authDivider != null) {
                authDivider.setVisibility(View.GONE);
            }
        }
        // LoginThird.isVKSupport picks type 8 with the vk icon; otherwise type 7 with the generic
        // icon is used. ClickHandler and showErrorDialog read the same field, so icon, tracking
        // and dialog stay consistent.
        if (LoginThird.isVKSupport(this)) {
            this.thirdPartyType = 8;
        } else {
            this.thirdPartyType = 7;
        }
        ImageView vkRl = (ImageView) findViewById(ViewIds.third_login);
        if (vkRl != null) {
            vkRl.setOnClickListener(new ClickHandler());
            if (this.thirdPartyType == 7) {
                vkRl.setImageResource(DrawableIds.ic_third_login);
            } else if (this.thirdPartyType == 8) {
                vkRl.setImageResource(DrawableIds.ic_vk_login);
            }
        }

        this.forgotPasswordView = (TextView) findViewById(ViewIds.forgot_password);
        // Phone-only requests remove the mode switch and hide forgot-password, so the user cannot
        // change mode or reach password reset.
        if (isVelbeLorAvailable()) {
            this.switchButton.setVisibility(View.GONE);
            this.forgotPasswordView.setVisibility(View.INVISIBLE);
        } else {
            if (this.forgotPasswordView != null) {
                this.forgotPasswordView.setOnClickListener(new ClickHandler());
            }
        }
        this.emailHintView = (TextView) findViewById(ViewIds.email_hint);
        this.phoneHintView = (TextView) findViewById(ViewIds.phone_hint);
        this.agreeCheck = (CheckBox) findViewById(ViewIds.agree_check);
        this.agreeCheck.setOnCheckedChangeListener(new AgreeCheckListener(this));
        this.rememberCheck = (CheckBox) findViewById(ViewIds.remember_check);
        if (this.rememberCheck != null) {
            this.rememberCheck.setOnCheckedChangeListener(new RememberCheckListener(this));
        }

        this.presenter.checkMode();

        this.topLayout = (ViewGroup) findViewById(ViewIds.top_layout);
        this.bottomLayout = (ViewGroup) findViewById(ViewIds.bottom_layout);
        TextView privacyTextView = (TextView) findViewById(ViewIds.policy_text);
        TextView bottomPolicyTextView = (TextView) findViewById(ViewIds.policy_text_bottom);
        // The agreement text is agree_policy_text formatted with the usage_terms and
        // privacy_policy labels. When the theme supplies all four first/second policy resources,
        // their titles are appended after a comma, joined by word_and. A third title follows when
        // thirdPolicyRes is set.
        String[] policyShowLabels = new String[2];
        policyShowLabels[0] = getString(StringRes.usage_terms);
        policyShowLabels[1] = getString(StringRes.privacy_policy);
        String labelUA = getString(StringRes.word_and);
        String agreeText = getStringSafe(StringRes.agree_policy_text, policyShowLabels);
        String userAgreement = null;
        String privacyPolicy = null;
        String developerPolicy = null;
        try {
            if (!(this.viewStyle.firstPolicyRes == 0 || this.viewStyle.firstPolicyLinkRes == 0 || this.viewStyle.secondPolicyRes == 0 || this.viewStyle.secondPolicyLinkRes == 0)) {
                userAgreement = getString(this.viewStyle.firstPolicyRes);
                privacyPolicy = getString(this.viewStyle.secondPolicyRes);
                agreeText = agreeText + ", " + userAgreement + " " + labelUA + " " + privacyPolicy;
                if (this.viewStyle.thirdPolicyRes != 0) {
                    developerPolicy = getString(this.viewStyle.thirdPolicyRes);
                    agreeText = agreeText + " " + labelUA + " " + developerPolicy;
                }
            }
        } catch (Exception ex) {
            Log.d("com.palm.id.log", Log.getStackTraceString(ex));
        }
        String welcomeEN = AppUtils.format(agreeText);
        // Spans are located in the text without the trailing space. The space is only appended at
        // the end, so the offsets are the same in policyText.
        String welcomeG = welcomeEN + " ";
        SpannableString policyText = new SpannableString(welcomeG);
        try {
            // Each link covers the first case-insensitive match of its label in welcomeEN. A label
            // missing from the text gives index -1, setSpan throws, and the catch logs it; that
            // label and any later one in the same try stay plain text.
            policyText.setSpan(new ClickSpan(this, new UsageTermsListener(this)), welcomeEN.toLowerCase().indexOf(policyShowLabels[0].toLowerCase()), (welcomeEN.toLowerCase().indexOf(policyShowLabels[0].toLowerCase()) + policyShowLabels[0].length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyText.setSpan(new ClickSpan(this, new PrivacyTermsListener(this)), welcomeEN.toLowerCase().indexOf(policyShowLabels[1].toLowerCase()), (welcomeEN.toLowerCase().indexOf(policyShowLabels[1].toLowerCase()) + policyShowLabels[1].length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }

        // Theme-supplied titles get their own click listeners, but only when both the first and
        // second titles were read. The third title is linked only if present.
        if (!(userAgreement == null || privacyPolicy == null)) {
            try {
                policyText.setSpan(new ClickSpan(this, new UserAgreementClickListener(this)), welcomeEN.toLowerCase().indexOf(userAgreement.toLowerCase()), userAgreement.length() + welcomeEN.toLowerCase().indexOf(userAgreement.toLowerCase()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                policyText.setSpan(new ClickSpan(this, new PrivacyPolicyClickListener(this)), welcomeEN.toLowerCase().indexOf(privacyPolicy.toLowerCase()), privacyPolicy.length() + welcomeEN.toLowerCase().indexOf(privacyPolicy.toLowerCase()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
            if (developerPolicy != null) {
                policyText.setSpan(new ClickSpan(this, new DeveloperPolicyClickListener(this)), welcomeEN.toLowerCase().indexOf(developerPolicy.toLowerCase()), developerPolicy.length() + welcomeEN.toLowerCase().indexOf(developerPolicy.toLowerCase()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (privacyTextView != null) {
            privacyTextView.setText(policyText);
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (bottomPolicyTextView != null) {
            bottomPolicyTextView.setText(policyText);
            bottomPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        OverscrollEffects.apply(this.scrollView, 0);
        this.accountInput = findViewById(ViewIds.account_input);
        this.passwordInput = findViewById(ViewIds.password_input);
        this.captchaInput = findViewById(ViewIds.captcha_input);
        this.smsCodeInput = findViewById(ViewIds.sms_code_input);
        this.phoneError = (ErrorView) findViewById(ViewIds.phone_error);
        this.emailError = (ErrorView) findViewById(ViewIds.email_error);
        if (isVelbeLorAvailable()) {
            this.accountInput.setNumericInput();
        }
        // Every change in any of the four inputs reruns updateErrorViews, updateGetCodeButton and
        // updateLoginButton through InputWatcher, so button and error state always follow the
        // text.
        this.accountInput.editText.addTextChangedListener(new InputWatcher());
        this.captchaInput.editText.addTextChangedListener(new InputWatcher());
        this.passwordInput.editText.addTextChangedListener(new InputWatcher());
        this.smsCodeInput.editText.addTextChangedListener(new InputWatcher());
        this.smsCodeInput.setSmsCodeListener(new SmsCodeListener(this));
        this.smsCodeInput.setEditFocus(new SmsEditFocusListener(this));
        this.accountInput.setInputListener(new AccountInputListener(this));
        this.captchaInput.setCaptchaListener(new CaptchaInputListener(this));
        this.accountInput.setEditFocus(new AccountEditFocusListener(this));
        // "key_login_count" holds the time of the last sent SMS, written by onSmsSent. Passing it
        // lets the countdown continue after the screen is recreated; the default 0 means nothing
        // was sent.
        this.smsCodeInput.resumeCountDown(getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getLong("key_login_count", 0L));
        // A captcha is prefetched only when no ticket is held and the device looks online. The
        // account config is requested in the same way only when AccountManager has none.
        if (TextUtils.isEmpty(this.presenter.ticket) && hasInternet(getApplicationContext())) {
            this.presenter.acquireCaptcha(null);
        }
        if (!AccountManager.Holder.INSTANCE.hasConfig(this) && hasInternet(getApplicationContext())) {
            this.presenter.requestConfig("");
        }
        // The persisted expiry times of the password and captcha limits restart their timers. A
        // stored 0 means no limit is pending.
        long pwd_expiredTime = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getLong("key_login_pwd_limit", 0L);
        if (pwd_expiredTime > 0) {
            this.presenter.startPwdLimit(pwd_expiredTime);
        }
        long code_expiredTime = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getLong("key_captcha_limit_login", 0L);
        if (code_expiredTime > 0) {
            this.presenter.startCaptchaLimit(code_expiredTime);
        }
        if (this.presenter.loginTimeOut) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2);
        }
        LoginPresenter loginPresenter = this.presenter;
        // The country list loads asynchronously. onActivityResult can map a picked country to its
        // English name only once presenter.countryList is non-null.
        new CountryDataStore().loadCountryDataAsync(loginPresenter.getContext(), new CountryDataLoader(loginPresenter, loginPresenter.getContext(), CountryData.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean finishNow = false;
        // Theme attributes are read into viewStyle before anything else. Any failure falls back to
        // the defaults in the catch block: home-up and close shown, action bar kept, and no custom
        // title, dialog layout or policies.
        try {
            int[] attrIds = new int[]{StyleableAttrs.showHomeUp, StyleableAttrs.showClose, StyleableAttrs.loginTitle, StyleableAttrs.dialogLayout, StyleableAttrs.hideActionBar, StyleableAttrs.firstPolicy, StyleableAttrs.firstPolicyLink, StyleableAttrs.secondPolicy, StyleableAttrs.secondPolicyLink, StyleableAttrs.thirdPolicy, StyleableAttrs.thirdPolicyLink};
            // obtainStyledAttributes expects its attribute array in ascending order, so it is
            // sorted here. The StyleableIndices positions used below must match this sorted order.
            Arrays.sort(attrIds);
            TypedArray attrArray = obtainStyledAttributes(ThemeColors.login_style, attrIds);
            this.viewStyle = new ViewStyle(attrArray.getBoolean(StyleableIndices.LoginStyle_showHomeUp, true), attrArray.getBoolean(StyleableIndices.LoginStyle_showClose, true), attrArray.getResourceId(StyleableIndices.LoginStyle_loginTitle, 0), attrArray.getResourceId(StyleableIndices.LoginStyle_dialogLayout, 0), attrArray.getBoolean(StyleableIndices.LoginStyle_hideActionBar, false), attrArray.getResourceId(StyleableIndices.LoginStyle_firstPolicy, 0), attrArray.getResourceId(StyleableIndices.LoginStyle_firstPolicyLink, 0), attrArray.getResourceId(StyleableIndices.LoginStyle_secondPolicy, 0), attrArray.getResourceId(StyleableIndices.LoginStyle_secondPolicyLink, 0), attrArray.getResourceId(StyleableIndices.LoginStyle_thirdPolicy, 0), attrArray.getResourceId(StyleableIndices.LoginStyle_thirdPolicyLink, 0));
            attrArray.recycle();
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            this.viewStyle = new ViewStyle(true, true, 0, 0, false, 0, 0, 0, 0, 0, 0);
        }
        super.onCreate(savedInstanceState);
        // The presenter is created and linked to this view before initViews, which calls into it.
        this.presenter = new LoginPresenter();
        this.presenter.view = this;
        boolean isFinish = false;
        // Any exception while reading the extra leaves isFinish false, so the flow then opens the
        // user centre instead of returning a result.
        try {
            isFinish = getIntent().getBooleanExtra("isFinish", false);
        } catch (Exception e) {
        }
        this.presenter.isFinish = isFinish;
        // The time-out flag is stored by start(). It decides the extra tracking in switchLoginMode
        // and the notification cancel in initViews.
        this.presenter.loginTimeOut = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("is_login_time_out", false);
        // A cloud config refresh starts only when CloudConfigRes reports one is due, the presenter
        // is attached and the device looks online. The API object is created once and then reused.
        if (CloudConfigRes.needRefresh(this)) {
            LoginPresenter loginPresenter = this.presenter;
            if (loginPresenter.isAttached() && hasInternet(loginPresenter.getContext())) {
                if (loginPresenter.cloudConfigApi == null) {
                    loginPresenter.cloudConfigApi = new CloudConfigApi();
                }
                loginPresenter.cloudConfigApi.getCloudConfig(loginPresenter.getContext(), new CloudConfigLoader(loginPresenter, loginPresenter.getContext(), CloudConfigRes.class));
            }
        }
        String authRequest = getIntent().getStringExtra("auth_request");
        // The intent's auth request wins. Saved state supplies it only when the intent carries
        // none, so a recreated activity keeps the request serialized by onSaveInstanceState.
        if (!(savedInstanceState == null || !TextUtils.isEmpty(authRequest))) {
            authRequest = savedInstanceState.getString("auth_request", null);
        }
        this.velbeLorRequest = AuthRequestRepository.getInstance(this).parse(authRequest);
        this.presenter.checkMode();
        AccountTracker.get(this).trackPageShow(getSourceTag(), LoginTrackParams.getAppState(this), LoginTrackParams.getSystemState(this));
        // If prefs already mark a login, the flow finishes before any view exists. initialized
        // stays false, so later lifecycle callbacks skip the widgets.
        if (getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false)) {
            finishNow = true;
        }
        if (finishNow) {
            finishLoginFlow();
            return;
        }
        initViews();
        handleDeepLink(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleDeepLink(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("com.palm.id.log", "onActivityResult requestCode = " + requestCode + ", " + resultCode);
        if (requestCode == this.requestCountry) {
            // Only RESULT_OK is applied. countryName changes only when the country list is
            // loaded, but both values are persisted either way.
            if (resultCode == RESULT_OK) {
                this.presenter.cc = data.getStringExtra("key_cc");
                LoginPresenter loginPresenter = this.presenter;
                if (loginPresenter.countryList != null) {
                    // countryName becomes the English name matched from the picked name against
                    // the loaded country list.
                    loginPresenter.countryName = CountryData.getEnName(this, data.getStringExtra("key_name"), this.presenter.countryList.countries);
                }
                AccountTracker.get(this).trackCountryChanged(this.presenter.getCountryCode());
                this.accountInput.setCc(this.presenter.getCcDisplay());
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                String countryCode = this.presenter.getCountryCode();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("country_code", countryCode);
                editor.putString("country_name", this.presenter.countryName);
                editor.apply();
            }
        } else if (requestCode != 9001) {
            // requestLoginDone finishes the flow whatever the result code. requestClose only
            // closes, and requestRefresh rebuilds all views.
            if (requestCode == this.requestLoginDone) {
                finishLoginFlow();
            } else if (requestCode == this.requestClose) {
                finish();
            } else if (requestCode == this.requestRefresh) {
                initViews();
            } else if (this.requestReset == requestCode) {
                if (resultCode == RESULT_OK) {
                    showToast(getString(StringRes.password_reset_success));
                    if (data != null) {
                        String phone = data.getStringExtra("phone");
                        String email = data.getStringExtra("email");
                        if (!TextUtils.isEmpty(phone)) {
                            this.accountInput.setText(phone);
                        }
                        // When both phone and email come back, email is set last and is the one
                        // that remains in the field.
                        if (!TextUtils.isEmpty(email)) {
                            this.accountInput.setText(email);
                        }
                    }
                }
            } else if (requestCode == 60001 && resultCode == RESULT_OK) {
                ((TextView) findViewById(ViewIds.welcome_text)).setText(AppUtils.format(getString(StringRes.login_welcome)));
                boolean timedOut = this.presenter.loginTimeOut;
            }
        }
    }

    /**
     * Opens the login for a result: isFinish returns to the caller instead of the user centre, and
     * loginTimeOut marks that the session ran out. showSkip is passed on as the "showSkip" extra.
     */
    public static void start(Activity activity, boolean showSkip, boolean isFinish, boolean loginTimeOut, int requestCode) {
        // The time-out flag goes into prefs before launching, because onCreate reads it from there
        // rather than from the intent.
        activity.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("is_login_time_out", loginTimeOut).apply();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("showSkip", showSkip);
        intent.putExtra("isFinish", isFinish);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Clears initialized, then either returns RESULT_OK to the caller (isFinish) or brings up the
     * user centre, and finishes in both cases. With a pending auth request, it also builds the
     * success bundle for the requesting app.
     */
    public final void finishLoginFlow() {
        this.initialized = false;
        if (this.presenter.isFinish) {
            setResult(RESULT_OK);
            if (this.velbeLorRequest != null) {
                PalmIdConfig.InstanceHolder.INSTANCE.getClass();
                AccountManager accountManager = AccountManager.Holder.INSTANCE;
                AccountRes accountRes = accountManager.getAccount(this);
                Bundle resultBundle = new Bundle();
                try {
                    // Without a stored account, user_info and the linked_* entries are left out.
                    // token_info is still built: a missing config gives empty tokens, and a null
                    // open_id drops that key, since JSONObject.put with a null value removes the
                    // name.
                    if (accountRes != null) {
                        resultBundle.putString("user_info", new JSONObject().put("nickName", accountRes.nickname).put("userName", accountRes.username).put("avatarUrl", accountRes.avatarUrl).toString());
                        resultBundle.putString("linked_id", String.valueOf(accountRes.xuanniaoId.hashCode()));
                        resultBundle.putString("linked_pkg", getPackageName());
                        resultBundle.putString("linked_bd", AppUtils.getBrand());
                    }
                    JSONObject tokenJson = new JSONObject();
                    accountManager.load(this);
                    Config config = accountManager.getConfig();
                    JSONObject accessJson = tokenJson.put("access_token", config != null ? config.token : "");
                    accountManager.load(this);
                    Config reloadedConfig = accountManager.getConfig();
                    resultBundle.putString("token_info", accessJson.put("refresh_token", reloadedConfig != null ? reloadedConfig.refreshToken : "").put("open_id", accountRes != null ? accountRes.openId : null).toString());
                } catch (Exception ex) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(ex));
                }
                Bundle bundle = new Bundle();
                // The result tracking event is sent before onSuccess. The request is then cleared,
                // so a later finishAuth sends no cancel.
                AuthBundleHelper.putAppInfo(this.velbeLorRequest, bundle, "appid", "version", "2.0.0.47_202412111143");
                bundle.putString("ti_s_result", "success");
                new TrackEvent("sdk_auth_result", 7710).withParams(bundle, null).send();
                this.velbeLorRequest.onSuccess(resultBundle);
                this.velbeLorRequest = null;
            }
        } else {
            Intent intent = new Intent(this, UserCenterActivity.class);
            // An existing user center instance is brought forward and the activities above it are
            // cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // The settings-entry event is tracked only when the launch source was "Settings".
            if ("Settings".equals(getIntentExtra("source"))) {
                AccountTracker.get(this).trackSettingsEntry();
            }
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.destroy();
            this.presenter.view = null;
        }
        if (this.smsCodeInput != null) {
            this.smsCodeInput.resetCountDown();
        }
    }

    @Override
    public void onResume() {
        if (this.initialized) {
            if (getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false)) {
                finishLoginFlow();
            }
            if (!(this.accountInput == null || !this.accountInput.getEdit().hasFocus() || this.accountInput.getType() != 2 || !this.pendingFocus)) {
                this.pendingFocus = false;
                this.accountInput.showPopup();
            }
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.initialized) {
            outState.putString("account", this.accountInput.getText());
            outState.putString("verificationCode", this.smsCodeInput.getText());
            outState.putString("pwd", this.passwordInput.getText());
            LoginPresenter loginPresenter = this.presenter;
            outState.putString("lp_ticket", loginPresenter.ticket);
            outState.putString("lp_captcha_code", loginPresenter.captchaCode);
            outState.putBoolean("lp_login_code", loginPresenter.codeLogin);
            outState.putString("imageCaptcha", this.captchaInput.getText());
            outState.putBoolean("isChecked", this.agreeCheck.isChecked());
            PalmAuthRequest request = this.velbeLorRequest;
            if (request != null) {
                outState.putString("auth_request", request.serialize());
            }
            outState.putInt("tpThirdType", this.authType);
            outState.putString("tpThirdToken", this.authToken);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.initialized) {
            this.accountInput.setText(savedInstanceState.getString("account"));
            this.smsCodeInput.setText(savedInstanceState.getString("verificationCode"));
            this.passwordInput.setText(savedInstanceState.getString("pwd"));
            LoginPresenter loginPresenter = this.presenter;
            if (savedInstanceState.containsKey("lp_ticket")) {
                loginPresenter.ticket = savedInstanceState.getString("lp_ticket");
            }
            if (savedInstanceState.containsKey("lp_captcha_code")) {
                loginPresenter.captchaCode = savedInstanceState.getString("lp_captcha_code");
            }
            if (savedInstanceState.containsKey("lp_login_code")) {
                loginPresenter.codeLogin = savedInstanceState.getBoolean("lp_login_code");
            }
            this.captchaInput.setText(savedInstanceState.getString("imageCaptcha"));
            this.agreeCheck.setChecked(savedInstanceState.getBoolean("isChecked"));
            switchLoginMode(this.presenter.codeLogin);
            this.authType = savedInstanceState.getInt("tpThirdType");
            this.authToken = savedInstanceState.getString("tpThirdToken");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.presenter.checkMode();
        finishAuth(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation reports cancel and finishes explicitly, then still lets the base class see
        // the item.
        if (item.getItemId() == android.R.id.home) {
            finishAuth(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The account popup may appear only while the window has focus.
        if (this.accountInput != null) {
            this.accountInput.setCanShowPopView(hasFocus);
        }
    }

    /**
     * Sends onCancel to a pending request, logging any failure; with no request, only the optional
     * finish happens.
     */
    public void finishAuth(boolean finishActivity) {
        if (this.velbeLorRequest != null) {
            try {
                this.velbeLorRequest.onCancel();
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
        }
        if (finishActivity) {
            finish();
        }
    }

    /**
     * Returns whether the agreement box is checked and shows a toast when it is not. Login and
     * every third-party click pass through it before acting.
     */
    public static boolean checkAgreement(LoginActivity act) {
        if (act.agreeCheck.isChecked()) {
            return true;
        }
        act.showToast(act.getString(StringRes.agree_policy_first));
        return false;
    }

    @Override
    public void onLimitChanged(boolean limited, long limit) {
        if (limited) {
            if (!this.presenter.codeLogin) {
                if (this.emailError != null) {
                    this.emailError.setVisibility(View.VISIBLE);
                }
                if (this.emailHintView != null) {
                    this.emailHintView.setVisibility(View.VISIBLE);
                }
            }
            if (!(this.emailHintView == null || this.emailHintShown)) {
                setPrivacyLink(this.emailHintView);
                this.emailHintShown = true;
            }
            if (this.emailError != null) {
                this.emailError.setErrorText(getStringSafe(StringRes.password_limit_error, TimeFormatter.format(limit)));
                return;
            }
            return;
        }
        if (this.emailError != null) {
            // Tagging "-1" stops updateErrorViews from re-showing the old password error for the
            // password and account still in the fields.
            this.emailError.setTag(ViewIds.password_input, "-1");
            this.emailError.setErrorText("");
            this.emailError.setVisibility(View.GONE);
        }
        updateLoginButton();
    }

    @Override
    public void onCaptchaRequired() {
        this.captchaInput.setVisibility(View.VISIBLE);
        updateGetCodeButton();
        updateLoginButton();
    }

    @Override
    public void onCountdown(long until) {
        long diff = (until - System.currentTimeMillis()) / 1000;
        int min = 0;
        int sec = 0;
        if (diff > 0) {
            min = (int) (diff / 60);
            sec = (int) (diff % 60);
        }
        new AppDialog.Builder(this, ThemeColors.account_dialog).setMessage(getString(StringRes.limit_countdown, new Object[]{Integer.valueOf(min), Integer.valueOf(sec)})).setPositiveButton(getString(StringRes.ok), null).show();
        // The countdown also marks the current password and account as failed and shows the email
        // hint, building its link on first use.
        showAccountPasswordError();
        if (this.emailHintView != null) {
            if (!this.emailHintShown) {
                setPrivacyLink(this.emailHintView);
                this.emailHintShown = true;
            }
            this.emailHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getSmsCode() {
        return this.smsCodeInput.getText();
    }

    @Override
    public String getPassword() {
        return this.passwordInput.getText();
    }

    @Override
    public String getAccount() {
        return this.accountInput.getText();
    }

    @Override
    public String getCaptchaCode() {
        return this.captchaInput.getText();
    }

    @Override
    public void onAvatarResult(AccountRes avatarInfo) {
        if (avatarInfo != null) {
            AccountManager.Holder.INSTANCE.saveAccount(this, avatarInfo);
            String avatarUrl = avatarInfo.avatarUrl;
            Base64Decoder.ImageCallback callback = new Base64Decoder.ImageCallback() {
                @Override
                public void onResult(String localImagePath) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("notify", false);
                    Broadcaster.send(LoginActivity.this.getApplicationContext(), ConfigProvider.getUri(), bundle);
                }
            };
            if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.lastIndexOf("/") != -1 && getFilesDir() != null) {
                String imageName = avatarUrl.substring(avatarUrl.lastIndexOf("/"));
                File desDir = new File(AvatarImageStore.getPicturesDir(this).getAbsolutePath() + "/OriPicture/avatar");
                if (!desDir.exists()) {
                    desDir.mkdirs();
                }
                new Thread(new AvatarSaveTask(null, avatarUrl, desDir.getPath() + "/" + imageName, callback)).start();
                return;
            }
            callback.onResult(null);
        }
    }

    @Override
    public void onCaptchaLoaded(String scene, Bitmap bitmap) {
        this.captchaInput.setImageBitmap(bitmap);
        // The captcha is shown only when scene is empty. Both buttons are refreshed because
        // captcha visibility and length gate both.
        this.captchaInput.setVisibility(TextUtils.isEmpty(scene) ? View.VISIBLE : View.GONE);
        if (this.presenter.needCodeCaptcha()) {
            AccountTracker.get(this).trackCaptchaShown();
        }
        updateGetCodeButton();
        updateLoginButton();
    }

    @Override
    public void onCaptchaLimit(boolean limited, long until) {
        if (limited) {
            if (this.presenter.codeLogin) {
                if (this.presenter.needCodeCaptcha() && this.phoneError != null) {
                    this.phoneError.setErrorText(getStringSafe(StringRes.captcha_limit_error, TimeFormatter.format(until)));
                    this.phoneError.setVisibility(View.VISIBLE);
                }
            } else if (this.presenter.needPwdCaptcha() && this.emailError != null) {
                this.emailError.setErrorText(getStringSafe(StringRes.captcha_limit_error, TimeFormatter.format(until)));
                this.emailError.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.emailError != null) {
                this.emailError.setErrorText("");
                this.emailError.setVisibility(View.GONE);
            }
            if (this.phoneError != null) {
                this.phoneError.setErrorText("");
                this.phoneError.setVisibility(View.GONE);
            }
        }
        updateGetCodeButton();
    }

    @Override
    public void onSmsSent() {
        showToast(getString(StringRes.sms_sent));
        // The countdown is reset before it starts, so a running one is restarted rather than
        // doubled, and get-code stays disabled until it ends.
        this.smsCodeInput.resetCountDown();
        this.smsCodeInput.startCountDown();
        this.smsCodeInput.setGetCodeEnable(false);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        // For account type 3, sms_req_count increases from a default of 1, so the first stored
        // value is 2. onLoginSuccess sets it back to 1. Both values go through one editor and one
        // apply.
        if (this.accountInput.getType() == 3) {
            int reqCount = prefs.getInt("sms_req_count", 1) + 1;
            editor = prefs.edit();
            editor.putInt("sms_req_count", reqCount);
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (editor == null) {
            editor = prefs.edit();
        }
        // The send time lets initViews resume the countdown when the screen is recreated.
        editor.putLong("key_login_count", currentTimeMillis);
        editor.apply();
    }

    @Override
    public void onLoginSuccess(String account, LoginRes loginRes) {
        LoginPresenter loginPresenter = this.presenter;
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        AccountRes accountRes = accountManager.getAccount(loginPresenter.getContext());
        TextUtils.isEmpty(accountRes != null ? accountRes.nickname : "");
        accountManager.getAccount(this.presenter.getContext());
        accountManager.load(this);
        accountManager.getConfig();
        int flag = Broadcaster.flag;
        PalmIdConfig.InstanceHolder.INSTANCE.getClass();
        this.presenter.checkMode();
        ArrayList<LoginRes.AuthorizeThird> list = loginRes.loginedThird;
        if (list == null || list.size() <= 0 || this.velbeLorRequest == null) {
            PalmIdConfig.InstanceHolder.INSTANCE.getClass();
        }
        finishLoginFlow();
        Bundle bundle = new Bundle();
        bundle.putBoolean("notify", true);
        bundle.putBoolean("is_login", true);
        Broadcaster.send(this, ConfigProvider.getUri(), bundle);
        Context applicationContext = getApplicationContext();
        SharedPreferences prefs = applicationContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sms_req_count", 1);
        if (!AppUtils.brandFlag) {
            editor.putBoolean("have_agree_brand", true);
        }
        editor.apply();
        AccountTracker.get(this).trackLoginSuccess(loginRes.account.xuanniaoId);
        SharedPreferences packagePrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String privacyVersion = packagePrefs.getString("ext_privacy_policy_version", "");
        String agreementVersion = packagePrefs.getString("ext_user_agreement_version", "");
        String developerVersion = packagePrefs.getString("ext_developer_policy_version", "");
        AccountTracker.get(this).trackPolicyVersions(prefs.getString("privacy_version", applicationContext.getString(StringRes.privacy_version_default)), prefs.getString("user_agreement_version", applicationContext.getString(StringRes.user_agreement_version_default)), privacyVersion, agreementVersion, developerVersion);
        Context context = getApplicationContext();
        try {
            // TpmsDelegator is initialized on first use. Any failure in initializing or syncing is
            // logged and does not affect the finished login.
            if (TpmsDelegator.getInstance() == null) {
                TpmsDelegator.initialize(context);
            }
            TpmsDelegator.getInstance().syncSetting(2, "host_palm_app", context.getPackageName(), new SyncSettingCallback(this));
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    @Override
    public void openVelbeLor(int type, String token) {
        this.authType = type;
        this.authToken = token;
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            if (AppHelper.isInstalled(this, "com.android.chrome")) {
                intent.setPackage("com.android.chrome");
            }
            intent.setData(Uri.parse(UrlConfig.getBaseUrl() + "/auth-page/authBind?actionType=0&authType=" + type + "&authToken=" + token + "&clientId=" + PalmIdConfig.InstanceHolder.INSTANCE.appName + "&pkgName=" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            showToast(getString(StringRes.browser_open_failed));
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    @Override
    public void showPasswordModeCaptchaError() {
        if (!this.presenter.codeLogin && this.emailError != null) {
            this.emailError.setVisibility(View.VISIBLE);
            this.emailError.setErrorText(getString(StringRes.captcha_error));
            this.emailError.setTag(ViewIds.captcha_input, this.captchaInput.getText());
        }
    }

    @Override
    public void showAccountPasswordError() {
        if (!this.presenter.codeLogin && this.emailError != null) {
            this.emailError.setVisibility(View.VISIBLE);
            this.emailError.setErrorText(getString(StringRes.account_password_error));
            this.emailError.setTag(ViewIds.password_input, this.passwordInput.getText() + this.accountInput.getText());
        }
    }

    @Override
    public void showCodeModeCaptchaError() {
        if (this.phoneError != null && this.presenter.codeLogin) {
            this.phoneError.setVisibility(View.VISIBLE);
            this.phoneError.setErrorText(getString(StringRes.captcha_error));
            this.phoneError.setTag(ViewIds.captcha_input, this.captchaInput.getText());
        }
    }

    @Override
    public void showSmsError() {
        if (this.phoneError != null && this.presenter.codeLogin) {
            this.phoneError.setVisibility(View.VISIBLE);
            this.phoneError.setErrorText(getString(StringRes.sms_code_error));
            this.phoneError.setTag(ViewIds.sms_code_input, this.smsCodeInput.getText());
        }
    }

    @Override
    public void showPhoneHint() {
        if (this.phoneHintView != null) {
            if (!this.phoneHintShown) {
                setPrivacyLink(this.phoneHintView);
                this.phoneHintShown = true;
            }
            this.phoneHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNetworkError() {
        new AppDialog.Builder(this, ThemeColors.account_dialog).setTitle(getString(StringRes.error_title)).setMessage(getString(StringRes.network_error)).setPositiveButton(getString(StringRes.ok), null).show();
    }

    @Override
    public void showOtherError() {
        new AppDialog.Builder(this, ThemeColors.account_dialog).setTitle(getString(StringRes.error_title)).setMessage(getString(StringRes.other_error)).setPositiveButton(getString(StringRes.ok), null).show();
    }

    @Override
    public void openPolicy(PolicyRes instance, String type) {
        int titleResId;
        String url;
        this.presenter.getClass();
        if ("usage".equals(type)) {
            titleResId = StringRes.usage_terms;
            url = instance.usageUrl;
        } else {
            titleResId = StringRes.privacy_policy;
            url = instance.privacyUrl;
        }
        WebViewActivity.openInBrowser(this, titleResId, url);
    }

    @Override
    public void dismissDialog() {
        // Without a custom dialogLayout the base dialog is used; otherwise the loadingDialog from
        // showMessageDialog is dismissed if shown.
        if (this.viewStyle.dialogLayout == 0) {
            super.dismissDialog();
        } else if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void showMessageDialog(String msg) {
        if (this.viewStyle.dialogLayout == 0) {
            super.showMessageDialog(msg);
            return;
        }
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = new AlertDialog.Builder(this).create();
            this.loadingDialog.create();
            this.loadingDialog.setContentView(this.viewStyle.dialogLayout);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setCanceledOnTouchOutside(false);
        }
        this.loadingDialog.show();
    }

    @Override
    public void refreshCaptcha() {
        this.captchaInput.setImageResource(DrawableIds.captcha_placeholder);
    }

    @Override
    public int getAccountType() {
        return this.accountInput.getType();
    }

    /**
     * Code mode needs a valid account and an SMS code of at least 4 characters, and fails while a
     * needed captcha is limited. Password mode needs a valid account, a non-empty password and no
     * password limit, and fails when a needed captcha is limited. Type 3 accounts are checked with
     * PhoneValidator; other types in code mode, and type 2 in password mode, must match the email
     * pattern.
     */
    public final void updateLoginButton() {
        boolean canLogin = true;
        boolean buttonEnabled = false;
        if (this.presenter.codeLogin) {
            if (this.accountInput.getType() == 3) {
                if (!(PhoneValidator.isValid(this.accountInput.getText()) && this.smsCodeInput.getText().length() >= 4)) {
                    canLogin = false;
                }
            } else if (!(this.accountInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$") && this.smsCodeInput.getText().length() >= 4)) {
                canLogin = false;
            }
            if (this.presenter.needCodeCaptcha() && this.presenter.isCaptchaLimited()) {
                canLogin = false;
            }
        } else {
            if (this.accountInput.getType() == 3) {
                if (!PhoneValidator.isValid(this.accountInput.getText()) || this.passwordInput.getText().length() <= 0 || this.presenter.isPwdLimited()) {
                    canLogin = false;
                }
            } else if (this.accountInput.getType() == 2) {
                if (!this.accountInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$") || this.passwordInput.getText().length() <= 0 || this.presenter.isPwdLimited()) {
                    canLogin = false;
                }
            } else if (this.accountInput.getText().length() <= 3 || this.passwordInput.getText().length() <= 0 || this.presenter.isPwdLimited()) {
                canLogin = false;
            }
            if (this.presenter.needPwdCaptcha() && this.presenter.isCaptchaLimited()) {
                canLogin = false;
            }
        }
        // A visible captcha must have at least 4 characters; a hidden captcha is ignored.
        if (this.captchaInput.getVisibility() != View.VISIBLE || this.captchaInput.getText().length() >= 4) {
            buttonEnabled = canLogin;
        }
        if (this.loginButton != null) {
            this.loginButton.setEnabled(buttonEnabled);
        }
    }

    /**
     * Get-code is enabled only when no countdown is running, no captcha limit is active, and the
     * account is valid (PhoneValidator for type 3, the email pattern otherwise). A visible captcha
     * also needs at least 4 characters.
     */
    public final void updateGetCodeButton() {
        boolean canGetCode = false;
        if (!this.smsCodeInput.counting && !this.presenter.isCaptchaLimited()) {
            boolean accountValid;
            if (this.accountInput.getType() == 3) {
                accountValid = PhoneValidator.isValid(this.accountInput.getText());
            } else {
                accountValid = this.accountInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$");
            }
            if (this.captchaInput.getVisibility() == View.VISIBLE) {
                if (this.captchaInput.getText().length() >= 4 && accountValid) {
                    canGetCode = true;
                }
            } else if (accountValid) {
                canGetCode = true;
            }
        }
        this.smsCodeInput.setGetCodeEnable(canGetCode);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Builds "prefix + space + privacy_center" and links only the privacy_center part to
     * PrivacyCenterActivity. Example: a 10-character prefix gives gotoPolicy length 11, so the
     * span covers 11 to 11 plus the link text length.
     */
    public final void setPrivacyLink(TextView textView) {
        String afterHint = " ";
        String gotoPolicy = getString(StringRes.privacy_hint_prefix) + afterHint;
        String showPolicy = getString(StringRes.privacy_center);
        SpannableString builder = new SpannableString(gotoPolicy + showPolicy);
        int index = gotoPolicy.length();
        try {
            builder.setSpan(new ClickSpan(this, new ClickSpan.OnSpanClick() {
                @Override
                public void onClick(View view) {
                    LoginActivity.this.startActivity(new Intent(LoginActivity.this, PrivacyCenterActivity.class));
                }
            }), index, showPolicy.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
            Log.d("com.palm.id.log", Log.getStackTraceString(ex));
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean isCaptchaVisible() {
        return this.captchaInput.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (isTouchInsideView(this.agreeCheck, event) || isTouchInsideView(this.rememberCheck, event)) {
            return false;
        }
        if (this.captchaInput != null && isTouchInsideView(this.captchaInput.getEdit(), event)) {
            return false;
        }
        if (this.accountInput != null && isTouchInsideView(this.accountInput.getEdit(), event)) {
            return false;
        }
        if (this.passwordInput != null && isTouchInsideView(this.passwordInput.getEdit(), event)) {
            return false;
        }
        if (this.smsCodeInput == null || !isTouchInsideView(this.smsCodeInput.getEdit(), event)) {
            return (isTouchInsideView(this.topLayout, event) || isTouchInsideView(this.bottomLayout, event)) ? false : true;
        }
        return false;
    }

    @org.greenrobot.eventbus.Subscribe
    public void onSmsCodeReceived(SmsCodeEvent event) {
        Log.d("com.palm.id.log", "onSmsCodeReceived LoginActivity");
        if (this.presenter != null && this.presenter.codeLogin) {
            if (this.smsCodeInput != null && this.smsCodeInput.counting) {
                this.smsCodeInput.setText(event.code);
                AccountTracker.get(this).trackSmsAutoFill("LoginActivity");
            }
            if (this.agreeCheck.isChecked()) {
                this.presenter.login();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister at the end of onStop.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Rect r = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(r);
        // A visible frame below 70% of the window height means the soft keyboard is open
        boolean shown = (double) (r.bottom - r.top) / view.getHeight() < 0.7d;
        // Focus is cleared only when the keyboard is not open.
        if (!shown && this.scrollView != null) {
            this.scrollView.clearFocus();
        }
        if (this.accountInput != null) {
            shown = false;
            // An open account popup is dismissed and remembered in pendingFocus, so onResume can
            // show it again.
            if (this.accountInput.popupWindow != null) {
                shown = this.accountInput.popupWindow.isShowing();
            }
            if (shown) {
                this.pendingFocus = true;
                this.accountInput.dismissPopup();
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    static {
        defaultFlag = 0;
    }

    /**
     * Despite the name, this shows a confirmation before third-party sign-in. Type 1, 2, 7 or 8
     * picks the provider name used in the text and passed to the listeners. Any other type leaves
     * the resource id at 0, for which getString throws. OK retries with RetryDialogListener;
     * Cancel goes to CancelDialogListener.
     */
    public static void showErrorDialog(final LoginActivity act, final int type) {
        int messageResId = 0;
        switch (type) {
            case 1:
                messageResId = StringRes.facebook_name;
                break;
            case 2:
                messageResId = StringRes.google_name;
                break;
            case 7:
                messageResId = StringRes.third_name;
                break;
            case 8:
                messageResId = StringRes.vk_name;
                break;
        }
        final String message = act.getString(messageResId);
        new AppDialog.Builder(act, ThemeColors.account_dialog).setTitle(act.getString(StringRes.tip_title)).setMessage(AppUtils.format(act.getStringSafe(StringRes.third_login_confirm, act.getString(messageResId)))).setPositiveButton(act.getString(StringRes.ok), new RetryDialogListener(act, message, type)).setNegativeButton(act.getString(StringRes.cancel), new CancelDialogListener(act, message)).show();
    }

    /**
     * One handler class serves every clickable view and dispatches on the view id. The mode switch
     * is handled in onQuickClick; all other actions go through onSafeClick.
     */
    public class ClickHandler extends ui.ClickHandler {
        @Override
        public void onQuickClick(View v) {
            if (v.getId() == ViewIds.switch_button) {
                // The presenter's flag is flipped before switchLoginMode reads it.
                LoginActivity.this.presenter.codeLogin = !LoginActivity.this.presenter.codeLogin;
                LoginActivity.this.switchLoginMode(LoginActivity.this.presenter.codeLogin);
            }
        }

        @Override
        public void onSafeClick(View v) {
            if (v.getId() == ViewIds.login_button) {
                if (LoginActivity.this.presenter.codeLogin) {
                    // Code-login clicks are tracked as "Phone" or "Mail" before the agreement
                    // check, so refused attempts are counted too.
                    AccountTracker.get(LoginActivity.this).trackCodeLoginClick(LoginActivity.this.accountInput.isPhone(LoginActivity.this.accountInput.getText()) ? "Phone" : "Mail");
                }
                if (LoginActivity.checkAgreement(LoginActivity.this)) {
                    LoginActivity.this.presenter.login();
                }
            } else if (v.getId() == ViewIds.google_login) {
                LoginActivity.this.getClass();
                AccountTracker.get(LoginActivity.this).trackGoogleClick();
                // The click time is recorded even when the agreement check then refuses.
                LoginActivity.this.presenter.thirdClickTime = System.currentTimeMillis();
                if (LoginActivity.checkAgreement(LoginActivity.this)) {
                    LoginActivity.showErrorDialog(LoginActivity.this, 2);
                }
            } else if (v.getId() == ViewIds.facebook_login) {
                LoginActivity.this.getClass();
                AccountTracker.get(LoginActivity.this).trackFacebookClick();
                LoginActivity.this.presenter.thirdClickTime = System.currentTimeMillis();
                if (LoginActivity.checkAgreement(LoginActivity.this)) {
                    LoginActivity.showErrorDialog(LoginActivity.this, 1);
                }
            } else if (v.getId() == ViewIds.third_login) {
                if (LoginActivity.this.thirdPartyType == 7) {
                    LoginActivity.this.getClass();
                    AccountTracker.get(LoginActivity.this).trackThirdClick();
                } else if (LoginActivity.this.thirdPartyType == 8) {
                    LoginActivity.this.getClass();
                    AccountTracker.get(LoginActivity.this).trackVkClick();
                }
                LoginActivity.this.presenter.thirdClickTime = System.currentTimeMillis();
                if (LoginActivity.checkAgreement(LoginActivity.this)) {
                    LoginActivity.showErrorDialog(LoginActivity.this, LoginActivity.this.thirdPartyType);
                }
            } else if (v.getId() == ViewIds.back_button) {
                LoginActivity.this.getClass();
                AccountTracker.get(LoginActivity.this).trackPageAction("login", "back");
                LoginActivity.this.finish();
            } else if (v.getId() == ViewIds.skip_button) {
                LoginActivity.this.getClass();
                AccountTracker.get(LoginActivity.this).trackPageAction("login", "skip");
                new AppDialog.Builder(LoginActivity.this, ThemeColors.account_dialog).setTitle(LoginActivity.this.getString(StringRes.tip_title)).setMessage(LoginActivity.this.getString(StringRes.skip_login_message)).setPositiveButton(LoginActivity.this.getString(StringRes.skip), new SkipConfirmListener(LoginActivity.this)).show();
            } else if (v.getId() == ViewIds.forgot_password) {
                LoginActivity.this.getClass();
                AccountTracker.get(LoginActivity.this).trackForgotPasswordClick();
                Intent intent = new Intent(LoginActivity.this, SelectResetMethodActivity.class);
                LoginActivity.this.presenter.checkMode();
                // Password reset returns through requestReset, where a success refills the account
                // field.
                LoginActivity.this.startActivityForResult(intent, LoginActivity.this.requestReset);
            }
        }
    }

    /**
     * Runs after every text change to keep error views and both buttons in step with the inputs;
     * the other two callbacks do nothing.
     */
    public class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int flag = LoginActivity.defaultFlag;
            LoginActivity.this.updateErrorViews();
            LoginActivity.this.updateGetCodeButton();
            LoginActivity.this.updateLoginButton();
        }
    }

    /**
     * Immutable screen options read from the theme in onCreate. A resource id of 0 means unset:
     * titleRes falls back to the default title, dialogLayout to the base dialog, and the policy
     * ids disable the extra policy links.
     */
    public static class ViewStyle {
        public final boolean showHomeUp;
        public final boolean showClose;
        public final int titleRes;
        public final int dialogLayout;
        public final boolean hideActionBar;
        public final int firstPolicyRes;
        public final int firstPolicyLinkRes;
        public final int secondPolicyRes;
        public final int secondPolicyLinkRes;
        public final int thirdPolicyRes;
        public final int thirdPolicyLinkRes;

        public ViewStyle(boolean showHomeUp, boolean showClose, int titleRes, int dialogLayout, boolean hideActionBar, int firstPolicyRes, int firstPolicyLinkRes, int secondPolicyRes, int secondPolicyLinkRes, int thirdPolicyRes, int thirdPolicyLinkRes) {
            this.showHomeUp = showHomeUp;
            this.showClose = showClose;
            this.titleRes = titleRes;
            this.dialogLayout = dialogLayout;
            this.hideActionBar = hideActionBar;
            this.firstPolicyRes = firstPolicyRes;
            this.firstPolicyLinkRes = firstPolicyLinkRes;
            this.secondPolicyRes = secondPolicyRes;
            this.secondPolicyLinkRes = secondPolicyLinkRes;
            this.thirdPolicyRes = thirdPolicyRes;
            this.thirdPolicyLinkRes = thirdPolicyLinkRes;
        }
    }
}
