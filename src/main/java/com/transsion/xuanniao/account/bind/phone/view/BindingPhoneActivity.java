/*
 * Runs the screen that binds a phone number to an account. It collects a phone number, an image
 * captcha and an SMS code, and hands submission to a BindingPhonePresenter that it wires to itself
 * as the view. The presenter calls back through the BindingPhoneView methods to show captcha
 * images, errors, dialogs and countdowns, and to report success. On success the phone is saved to
 * the stored account and returned as the "phone" result extra. One text watcher, shared by all
 * three inputs, recomputes error visibility and the enabled state of the get-code and submit
 * buttons after every edit. Start times kept in the "AccountPrefs" preferences let the SMS and
 * captcha limits resume across launches.
 */
package com.transsion.xuanniao.account.bind.phone.view;

import util.TimeFormatter;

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

import account.AccountManager;
import analytics.AccountTracker;
import app.base.BaseActivity;
import ui.ClickHandler;
import app.dialog.AppDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import listener.BindingPhoneCaptchaListener;
import listener.PhoneInputListener;
import listener.BindingPhoneSmsListener;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;
import res.StyleRes;
import app.account.api.CountryDataStore;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.SmsCodeEvent;

import bindphone.BindingPhonePresenter;
import bindphone.BindingPhoneView;
import bindphone.CountryDataCallback;

public class BindingPhoneActivity extends BaseActivity implements BindingPhoneView {

    /**
     * Created in onCreate. In onDestroy its view reference is cleared and its countdown timer is
     * cancelled.
     */
    public BindingPhonePresenter presenter;
    public PhoneInput phoneInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;
    public ErrorView errorView;
    /**
     * Matched in onActivityResult; a result with this code and RESULT_OK carries the chosen
     * country in "key_cc" and "key_name_en".
     */
    public int requestCode = 1001;

    /**
     * Fallback for absent preference timestamps; 0 means nothing was stored, so no limit is
     * restored.
     */
    public static final int DEFAULT_INITIAL_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.BINDING_PHONE_LAYOUT);

        presenter = new BindingPhonePresenter();
        presenter.view = this;
        String usernameOrEmail = getIntent().getStringExtra("accountId");
        if (TextUtils.isEmpty(usernameOrEmail)) {
            AccountRes account = AccountManager.Holder.INSTANCE.getAccount(this);
            if (account != null) usernameOrEmail = account.username;
        }

        presenter.accountId = usernameOrEmail;
        presenter.init();
        // Country data loads asynchronously under the presenter's cache key. The phone input first
        // shows whatever display code the presenter has now, and refreshCountryCode can update it
        // later.
        new CountryDataStore().loadCountryDataAsync(presenter.getCountryCacheKey(),
                new CountryDataCallback(presenter, presenter.getCountryCacheKey(), CountryData.class));

        // 初始化组件
        getActionBar().setTitle(getString(StringRes.BIND_PHONE));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        TextView phoneHint = findViewById(IdRes.PHONE_HINT_VIEW);
        phoneHint.setText(getStringSafe(StringRes.PHONE_SUBTITLE, getString(StringRes.APP_NAME), presenter.accountId));

        phoneInput = findViewById(IdRes.PHONE_INPUT_ID);
        captchaInput = findViewById(IdRes.CAPTCHA_INPUT_VIEW);
        smsCodeInput = findViewById(IdRes.SMS_CODE_INPUT_ID);
        errorView = findViewById(IdRes.ERROR_VIEW);
        findViewById(IdRes.ACTION_BUTTON).setOnClickListener(new ActionClickListener());

        // One shared watcher, so an edit in any field re-evaluates the error view and both buttons
        // together.
        InputChangeWatcher watcher = new InputChangeWatcher();
        phoneInput.editText.addTextChangedListener(watcher);
        phoneInput.setCc(presenter.getDisplayCountryCode());
        captchaInput.editText.addTextChangedListener(watcher);
        smsCodeInput.editText.addTextChangedListener(watcher);

        phoneInput.setInputListener(new PhoneInputListener(this));
        captchaInput.setCaptchaListener(new BindingPhoneCaptchaListener(this));
        smsCodeInput.setSmsCodeListener(new BindingPhoneSmsListener(this));

        SharedPreferences sp = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        long limitTime = sp.getLong("key_captcha_limit_bind", DEFAULT_INITIAL_VALUE);
        // Only a positive stored captcha-limit time is handed to the presenter to resume that
        // limit.
        if (limitTime > 0) {
            presenter.restoreCaptchaLimit(limitTime);
        }

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // Start time written by recordBindingAttempt, or 0 if never written; resumeCountDown
        // continues the SMS countdown from it.
        long startTime = prefs.getLong("key_binding_phone_count", DEFAULT_INITIAL_VALUE);
        smsCodeInput.resumeCountDown(startTime);

        OverBoundNestedScrollView scrollView = findViewById(IdRes.SCROLL_VIEW);
        scrollView.enableOverBound();
    }

    @Override
    public void onDestroy() {
        // Detaching the view and cancelling the timer stops presenter callbacks and ticks from
        // touching this destroyed activity.
        super.onDestroy();
        if (presenter != null) {
            presenter.view = null;
            if (presenter.countDownTimer != null) {
                presenter.countDownTimer.cancel();
            }
        }
        smsCodeInput.resetCountDown();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so SMS code events arrive only while the activity is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AccountRes account = AccountManager.Holder.INSTANCE.getAccount(this);
        if (account != null) {
            // Records a result of 0 for leaving without binding; the last argument is 1 when the
            // account has an email, else 0.
            AccountTracker.getInstance(this).trackResult("phone", 0, !TextUtils.isEmpty(account.email) ? 1 : 0);
        }
    }

    @Override
    public String getCaptchaText() {
        return captchaInput.getText();
    }

    @Override
    public void refreshCaptcha() {
        captchaInput.setImageResource(DrawableRes.CAPTCHA_PLACEHOLDER);
    }

    @Override
    public void showCaptchaImage(Bitmap bitmap) {
        captchaInput.setImageBitmap(bitmap);
    }

    @Override
    public void showCaptchaError() {
        errorView.setErrorText(getString(StringRes.CAPTCHA_MISMATCH));
        errorView.setVisibility(View.VISIBLE);
        // Tags the rejected captcha text so the watcher keeps the error visible while the field
        // still holds that exact text.
        errorView.setTag(IdRes.CAPTCHA_TEXT_TAG, captchaInput.getText());
    }

    @Override
    public void showCodeMismatchError() {
        errorView.setErrorText(getString(StringRes.CODE_MISMATCH));
        errorView.setVisibility(View.VISIBLE);
        // Tags the rejected SMS code under the SMS input id; the watcher hides the error once the
        // code differs.
        errorView.setTag(IdRes.SMS_CODE_INPUT_ID, smsCodeInput.getText());
    }

    /**
     * Shows the limit toast, restarts the SMS countdown and disables get-code. It also persists
     * the start time under "key_binding_phone_count" so onCreate can resume the countdown after
     * relaunch.
     */
    @Override
    public void recordBindingAttempt() {
        showToast(getString(StringRes.BIND_LIMIT_REACHED));
        smsCodeInput.resetCountDown();
        smsCodeInput.startCountDown();
        smsCodeInput.setGetCodeEnable(false);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        long startTime = System.currentTimeMillis();

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("key_binding_phone_count", startTime);
        editor.apply();
    }

    @Override
    public void showLimitDialog() {
        new AppDialog.Builder(this, StyleRes.DIALOG_THEME)
                .setTitle(getString(StringRes.BIND_LIMIT_TITLE))
                .setMessage(getString(StringRes.BIND_LIMIT_MESSAGE))
                .setPositiveButton(getString(StringRes.OK), null)
                .show();
    }

    @Override
    public void showRetryDialog() {
        new AppDialog.Builder(this, StyleRes.DIALOG_THEME)
                .setTitle(getString(StringRes.RETRY_TITLE))
                .setMessage(getString(StringRes.BIND_LIMIT_MESSAGE))
                .setPositiveButton(getString(StringRes.OK), null)
                .show();
    }

    @Override
    public void onSuccess() {
        // Records a success, writes the full phone into the stored account, and returns it in the
        // "phone" extra, which ManagePhoneActivity reads.
        AccountTracker.getInstance(this).trackResult("phone", 1, 1);
        AccountManager manager = AccountManager.Holder.INSTANCE;
        AccountRes account = manager.getAccount(this);
        if (account != null) {
            account.phone = getFullPhone();
            manager.saveAccount(this, account);
        }

        Intent intent = new Intent();
        intent.putExtra("phone", getFullPhone());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showBoundPhoneDialog() {
        new AppDialog.Builder(this, StyleRes.DIALOG_THEME)
                .setTitle(getString(StringRes.PHONE_BOUND_TITLE))
                .setMessage(getStringSafe(StringRes.PHONE_BOUND_MESSAGE, getString(StringRes.APP_NAME)))
                .setPositiveButton(getString(StringRes.CONFIRM), null)
                .show();
    }

    @Override
    public String getFullPhone() {
        // Joins the presenter's country code and the typed number with a hyphen; code "1" and
        // input "5550100" give "1-5550100".
        return presenter.getCountryCode() + "-" + phoneInput.getText();
    }

    @Override
    public String getSmsCode() {
        return smsCodeInput.getText();
    }

    @Override
    public void refreshCountryCode() {
        phoneInput.setCc(presenter.getDisplayCountryCode());
    }

    /**
     * The four saved values are put back only when their keys exist. Restoring the country code
     * also refreshes the code shown in the phone input.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phone", phoneInput.getText());
        outState.putString("smsCode", smsCodeInput.getText());
        outState.putString("countryCode", presenter.getCountryCode());
        outState.putString("captchaCode", captchaInput.getText());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("phone"))
            phoneInput.setText(savedInstanceState.getString("phone"));
        if (savedInstanceState.containsKey("smsCode"))
            smsCodeInput.setText(savedInstanceState.getString("smsCode"));
        if (savedInstanceState.containsKey("countryCode")) {
            presenter.countryCode = savedInstanceState.getString("countryCode");
            phoneInput.setCc(presenter.getDisplayCountryCode());
        }
        if (savedInstanceState.containsKey("captchaCode"))
            captchaInput.setText(savedInstanceState.getString("captchaCode"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the content view's height to the navigation bar height on every resume.
        View contentView = findViewById(IdRes.CONTENT_VIEW);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.height = getNavigationBarHeight();
        contentView.setLayoutParams(layoutParams);
    }

    public static void refreshGetCodeButton(BindingPhoneActivity activity) {
        // Get-code is enabled only when no SMS countdown is running, the presenter timer is absent
        // or stopped, the phone is non-empty and the captcha has at least 4 characters; a captcha
        // of "abc" leaves it disabled.
        boolean enable = !activity.smsCodeInput.counting && (activity.presenter.countDownTimer == null || !activity.presenter.countDownTimer.running) && !TextUtils.isEmpty(activity.phoneInput.getText()) && activity.captchaInput.getText().length() >= 4;
        activity.smsCodeInput.setGetCodeEnable(enable);
    }

    @Subscribe
    public void onSmsCodeReceived(SmsCodeEvent event) {
        Log.d("com.palm.id.log", "onSmsCodeReceived BindingPhoneActivity");
        // The received code is filled in only while the SMS countdown runs, that is, after a code
        // was requested; otherwise the event is ignored.
        if (smsCodeInput != null && smsCodeInput.counting) {
            smsCodeInput.setText(event.code);
            AccountTracker.getInstance(this).trackEvent("BindingPhoneActivity");
        }

    }

    @Override
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // True only when the touch falls outside all three edit fields.
        return !isTouchInsideView(phoneInput.getEdit(), event) &&
                !isTouchInsideView(smsCodeInput.getEdit(), event) &&
                !isTouchInsideView(captchaInput.getEdit(), event);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void updateCountdown(boolean visible, long timeInMillis) {
        // Shows the remaining captcha-limit time formatted by TimeFormatter. Hiding the view also
        // hides any mismatch error that shares it.
        if (visible) {
            errorView.setErrorText(getStringSafe(StringRes.CAPTCHA_COUNTDOWN, TimeFormatter.format(timeInMillis)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes without setting a result, unlike onSuccess.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this screen's request code with RESULT_OK and data updates the country code, the
        // displayed code and the English country name.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            var cc = data.getStringExtra("key_cc");
            presenter.countryCode = cc;
            phoneInput.setCc(presenter.getDisplayCountryCode());
            presenter.countryNameEn = data.getStringExtra("key_name_en");
        }
    }

    /**
     * Routes clicks on the action button to presenter.submit, which drives the callbacks above.
     */
    public class ActionClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View view) {
            if (view.getId() == IdRes.ACTION_BUTTON) {
                presenter.submit();
            }
        }
    }

    public class InputChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The error stays visible while a field still equals the value tagged when its error
            // was shown, or while the presenter timer runs. After a captcha error on "ab12",
            // typing "ab13" hides it unless the timer is running.
            var hasError = captchaInput.getText().equals(errorView.getTag(IdRes.CAPTCHA_TEXT_TAG)) || getFullPhone().equals(errorView.getTag(IdRes.PHONE_INPUT_ID)) || smsCodeInput.getText().equals(errorView.getTag(IdRes.SMS_CODE_INPUT_ID)) || presenter.countDownTimer != null && presenter.countDownTimer.running;
            errorView.setVisibility(hasError ? View.VISIBLE : View.GONE);

            refreshGetCodeButton(BindingPhoneActivity.this);

            // Submit needs a non-empty phone and an SMS code of at least 4 characters after
            // trimming.
            boolean enabled = !TextUtils.isEmpty(phoneInput.getText()) && smsCodeInput.getText().trim().length() >= 4;
            View resendButton = findViewById(IdRes.ACTION_BUTTON);
            resendButton.setEnabled(enabled);
        }
    }
}
