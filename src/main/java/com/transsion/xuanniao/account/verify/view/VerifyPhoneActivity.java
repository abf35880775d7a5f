/*
 * Screen that verifies a phone number from three inputs: the number, an image captcha and an SMS
 * code. A VerifyPhonePresenter, with this activity set as its view, does the requests and calls
 * back the PhoneVerifyView methods, which show toasts, dialogs or errors, run countdowns, or
 * finish with a result. On success the result holds the dial-code-prefixed number, the SMS code
 * and the presenter's ticket; the skip button returns result code 1001 instead. Each error is
 * tagged with the input value that caused it, and one shared TextWatcher hides the error once that
 * input changes. Code send times are kept in the "AccountPrefs" preferences so a countdown resumes
 * after recreation, and EventBus delivery between onStart and onStop lets an incoming SMS code be
 * filled in.
 */
package com.transsion.xuanniao.account.verify.view;

import util.AccountIdValidator;
import util.PhoneValidator;

import android.app.ActionBar;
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

import app.base.BaseActivity;
import app.account.api.CountryDataStore;
import res.DrawableRes;
import app.common.res.IdRes;
import app.common.res.LayoutRes;
import app.common.res.StringRes;
import app.common.res.ThemeColors;
import app.dialog.AppDialog;
import app.verify.PhoneVerifyView;
import app.verify.ResetCountryCallback;
import verify.VerifyPhonePresenter;
import app.verify.listener.VerifyPhoneCaptchaListener;
import app.verify.listener.VerifyPhoneCountryListener;
import app.verify.listener.VerifyPhoneSmsListener;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.SmsCodeEvent;

import org.greenrobot.eventbus.Subscribe;

import analytics.AccountTracker;

import account.AccountManager;

import ui.ClickHandler;

public class VerifyPhoneActivity extends BaseActivity implements PhoneVerifyView {

    /**
     * A result that carries this request code and RESULT_OK is read in onActivityResult as a
     * chosen country.
     */
    public int countryRequestCode = 1001;
    /**
     * Created in onCreate; onDestroy cancels its timer and clears its view reference.
     */
    public VerifyPhonePresenter presenter;
    public ErrorView errorView;
    public PhoneInput phoneInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsInput;

    /**
     * Tags the error with the current phone text under phone_tag, so InputWatcher hides it as soon
     * as the number differs from that text.
     */
    public static void showPhoneError(VerifyPhoneActivity activity) {
        activity.errorView.setErrorText(activity.getString(StringRes.phone_not_match));
        activity.errorView.setVisibility(View.VISIBLE);
        activity.errorView.setTag(IdRes.phone_tag, activity.getAccountInput());
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onCodeSent() {
        showToast(getString(StringRes.code_sent));
        // Disables the get-code button, then resets and restarts the SMS countdown before the send
        // time is stored.
        smsInput.setGetCodeEnable(false);
        smsInput.resetCountDown();
        smsInput.startCountDown();
        // The send time stored here is read back in onCreate, so the countdown survives the
        // activity being recreated.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("key_verify_phone", currentTime);
        editor.apply();
    }

    @Override
    public void onCodeRateLimited() {
        new AppDialog.Builder(this, ThemeColors.dialog_theme)
                .setTitle(getString(StringRes.dialog_title))
                .setMessage(getString(StringRes.code_limit_message))
                .setPositiveButton(getString(StringRes.dialog_ok), null)
                .show();
    }

    @Override
    public void updateCountdown(boolean isEnd, long millis) {
        // When isEnd is true, the retry message with the formatted remaining millis is shown;
        // otherwise the error text is emptied and hidden.
        if (isEnd) {
            errorView.setErrorText(getStringSafe(StringRes.retry_later_format, AccountIdValidator.formatTime(millis)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setErrorText("");
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCaptchaError() {
        new AppDialog.Builder(this, ThemeColors.dialog_theme)
                .setTitle(getString(StringRes.dialog_title))
                .setMessage(getString(StringRes.captcha_error_message))
                .setPositiveButton(getString(StringRes.dialog_ok), null)
                .show();
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText().trim();
    }

    @Override
    public void onCaptchaLimited() {
        captchaInput.setImageResource(DrawableRes.captcha_error);
    }

    @Override
    public void onTicketExpired() {
        errorView.setErrorText(getString(StringRes.ticket_expired));
        errorView.setVisibility(View.VISIBLE);
        // Tagged with the SMS code, so this error clears once the code is edited.
        errorView.setTag(IdRes.sms_code_input, getVerificationCode());
    }

    @Override
    public void showCaptcha(Bitmap bitmap) {
        captchaInput.setImageBitmap(bitmap);
    }

    @Override
    public void onAccountNotFound() {
        errorView.setErrorText(getString(StringRes.account_not_found));
        errorView.setVisibility(View.VISIBLE);
        // Tagged with the captcha text, so changing the captcha hides this error.
        errorView.setTag(IdRes.captcha_tag, getCaptchaCode());
    }

    @Override
    public String getAccountInput() {
        return phoneInput.getText().trim();
    }

    @Override
    public void onVerifySuccess() {
        Intent intent = new Intent();
        // Uses the same "dial code-hyphen-number" form that the confirm check compares against the
        // account's phone; for example, dial code 91 and input 9876543210 give "91-9876543210".
        intent.putExtra("phone", presenter.getDialCode() + "-" + getAccountInput());
        intent.putExtra("verification_code", smsInput.getText());
        intent.putExtra("ticket", presenter.ticket);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCountryChanged() {
        phoneInput.setCc(presenter.getCc());
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        // INVISIBLE rather than GONE, so the layout keeps the space of the skip controls when they
        // are hidden.
        findViewById(IdRes.skip_divider).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        findViewById(IdRes.skip_button).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public String getVerificationCode() {
        return smsInput.getText();
    }

    @Override
    public void onAlreadyVerified() {
        errorView.setErrorText(getString(StringRes.phone_already_verified));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(IdRes.phone_tag, getAccountInput());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the country request changes the presenter; cc is pushed to
        // the phone input before nameEn is set.
        if (requestCode == countryRequestCode && resultCode == RESULT_OK) {
            presenter.cc = data.getStringExtra("key_cc");
            phoneInput.setCc(presenter.getCc());
            presenter.nameEn = data.getStringExtra("key_name_en");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_verify_phone);
        AccountTracker.getInstance(this).reportPageShow();

        presenter = new VerifyPhonePresenter();
        // The presenter reports back through view, so view is set before any presenter work below
        // begins.
        presenter.view = this;

        errorView = findViewById(IdRes.error_view);
        // Loads country data in the background; the callback gets the presenter and the same
        // country key.
        new CountryDataStore().loadCountryDataAsync(presenter.getCountryKey(),
                new ResetCountryCallback(presenter, presenter.getCountryKey(), CountryData.class));
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(StringRes.verify_phone_title));
        actionBar.setDisplayHomeAsUpEnabled(true);

        ButtonClickListener listener = new ButtonClickListener();
        findViewById(IdRes.skip_button).setOnClickListener(listener);
        findViewById(IdRes.confirm_button).setOnClickListener(listener);

        OverBoundNestedScrollView scrollView = findViewById(IdRes.scroll_view);
        scrollView.enableOverBound();

        phoneInput = findViewById(IdRes.phone_input);
        captchaInput = findViewById(IdRes.captcha_input);
        smsInput = findViewById(IdRes.sms_code_input);

        phoneInput.setInputListener(new VerifyPhoneCountryListener(this));
        captchaInput.setCaptchaListener(new VerifyPhoneCaptchaListener(this));
        smsInput.setSmsCodeListener(new VerifyPhoneSmsListener(this));

        // One watcher is attached to all three inputs, so an edit to any of them re-evaluates the
        // error and both buttons.
        InputWatcher inputWatcher = new InputWatcher();
        captchaInput.editText.addTextChangedListener(inputWatcher);
        phoneInput.setCc(presenter.getCc());

        phoneInput.editText.addTextChangedListener(inputWatcher);
        smsInput.editText.addTextChangedListener(inputWatcher);

        SharedPreferences smsPreferences = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // A positive stored value is passed to restoreLimit; 0, the default when the key is
        // absent, skips it.
        long secondLeft = smsPreferences.getLong("key_captcha_limit_reset_pwd", 0);
        if (secondLeft > 0) {
            presenter.restoreLimit(secondLeft);
        }

        // Continue a countdown started before the activity was recreated.
        smsPreferences = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        long lastSentTimeMillis = smsPreferences.getLong("key_verify_phone", 0L);
        // Receives the time stored by onCodeSent, or 0 when no send time has been stored.
        smsInput.resumeCountDown(lastSentTimeMillis);

        // Called last, after every view and listener above is in place.
        presenter.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter's timer and detaches this activity before the SMS countdown is
        // reset.
        if (presenter != null) {
            if (presenter.countDownTimer != null) {
                presenter.countDownTimer.cancel();
            }
            presenter.view = null;
        }
        smsInput.resetCountDown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The super result is returned even after finish() for the home button.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys match those written in onSaveInstanceState; the inputs already exist because
        // onCreate runs first.
        phoneInput.setText(savedInstanceState.getString("phone"));
        captchaInput.setText(savedInstanceState.getString("imageCaptcha"));
        smsInput.setText(savedInstanceState.getString("verification"));
    }

    @Override
    public void onResume() {
        super.onResume();

        View vBottomMargin = findViewById(IdRes.bottom_margin);
        ViewGroup.LayoutParams layoutParams = vBottomMargin.getLayoutParams();
        // Sizes the bottom spacer to the navigation bar height on every resume.
        layoutParams.height = getNavigationBarHeight();
        vBottomMargin.setLayoutParams(layoutParams);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phone", getAccountInput());
        outState.putString("imageCaptcha", getCaptchaCode());
        outState.putString("verification", smsInput.getText());
    }

    @Subscribe
    public void onSmsCodeReceived(SmsCodeEvent event) {
        Log.d("com.palm.id.log", "onSmsCodeReceived VerifyPhoneActivity");
        // Only fill in the code while a countdown for a sent code is running.
        if (smsInput != null && smsInput.counting) {
            // Fills in the received code and records the auto-fill for analytics.
            smsInput.setText(event.code);
            AccountTracker.getInstance(this).reportSmsAutoFill("VerifyPhoneActivity");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onStop unregisters, so SMS events arrive only between
        // these two calls.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }


    /**
     * Handles the skip and confirm buttons through ClickHandler's onSafeClick.
     */
    public class ButtonClickListener extends ClickHandler {

        @Override
        public void onSafeClick(View v) {
            if (v.getId() == IdRes.skip_button) {
                // Result 1001 differs from RESULT_OK, which lets the caller tell a skip from a
                // verified number.
                VerifyPhoneActivity.this.setResult(1001);
                VerifyPhoneActivity.this.finish();
            } else if (v.getId() == IdRes.confirm_button) {
                AccountTracker.getInstance(VerifyPhoneActivity.this).reportConfirmClick();

                // A logged-in user may only confirm the phone number of the current account.
                if (VerifyPhoneActivity.this.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false)) {
                    AccountRes accountRes = AccountManager.AccountManagerHolder.instance.getAccountRes(VerifyPhoneActivity.this);
                    // If the prefixed number does not equal the stored account phone, the phone
                    // error is shown and no code is requested.
                    if (!TextUtils.equals(presenter.getDialCode() + "-" + getAccountInput(), accountRes.phone)) {
                        VerifyPhoneActivity.showPhoneError(VerifyPhoneActivity.this);
                        return;
                    }
                }

                // Reached when no one is logged in, or when the logged-in account's phone matches.
                presenter.sendCode();
            }
        }
    }

    /**
     * Only afterTextChanged does work; the other two callbacks are empty.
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
            // The error stays visible while a tagged input is unchanged or the limit countdown runs.
            boolean errorVisible = isErrorTagged(VerifyPhoneActivity.this, IdRes.captcha_tag, getCaptchaCode())
                    || isErrorTagged(VerifyPhoneActivity.this, IdRes.phone_tag, getAccountInput())
                    || isErrorTagged(VerifyPhoneActivity.this, IdRes.sms_code_input, smsInput.getText())
                    || (presenter.countDownTimer != null && presenter.countDownTimer.running);

            errorView.setVisibility(errorVisible ? View.VISIBLE : View.GONE);
            updateSmsButton(VerifyPhoneActivity.this);
            // Confirm needs a number of 6 to 15 digits only, plus captcha and SMS codes of at
            // least 4 characters each; "12345" fails on length, while "123456" passes.
            findViewById(IdRes.confirm_button).setEnabled(getAccountInput().matches("^[0-9]{6,15}$")
                    && getCaptchaCode().length() >= 4
                    && smsInput.getText().length() >= 4);
        }
    }

    public static boolean isErrorTagged(VerifyPhoneActivity activity, int resourceId, String expectedTag) {
        // Returns false when no tag was set under that id, since a null tag never equals the text.
        return expectedTag.equals(activity.errorView.getTag(resourceId));
    }

    public static void updateSmsButton(VerifyPhoneActivity activity) {
        SmsCodeInput smsInput = activity.smsInput;
        // Enabled only when no countdown is running, PhoneValidator accepts the number, and the
        // captcha has at least 4 characters.
        smsInput.setGetCodeEnable(!smsInput.counting
                && PhoneValidator.isValid(activity.getAccountInput())
                && activity.getCaptchaCode().length() >= 4);
    }

    @Override
    public boolean isTouchOutsideEditText(View currentFocusView, MotionEvent ev) {
        // True only when the touch lands outside all three edit fields.
        return !isTouchInsideView(this.phoneInput.getEdit(), ev)
                && !isTouchInsideView(this.captchaInput.getEdit(), ev)
                && !isTouchInsideView(this.smsInput.getEdit(), ev);
    }
}
