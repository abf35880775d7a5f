/*
 * Collects an account (phone or email) together with an image captcha and a verification code,
 * checks that account against the stored account info, and passes the confirm step to the
 * presenter. onCreate makes the presenter with this activity as its delegate, starts the captcha
 * fetch and the country-data load, and restores two countdowns from the "AccountPrefs"
 * preferences. After each edit, one shared text watcher recomputes the error visibility, the
 * get-code button and the confirm button. Error messages are tagged on the error view with the
 * text that caused them, so they stay visible only while that text is unchanged. Between onStart
 * and onStop the activity is registered on the default EventBus, so an incoming SMS code can fill
 * the code field while its countdown runs.
 */
package com.transsion.xuanniao.account.verify.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.SmsCodeEvent;

import app.base.BaseActivity;
import app.account.api.CountryDataStore;
import app.dialog.AppDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.verify.listener.VerifyAccountCaptchaListener;
import app.verify.listener.VerifyAccountCountryListener;
import app.verify.listener.VerifyAccountSmsListener;
import account.AccountManager;
import res.ResDrawable;
import res.ResId;
import res.ResLayout;
import app.common.res.StringRes;
import app.common.res.ThemeColors;
import analytics.AccountTracker;
import ui.ClickHandler;
import util.PhoneValidator;
import util.TimeFormatter;
import app.verify.VerifyAccountPresenter;
import app.verify.VerifyAccountView;
import app.verify.VerifyCountryCallback;

public class VerifyAccountActivity extends BaseActivity implements VerifyAccountView {

    public VerifyAccountPresenter presenter;

    public AccountInput accountInput;

    public CaptchaCodeInput captchaInput;

    public SmsCodeInput smsInput;

    public ErrorView errorView;

    /**
     * Compared in onActivityResult: only a result with this code, RESULT_OK and non-null data
     * updates the country code.
     */
    public int requestCode = 1001;

    // set when the account popup was dismissed in onStop, so it can be shown again on resume
    public boolean popupWasShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayout.activityVerifyAccount);

        presenter = new VerifyAccountPresenter();
        // The delegate is assigned before the captcha fetch starts, so presenter results have a
        // view to go to.
        presenter.delegate = this;
        presenter.fetchCaptcha();
        new CountryDataStore().loadCountryDataAsync(presenter.getActivity(), new VerifyCountryCallback(presenter, presenter.getActivity(), CountryData.class));

        getActionBar().setTitle(getString(StringRes.verifyAccountTitle));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        TextView top_title = findViewById(ResId.titleText);
        int operation = getIntent().getIntExtra("operation", -1);
        if (operation != -1)
            getString(operation);

        String contentStr = getIntent().getStringExtra("accountId");
        String verifyStr = getStringSafe(StringRes.verifyAccountHint, contentStr);

        top_title.setText(verifyStr);

        accountInput = findViewById(ResId.accountInput);
        captchaInput = findViewById(ResId.captchaInput);
        smsInput = findViewById(ResId.smsInput);
        errorView = findViewById(ResId.errorView);

        // The presenter builds the full country code shown in the account field; onActivityResult
        // and onCountryChanged refresh it the same way.
        accountInput.setCc(presenter.getFullCountryCode());
        accountInput.setInputListener(new VerifyAccountCountryListener(this));
        captchaInput.setCaptchaListener(new VerifyAccountCaptchaListener(this));
        smsInput.setSmsCodeListener(new VerifyAccountSmsListener(this));

        // One watcher instance is shared by all three fields, so an edit to any of them re-checks
        // every button and error state.
        AccountTextWatcher textWatcher = new AccountTextWatcher();
        accountInput.editText.addTextChangedListener(textWatcher);
        captchaInput.editText.addTextChangedListener(textWatcher);
        smsInput.editText.addTextChangedListener(textWatcher);

        findViewById(ResId.confirmButton).setOnClickListener(new ActionClickListener());
        findViewById(ResId.cancelButton).setOnClickListener(new ActionClickListener());

        // A stored captcha-limit expiry above the default 0 restarts the presenter countdown, so
        // the limit still applies after the activity is recreated.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        long expireTime = prefs.getLong("key_captcha_limit_verify", 0L);
        if (expireTime > 0) {
            presenter.startCountdown(expireTime);
        }

        prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        boolean isLogged = prefs.getBoolean("is_logged_in", false);
        boolean isDeviceBound = false;

        // Cancel is shown only when the user is logged in and the stored account info reports a
        // password. In every other case, including null account info, it becomes INVISIBLE, which
        // keeps its layout space.
        if (isLogged) {
            AccountRes res = AccountManager.Holder.INSTANCE.getAccountInfo(this);
            isDeviceBound = res != null && res.existPassword;
        }

        findViewById(ResId.cancelButton).setVisibility(isDeviceBound ? View.VISIBLE : View.INVISIBLE);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // This is the send time that onCodeSent writes. The default 0 is passed when no code was
        // ever sent.
        long smsSendTime = pref.getLong("key_verify_account", 0L);
        smsInput.resumeCountDown(smsSendTime);

        OverBoundNestedScrollView container = findViewById(ResId.scrollView);
        container.enableOverBound();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and clearing the delegate stops presenter ticks and callbacks from
        // reaching views of a destroyed activity.
        if (presenter != null) {
            if (presenter.countdownTimer != null) {
                presenter.countdownTimer.cancel();
            }
            presenter.delegate = null;
        }
        smsInput.resetCountDown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The country code is written straight into the presenter, matching what
        // onSaveInstanceState read from presenter.getCountryCode().
        accountInput.setText(savedInstanceState.getString("account"));
        presenter.countryCode = savedInstanceState.getString("countryCode");
        captchaInput.setText(savedInstanceState.getString("imageCaptcha"));
        smsInput.setText(savedInstanceState.getString("verification"));
    }

    @Override
    public void onResume() {
        super.onResume();
        View navigationBar = findViewById(ResId.navigationBar);
        ViewGroup.LayoutParams params = navigationBar.getLayoutParams();
        params.height = getNavigationBarHeight();
        navigationBar.setLayoutParams(params);

        // The popup is re-shown only for account type 2, only when the field still has focus, and
        // only if onStop dismissed it.
        if (accountInput != null && accountInput.getEdit().hasFocus() && accountInput.getType() == 2 && popupWasShowing) {
            popupWasShowing = false;
            accountInput.showPopup();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            presenter.countryCode = data.getStringExtra("key_cc");
            accountInput.setCc(presenter.getFullCountryCode());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("account", accountInput.getText());
        savedInstanceState.putString("countryCode", presenter.getCountryCode());
        savedInstanceState.putString("imageCaptcha", captchaInput.getText());
        savedInstanceState.putString("verification", smsInput.getText());
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The popup is dismissed before the activity is hidden, and the flag records this for
        // onResume.
        if (accountInput != null && accountInput.popupWindow != null && accountInput.popupWindow.isShowing()) {
            popupWasShowing = true;
            accountInput.dismissPopup();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (accountInput != null) {
            // Popups are allowed only while the window has focus.
            accountInput.setCanShowPopView(hasFocus);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getAccountType() {
        return accountInput.getType();
    }

    @Override
    public String getAccount() {
        return accountInput.getText();
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText();
    }

    @Override
    public String getVerificationCode() {
        return smsInput.getText();
    }

    @Override
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // True only when the touch falls outside all three edit fields.
        return !isTouchInsideView(accountInput.getEdit(), event) &&
                !isTouchInsideView(captchaInput.getEdit(), event) &&
                !isTouchInsideView(smsInput.getEdit(), event);
    }

    @Override
    public void showCaptcha(Bitmap captcha) {
        captchaInput.setImageBitmap(captcha);
    }

    @Override
    public void updateCountdown(boolean isLimited, long remain) {
        // While limited, the error view shows the formatted remaining time. Otherwise it is
        // hidden, but its text is left unchanged.
        if (isLimited) {
            errorView.setErrorText(getStringSafe(StringRes.retryAfter, TimeFormatter.format(remain)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCodeSent() {
        showToast(getString(StringRes.codeSent));

        // 重置倒计时并启动
        smsInput.resetCountDown();
        // The get-code button stays disabled while the countdown runs; updateGetCodeState keeps it
        // disabled for as long as the widget reports counting.
        smsInput.startCountDown();
        smsInput.setGetCodeEnable(false);
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        long sendTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        // Read back in onCreate under the same key, so the code countdown resumes across restarts.
        editor.putLong("key_verify_account", sendTime);
        editor.apply();
    }

    @Override
    public void onCodeRateLimited() {
        AppDialog.Builder builder = new AppDialog.Builder(this, ThemeColors.dialogTheme);
        builder.setTitle(getString(StringRes.tipTitle)).setMessage(getString(StringRes.codeLimitMessage)).setPositiveButton(getString(StringRes.confirm), null).show();
    }

    @Override
    public void onCaptchaError() {
        AppDialog.Builder builder = new AppDialog.Builder(this, ThemeColors.dialogTheme);
        builder.setTitle(getString(StringRes.tipTitle)).setMessage(getString(StringRes.captchaErrorMessage)).setPositiveButton(getString(StringRes.confirm), null).show();
    }

    @Override
    public void onTicketExpired() {
        errorView.setErrorText(getString(StringRes.ticketExpired));
        errorView.setVisibility(View.VISIBLE);
        // The tag stores the code text at the time of the error; hasErrorTag compares later edits
        // against it.
        errorView.setTag(ResId.smsInput, smsInput.getText());
    }

    @Override
    public void onAccountNotFound() {
        errorView.setErrorText(getString(StringRes.captchaIncorrect));
        errorView.setVisibility(View.VISIBLE);
        // Tagged under captchaTag, the same key the watcher checks for captcha errors.
        errorView.setTag(ResId.captchaTag, captchaInput.getText());
    }

    @Override
    public void onVerifySuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCaptchaLimited() {
        captchaInput.setImageResource(ResDrawable.captchaPlaceholder);
    }

    @Override
    public void showAccountError() {
        errorView.setErrorText(getString(StringRes.accountMismatch));
        errorView.setVisibility(View.VISIBLE);
        // Tagged under the accountInput id, which the watcher reads as the account error.
        errorView.setTag(ResId.accountInput, accountInput.getText());
    }

    @Override
    public void onCountryChanged() {
        accountInput.setCc(presenter.getFullCountryCode());
    }

    @Subscribe
    public void onSmsCodeReceived(SmsCodeEvent event) {
        Log.d("com.palm.id.log", "onSmsCodeReceived VerifyAccountActivity");

        // The code is filled in only while the SMS countdown is running, meaning a code was
        // requested from this screen.
        if (smsInput != null && smsInput.counting) {
            smsInput.setText(event.code);

            AccountTracker.getInstance(this).trackEvent("VerifyAccountActivity");
        }
    }

    /**
     * Confirm is handled in onSafeClick and cancel in onQuickClick. The tracker click is recorded
     * only when the launching intent's "source" extra is exactly "CD".
     */
    public class ActionClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == ResId.confirmButton) {
                if ("CD".equals(getIntent().getStringExtra("source"))) {
                    AccountTracker.getInstance(VerifyAccountActivity.this).trackCdClick();
                }
                if (checkAccountMatches(VerifyAccountActivity.this)) {
                    presenter.verifyCode();
                }
            }
        }

        @Override
        public void onQuickClick(View v) {
            if (v.getId() == ResId.cancelButton) {
                finish();
            }
        }
    }

    public class AccountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // 检查错误消息是否针对当前输入内容
            boolean hasCaptchaError = hasErrorTag(VerifyAccountActivity.this, ResId.captchaTag, captchaInput.getText());
            boolean hasEmailError = hasErrorTag(VerifyAccountActivity.this, ResId.accountInput, accountInput.getText());
            boolean hasSmsError = hasErrorTag(VerifyAccountActivity.this, ResId.smsInput, smsInput.getText());
            // True when there is no presenter timer or it is not running. While that timer runs,
            // the error view stays visible whatever the tags say.
            boolean isCountingFalse = (presenter.countdownTimer == null || !presenter.countdownTimer.running);

            // 任一错误标记匹配当前文本或正在倒计时，则显示错误
            errorView.setVisibility((hasCaptchaError || hasEmailError || hasSmsError || !isCountingFalse) ? View.VISIBLE : View.GONE);

            updateGetCodeState(VerifyAccountActivity.this);

            // Confirm is enabled when the trimmed account is non-empty and the trimmed code has at
            // least 4 characters. For example, a code of "123" leaves it disabled.
            findViewById(ResId.confirmButton).setEnabled(!(accountInput.getText().trim().length() <= 0 || smsInput.getText().trim().length() < 4));
        }
    }

    /**
     * getTag returns null when nothing is tagged under the key, so this is false until an error
     * has stored text for that field. The text argument must not be null.
     */
    public static boolean hasErrorTag(VerifyAccountActivity activity, int key, String text) {
        return text.equals(activity.errorView.getTag(key));
    }

    /**
     * With no stored account info the check passes. For type 3 the stored phone must equal country
     * code + "-" + typed number; for example, "44" and "7700" give "44-7700". Other types compare
     * the stored email with the untrimmed typed text. Any mismatch shows the account error.
     */
    public static boolean checkAccountMatches(VerifyAccountActivity activity) {
        AccountRes res = AccountManager.Holder.INSTANCE.getAccountInfo(activity);
        boolean result = true;
        if (res != null) {
            int type = activity.accountInput.getType();
            if (type == 3) {
                if (!TextUtils.equals(res.phone, activity.presenter.getCountryCode() + "-" + activity.accountInput.getText())) {
                    activity.showAccountError();
                    result = false;
                }
            } else if (!TextUtils.equals(res.email, activity.accountInput.getText())) {
                activity.showAccountError();
                result = false;
            }
        }
        return result;
    }

    public static void updateGetCodeState(VerifyAccountActivity activity) {
        // While the SMS countdown runs, get-code is always disabled.
        if (activity.smsInput.counting) {
            activity.smsInput.setGetCodeEnable(false);
        } else {
            int type = activity.accountInput.getType();
            boolean isAccountOK = false;
            if (type == 3) {
                isAccountOK = PhoneValidator.isValid(activity.accountInput.getText());
            } else {
                isAccountOK = activity.accountInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$");
            }
            // Get-code needs a valid account and a captcha of at least 4 characters.
            boolean isCaptchaOK = activity.captchaInput.getText().length() >= 4;
            activity.smsInput.setGetCodeEnable(isAccountOK && isCaptchaOK);
        }
    }

}
