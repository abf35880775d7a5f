/*
 * Collects an email, an image captcha and an email verification code, and on success returns the
 * email, the code and the presenter's ticket to the caller. onCreate wires the presenter as
 * delegate, restores the captcha-limit and code-send countdowns from "AccountPrefs", and fetches
 * the captcha last. One shared text watcher re-evaluates the error visibility, the get-code button
 * and the confirm button after every edit. Errors are tagged on the error view with the trimmed
 * text that caused them, so they clear when that text changes. The skip button ends the screen
 * with result code 1001 instead of returning data.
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;

import app.base.BaseActivity;
import app.dialog.AppDialog;
import app.verify.listener.VerifyEmailCaptchaListener;
import app.verify.listener.VerifyEmailSmsListener;
import account.AccountManager;
import res.ResDrawable;
import res.ResId;
import res.ResLayout;
import app.common.res.StringRes;
import app.common.res.ThemeColors;
import analytics.AccountTracker;
import ui.ClickHandler;
import util.TimeFormatter;
import app.verify.ResetPasswordPresenter;
import app.verify.ResetPasswordView;

public class VerifyEmailActivity extends BaseActivity implements ResetPasswordView {
    public ResetPasswordPresenter presenter;

    public CaptchaCodeInput captchaInput;

    public SmsCodeInput smsInput;

    public ErrorView errorView;

    public EmailInput emailInput;

    // set when the email suggestions were dismissed in onStop, so they can be shown again on resume
    public boolean associationWasShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayout.activityVerifyEmail);
        AccountTracker.getInstance(this).trackPageEnter();
        presenter = new ResetPasswordPresenter();
        presenter.delegate = this;

        getActionBar().setTitle(getString(StringRes.verifyEmailTitle));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ActionClickListener actionListener = new ActionClickListener();

        emailInput = findViewById(ResId.emailInput);
        captchaInput = findViewById(ResId.captchaInput);
        smsInput = findViewById(ResId.smsInput);
        errorView = findViewById(ResId.errorView);

        captchaInput.setCaptchaListener(new VerifyEmailCaptchaListener(this));
        smsInput.setSmsCodeListener(new VerifyEmailSmsListener(this));

        EmailTextWatcher textWatcher = new EmailTextWatcher();
        captchaInput.editText.addTextChangedListener(textWatcher);
        emailInput.editText.addTextChangedListener(textWatcher);
        smsInput.editText.addTextChangedListener(textWatcher);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // Uses a different key from the account-verification screen, so the two captcha limits are
        // tracked separately.
        long expireTime = prefs.getLong("key_captcha_limit_reset_pwd", 0L);
        if (expireTime > 0) {
            presenter.startCountdown(expireTime);
        }

        SharedPreferences pref = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // Written by onCodeSent; the default 0 is passed when no code was ever sent.
        long smsSendTime = pref.getLong("key_verify_email", 0L);
        smsInput.resumeCountDown(smsSendTime);

        findViewById(ResId.confirmButton).setOnClickListener(actionListener);
        findViewById(ResId.skipButton).setOnClickListener(actionListener);
        // A root-layout click matches neither branch of the listener, so it only dismisses the
        // email suggestions.
        findViewById(ResId.rootLayout).setOnClickListener(actionListener);

        OverBoundNestedScrollView container = findViewById(ResId.scrollView);
        container.enableOverBound();
        // The captcha is fetched only after every view and listener is in place.
        presenter.fetchCaptcha();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.delegate = null;
            if (presenter.countdownTimer != null) {
                presenter.countdownTimer.cancel();
            }
        }
        // Ends the code-send countdown when the screen is destroyed.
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
        emailInput.setText(savedInstanceState.getString("email"));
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

        // Suggestions come back only when the field has text, still has focus, and onStop hid
        // them.
        if (emailInput != null && !TextUtils.isEmpty(emailInput.getText())
                && emailInput.getEdit().hasFocus() && associationWasShowing) {
            associationWasShowing = false;
            emailInput.showAssociation();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Values are saved through the trimming getters, so restored text carries no surrounding
        // spaces.
        savedInstanceState.putString("email", getEmail());
        savedInstanceState.putString("imageCaptcha", getCaptchaCode());
        savedInstanceState.putString("verification", getVerificationCode());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (emailInput != null && emailInput.isAssociationShowing()) {
            associationWasShowing = true;
            emailInput.dismissAssociation();
        }
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        // The skip hint and skip button are toggled together; INVISIBLE keeps their layout space.
        findViewById(ResId.skipHint).setVisibility(enabled
                ? View.VISIBLE
                : View.INVISIBLE);
        findViewById(ResId.skipButton).setVisibility(enabled
                ? View.VISIBLE
                : View.INVISIBLE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getEmail() {
        // All three getters trim, so tags, checks and result extras all use the trimmed text.
        return emailInput.getText().trim();
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText().trim();
    }

    @Override
    public String getVerificationCode() {
        return smsInput.getText().trim();
    }

    @Override
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        return !isTouchInsideView(emailInput.getEdit(), event) &&
                !isTouchInsideView(captchaInput.getEdit(), event) &&
                !isTouchInsideView(smsInput.getEdit(), event);
    }

    @Override
    public void showCaptcha(Bitmap captcha) {
        captchaInput.setImageBitmap(captcha);
    }

    @Override
    public void updateCountdown(boolean isTickActive, long remain) {
        if (isTickActive) {
            errorView.setErrorText(getStringSafe(StringRes.retryAfter, TimeFormatter.format(remain)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            // Unlike the account screen, this also clears the text when the limit ends.
            errorView.setErrorText("");
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCodeSent() {
        showToast(getString(StringRes.codeSent));

        // 重置倒计时并启动
        smsInput.resetCountDown();
        smsInput.startCountDown();
        smsInput.setGetCodeEnable(false);
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        long sendTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        // onCreate reads this time back to resume the code countdown.
        editor.putLong("key_verify_email", sendTime);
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
    public void onCaptchaLimited() {
        captchaInput.setImageResource(ResDrawable.captchaPlaceholder);
    }

    @Override
    public void onTicketExpired() {
        errorView.setErrorText(getString(StringRes.ticketExpired));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(ResId.smsInput, getVerificationCode());
    }

    @Override
    public void onAccountNotFound() {
        errorView.setErrorText(getString(StringRes.captchaIncorrect));
        errorView.setVisibility(View.VISIBLE);
        // Tagged under the captchaInput id, the same key the watcher checks here.
        errorView.setTag(ResId.captchaInput, getCaptchaCode());
    }

    @Override
    public void onVerifySuccess() {
        Intent intent = new Intent();
        intent.putExtra("email", getEmail());
        intent.putExtra("verification_code", getVerificationCode());
        // The ticket is taken from the presenter's emsTicket field and returned along with the
        // trimmed email and code.
        intent.putExtra("ticket", presenter.emsTicket);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static void showEmailError(VerifyEmailActivity activity) {
        activity.errorView.setErrorText(activity.getString(StringRes.emailMismatch));
        activity.errorView.setVisibility(View.VISIBLE);
        // Uses the same accountInput key as onAlreadyVerified, so both email errors clear when the
        // email text changes.
        activity.errorView.setTag(ResId.accountInput, activity.getEmail());
    }

    @Override
    public void onAlreadyVerified() {
        errorView.setErrorText(getString(StringRes.accountMismatch));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(ResId.accountInput, getEmail());
    }

    public class ActionClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == ResId.confirmButton) {
                AccountTracker.getInstance(VerifyEmailActivity.this).trackSendClick();
                // For a logged-in user, the trimmed email must equal the stored account email. A
                // mismatch shows the error and returns before verifyCode, and also before the
                // suggestions are dismissed.
                boolean isLogged = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false);
                if (isLogged) {
                    AccountRes res = AccountManager.Holder.INSTANCE.getAccountInfo(VerifyEmailActivity.this);
                    if (!TextUtils.equals(getEmail(), res.email)) {
                        showEmailError(VerifyEmailActivity.this);
                        return;
                    }
                }
                presenter.verifyCode();
            } else if (v.getId() == ResId.skipButton) {
                // Result code 1001 lets the caller tell a skip from a verified RESULT_OK return.
                setResult(1001);
                finish();
            }
            emailInput.dismissAssociation();
        }
    }

    public class EmailTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // 检查错误消息是否针对当前输入内容
            boolean hasCaptchaError = hasErrorTag(VerifyEmailActivity.this, ResId.captchaInput, getCaptchaCode());
            boolean hasEmailError = hasErrorTag(VerifyEmailActivity.this, ResId.accountInput, getEmail());
            boolean hasSmsError = hasErrorTag(VerifyEmailActivity.this, ResId.smsInput, getVerificationCode());
            // True when there is no presenter timer or it is not running. A running captcha-limit
            // countdown keeps the error view visible.
            boolean isCountingFalse = (presenter.countdownTimer == null || !presenter.countdownTimer.running);

            // 任一错误标记匹配当前文本或正在倒计时，则显示错误
            errorView.setVisibility((hasCaptchaError || hasEmailError || hasSmsError || !isCountingFalse) ? View.VISIBLE : View.GONE);

            updateGetCodeState(VerifyEmailActivity.this);

            findViewById(ResId.confirmButton).setEnabled(!(
                        !getEmail().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")
                        || getCaptchaCode().length() < 4
                        || getVerificationCode().length() < 4
                    )
            );
        }
    }

    /**
     * False until an error has tagged text under the key; the text passed in is already trimmed by
     * the getters.
     */
    public static boolean hasErrorTag(VerifyEmailActivity activity, int key, String text) {
        return text.equals(activity.errorView.getTag(key));
    }

    public static void updateGetCodeState(VerifyEmailActivity activity) {
        // Get-code is enabled only when no countdown is running, the email matches the pattern and
        // the captcha has at least 4 characters.
        activity.smsInput.setGetCodeEnable(!activity.smsInput.counting
                && activity.getEmail().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")
                && activity.getCaptchaCode().length() >= 4
        );
    }

}
