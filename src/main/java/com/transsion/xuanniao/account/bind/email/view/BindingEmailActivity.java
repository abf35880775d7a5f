/*
 * Lets the user bind an email address to an account by entering the address, an image captcha and
 * a code sent to that address. A BindEmailPresenter does the captcha loading, code sending and
 * binding, and calls back into this activity through its delegate field, which is set here and
 * cleared in onDestroy. The error view's tags record which input value caused an error, so each
 * text change can decide whether that error still applies. Two values in the "AccountPrefs"
 * preferences, a captcha limit and the last code-send time, are read in onCreate so countdowns
 * carry on when the screen is reopened. On success the email is written into the stored account
 * and returned to the caller as the "email" result extra.
 */
package com.transsion.xuanniao.account.bind.email.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;

import account.AccountManager;
import app.base.BaseActivity;
import ui.ClickHandler;
import timer.SecondsCountDownTimer;
import app.dialog.AppDialog;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;
import res.StyleRes;
import analytics.AccountTracker;
import util.TimeFormatter;

import bind.BindEmailPresenter;
import bind.BindEmailView;

import listener.CaptchaRefreshListener;
import listener.EmailAssociationListener;
import listener.BindingEmailSmsListener;

/**
 * 绑定邮箱
 */
public class BindingEmailActivity extends BaseActivity implements BindEmailView {
    /**
     * Presenter that runs the requests; it reaches back to this activity only through its delegate
     * field.
     */
    public BindEmailPresenter presenter;
    public EmailInput emailInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;
    public ErrorView errorView;
    /**
     * Set in onStop when the email suggestion popup was open, so onResume can reopen it once.
     */
    public boolean focusPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_binding_email);
        presenter = new BindEmailPresenter();
        presenter.delegate = this;

        // The account id comes from the intent, or else from the stored account's username; it
        // stays null when neither exists.
        String accountId = getIntent().getStringExtra("accountId");
        if (TextUtils.isEmpty(accountId)) {
            AccountRes locaAccount = AccountManager.Holder.INSTANCE.getAccount(this);
            if (locaAccount != null) {
                accountId = locaAccount.username;
            }
        }
        presenter.accountId = accountId;

        // 初始化Toolbar
        getActionBar().setTitle(getString(StringRes.bind_email));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        RelativeLayout bindView = findViewById(IdRes.bind_email_layout);
        TextView sendEmailHintView = findViewById(IdRes.hint_text);
        // The hint shows the account name and the account id the email will be bound to.
        sendEmailHintView.setText(getStringSafe(StringRes.bind_email_hint, getString(StringRes.account_name), presenter.accountId));

        emailInput = findViewById(IdRes.email_input);
        captchaInput = findViewById(IdRes.captcha_input);
        smsCodeInput = findViewById(IdRes.sms_code_input);
        errorView = findViewById(IdRes.error_view);

        View bindBtn = findViewById(IdRes.action_button);
        // The bind button and the "no code" text share this listener type; only the bind button
        // starts binding, but a click on either closes the email suggestion popup.
        bindBtn.setOnClickListener(new ButtonClickListener());

        // 添加文本变化监听
        TextChangeListener textWatcher = new TextChangeListener();
        // One watcher on all three fields, so any edit re-evaluates the error view, the get-code
        // button and the submit button together.
        emailInput.editText.addTextChangedListener(textWatcher);
        captchaInput.editText.addTextChangedListener(textWatcher);
        smsCodeInput.editText.addTextChangedListener(textWatcher);

        emailInput.setAssociationListener(new EmailAssociationListener(this));
        captchaInput.setCaptchaListener(new CaptchaRefreshListener(this));

        smsCodeInput.setSmsCodeListener(new BindingEmailSmsListener(this));
        TextView noSendCodeView = findViewById(IdRes.no_code_text);
        noSendCodeView.setOnClickListener(new ButtonClickListener());

        // Display cached captcha limit time
        long captchaLimitUntil = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getLong("key_captcha_limit_bind", 0);
        // A stored non-zero captcha limit restarts the presenter's countdown; the default 0 means
        // no limit is stored.
        if (captchaLimitUntil > 0) {
            presenter.startCountdown(captchaLimitUntil);
        }
        // Send time saved by onCodeSent (0 if a code was never sent), so the resend countdown
        // resumes instead of restarting.
        long lastSentTime = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getLong("key_binding_email_count", 0);
        smsCodeInput.resumeCountDown(lastSentTime);

        OverBoundNestedScrollView scrollView = findViewById(IdRes.scroll_view);
        scrollView.enableOverBound();
        // Loads the first captcha image as soon as the screen is built.
        presenter.refreshCaptcha();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and clearing the delegate drops the presenter's links to this
        // activity once it is destroyed.
        if (presenter != null) {
            SecondsCountDownTimer countdownTimer = presenter.countdownTimer;
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            presenter.delegate = null;
        }

        this.smsCodeInput.resetCountDown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home only finishes; no result is set here, so the caller gets RESULT_OK only if
        // onSuccess already ran.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports a bind result of 0, with a flag that is 1 when the stored account already has an
        // email.
        AccountRes account = AccountManager.Holder.INSTANCE.getAccount(this);
        if (account != null) {
            AccountTracker.get(this).reportBindResult("email", 0, !TextUtils.isEmpty(account.email) ? 1 : 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All three field values are saved; on restore, each is written back only if its key is
        // present.
        outState.putString("email", emailInput.getText());
        outState.putString("smsCode", smsCodeInput.getText());
        outState.putString("captchaCode", captchaInput.getText());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("email")) {
            emailInput.setText(savedInstanceState.getString("email"));
        }
        if (savedInstanceState.containsKey("smsCode")) {
            smsCodeInput.setText(savedInstanceState.getString("smsCode"));
        }
        if (savedInstanceState.containsKey("captchaCode")) {
            captchaInput.setText(savedInstanceState.getString("captchaCode"));
        }
    }

    public class ButtonClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View v) {
            // Only the bind button triggers binding; other views with this listener just close the
            // suggestion popup.
            if (v.getId() == IdRes.action_button) {
                presenter.bindEmail();
            }
            emailInput.dismissAssociation();
        }
    }

    @Override
    public boolean isTouchOutsideEditText(View sourceView, MotionEvent ev) {
        // Returns false when the touch falls inside any of the three edit fields, and true for
        // anywhere else.
        if (isTouchInsideView(emailInput.getEdit(), ev) || isTouchInsideView(captchaInput.getEdit(), ev)
                || isTouchInsideView(smsCodeInput.getEdit(), ev)) {
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom spacer is resized to the navigation bar height on every resume.
        View spaceView = findViewById(IdRes.bottom_space);
        ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
        layoutParams.height = getNavigationBarHeight();
        spaceView.setLayoutParams(layoutParams);

        // The popup is reopened only if the email field is non-empty, still has focus, and onStop
        // closed it; clearing the flag makes this happen once.
        if (emailInput != null && !TextUtils.isEmpty(emailInput.getText()) && emailInput.getEdit().hasFocus()) {
            if (focusPending) {
                focusPending = false;
                emailInput.showAssociation();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (emailInput != null && emailInput.isAssociationShowing()) {
            focusPending = true;
            emailInput.dismissAssociation();
        }
    }

    public class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An error stays shown while a field still holds the value that was tagged when its
            // error appeared. For example, after showVerificationCodeError with code "1234", the
            // error stays while the code field reads "1234" and clears once it changes to "12345".
            boolean containsErrorMessage = hasErrorTag(BindingEmailActivity.this, IdRes.captcha_tag_key, captchaInput.getText())
                    || hasErrorTag(BindingEmailActivity.this, IdRes.email_tag_key, emailInput.getText())
                    || hasErrorTag(BindingEmailActivity.this, IdRes.sms_code_input, smsCodeInput.getText());
            if (!containsErrorMessage) {
                // With no tagged error still matching, the view stays visible only while the
                // presenter's countdown is running.
                containsErrorMessage = presenter.countdownTimer == null || !presenter.countdownTimer.running ? false : true;
            }
            errorView.setVisibility(containsErrorMessage ? View.VISIBLE : View.GONE);

            BindingEmailActivity.updateSmsButtonState(BindingEmailActivity.this);

            boolean enableButton = emailInput.getText()
                    .matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")
                    && smsCodeInput.getText().trim().length() >= 4;
            View submitButton = findViewById(IdRes.action_button);
            submitButton.setEnabled(enableButton);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getEmail() {
        return emailInput.getText();
    }

    @Override
    public String getVerificationCode() {
        return smsCodeInput.getText();
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText();
    }

    @Override
    public void showCaptcha(Bitmap captchaBitmap) {
        captchaInput.setImageBitmap(captchaBitmap);
    }

    @Override
    public void hideCaptchaLoading() {
        captchaInput.setImageResource(DrawableRes.captcha_placeholder);
    }

    @Override
    public void showCaptchaError() {
        errorView.setErrorText(getString(StringRes.captcha_error));
        errorView.setVisibility(View.VISIBLE);
        // Tags the captcha text that failed, so afterTextChanged keeps the error only until that
        // text is edited.
        errorView.setTag(IdRes.captcha_tag_key, captchaInput.getText());
    }

    @Override
    public void updateCountdown(boolean isLimited, long remaining) {
        if (isLimited) {
            // While the countdown is limited, the error view shows the remaining time in the retry
            // message; otherwise it is hidden.
            errorView.setErrorText(getStringSafe(StringRes.retry_after_format, TimeFormatter.format(remaining)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCodeSent() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // The send time in milliseconds is what onCreate passes to resumeCountDown after the
        // screen is recreated.
        long nowTs = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("key_binding_email_count", nowTs);
        editor.apply();

        showToast(getString(StringRes.code_sent));
        // Resetting before starting gives a full new countdown; the get-code button stays disabled
        // until the countdown ends and a text change re-enables it.
        smsCodeInput.resetCountDown();
        smsCodeInput.startCountDown();
        smsCodeInput.setGetCodeEnable(false);
    }

    @Override
    public void showCaptchaRequired() {
        new AppDialog.Builder(this, StyleRes.dialog_theme)
                .setTitle(getString(StringRes.dialog_title_notice))
                .setMessage(getString(StringRes.captcha_required))
                .setPositiveButton(getString(StringRes.got_it), null)
                .show();
    }

    @Override
    public void onSessionExpired() {
        new AppDialog.Builder(this, StyleRes.dialog_theme)
                .setTitle(getString(StringRes.session_expired_title))
                .setMessage(getStringSafe(StringRes.session_expired_message, getString(StringRes.account_name)))
                .setPositiveButton(getString(StringRes.ok), null)
                .show();
    }

    @Override
    public void showEmailExists() {
        new AppDialog.Builder(this, StyleRes.dialog_theme)
                .setTitle(getString(StringRes.dialog_title_notice))
                .setMessage(getString(StringRes.email_already_bound))
                .setPositiveButton(getString(StringRes.got_it), null)
                .show();
    }

    @Override
    public void showVerificationCodeError() {
        errorView.setErrorText(getString(StringRes.sms_code_error));
        errorView.setVisibility(View.VISIBLE);
        // The sms field's view id is used as the tag key here, which is the same key
        // afterTextChanged checks.
        errorView.setTag(IdRes.sms_code_input, smsCodeInput.getText());
    }

    @Override
    public void onSuccess() {
        // Reports a successful bind, with both values set to 1.
        AccountTracker.get(this).reportBindResult("email", 1, 1);
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        AccountRes account = accountManager.getAccount(this);
        if (account != null) {
            // The local account copy is updated before finishing, so screens reading the stored
            // account see the new email.
            account.email = emailInput.getText();
            accountManager.saveAccount(this, account);
        }

        Intent intent = new Intent();
        // The caller reads this "email" extra when it gets RESULT_OK.
        intent.putExtra("email", emailInput.getText());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Whether the error view's tag under the given key equals the value.
     */
    public static boolean hasErrorTag(BindingEmailActivity self, int key, String value) {
        // True only when the tag stored under the key equals the current text; an unset tag gives
        // false. The value must not be null.
        return value.equals(self.errorView.getTag(key));
    }

    /**
     * 更新短信按钮状态
     */
    public static void updateSmsButtonState(BindingEmailActivity self) {
        // Get-code is enabled only when no code countdown is running, the email matches the same
        // pattern as submit, and the untrimmed captcha has at least 4 characters.
        boolean condition = !self.smsCodeInput.counting
                && self.emailInput.getText()
                .matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")
                && self.captchaInput.getText().length() >= 4;
        self.smsCodeInput.setGetCodeEnable(condition);
    }
}
