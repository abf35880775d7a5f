/*
 * Asks for the current account password before an operation and returns RESULT_OK once it is
 * confirmed. Success comes either from the presenter or from VerifyAccountActivity, reached
 * through the switch button. The input's watcher calls updateButtonState, which enables verify
 * only for non-empty text while no countdown runs. A wrong password is stored as a tag on the
 * error view, and the error stays visible while the input still equals it. Subclasses override
 * initViews, getAccountId and getOperationText to change setup.
 */
package com.transsion.xuanniao.account.pwd.view;

import util.TimeFormatter;
import util.AppHelper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import res.Ids;
import res.Layouts;
import res.Strings;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

import display.DensityConverter;

import password.VerifyPwdPresenter;
import password.VerifyPwdView;

import analytics.AccountTracker;

import ui.ClickHandler;

public class VerifyPwdActivity extends BaseActivity implements VerifyPwdView {
    
    public static final int DEFAULT_VALUE = 0;
    public PasswordInput pwdInput;
    public ErrorView errorView;

    /**
     * Only a RESULT_OK returned under this request code completes the check in onActivityResult.
     */
    public int verifyRequestCode = 1001;
    
    public VerifyPwdPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new VerifyPwdPresenter();
        presenter.delegate = this;

        AccountTracker.getInstance(this).trackSource(getIntent().getStringExtra("source"));

        AppHelper.setPasswordMode(this, true);
        
        // initViews runs after the presenter exists, because it writes operation and accountId
        // into it. A subclass may replace initViews and skip the layout entirely.
        initViews();
    }

    public void initViews() {
        setContentView(Layouts.account_activity_verify_pwd);
        presenter.operation = getOperationText();
        presenter.accountId = getAccountId();

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(Strings.verify_password_title));
        actionBar.setDisplayHomeAsUpEnabled(true);

        pwdInput = findViewById(Ids.verify_password_input);
        
        VerifyPasswordWatcher passwordWatcher = new VerifyPasswordWatcher();
        pwdInput.editText.addTextChangedListener(passwordWatcher);

        ((TextView) findViewById(Ids.verify_password_account)).setText(getStringSafe(Strings.verify_password_account, presenter.accountId));

        View forgetBtn = findViewById(Ids.forgot_password_button);
        forgetBtn.setOnClickListener(new VerifyButtonClickListener());
        // With havePhoneOrEmail set, the switch-account button is shown. Otherwise the forgot
        // button is moved under the error tips instead.
        if (getIntent().getBooleanExtra("havePhoneOrEmail", false)) {
            findViewById(Ids.switch_account_button).setVisibility(View.VISIBLE);
            findViewById(Ids.switch_account_button).setOnClickListener(new VerifyButtonClickListener());
        } else {
            // The cast assumes the forgot button's parent is a RelativeLayout. The button gets a
            // 48dp top margin below password_tips.
            RelativeLayout.LayoutParams forgetBtnLayoutParams = (RelativeLayout.LayoutParams) forgetBtn.getLayoutParams();
            forgetBtnLayoutParams.topMargin = DensityConverter.dpToPx(48);
            forgetBtnLayoutParams.addRule(RelativeLayout.BELOW, Ids.password_tips);
            forgetBtn.setLayoutParams(forgetBtnLayoutParams);
        }

        View confirmBtn = findViewById(Ids.verify_button);
        confirmBtn.setOnClickListener(new VerifyButtonClickListener());

        errorView = findViewById(Ids.password_tips);
        
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        long verifyPasswordLimit = prefs.getLong("key_verify_pwd_limit", 0);
        // Starts the presenter's countdown from the stored key_verify_pwd_limit value, 0 when it
        // is absent. The presenter reports progress through updateCountdown.
        presenter.startCountdown(verifyPasswordLimit);
        ((OverBoundNestedScrollView)findViewById(Ids.nested_scroll_view)).enableOverBound();
    }

    public String getAccountId() {
        return getIntent().getStringExtra("accountId");
    }

    public String getOperationText() {
        int operation = getIntent().getIntExtra("operation", -1);
        if (operation == -1) {
            return "";
        }
        return getString(operation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class VerifyButtonClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View view) {
            if (view.getId()==Ids.switch_account_button){
                Intent switchAccountIntent = new Intent(VerifyPwdActivity.this, VerifyAccountActivity.class);
                switchAccountIntent.putExtra("source", "CD");
                // The operation extra is passed through unchanged, or -1 when this screen received
                // none.
                switchAccountIntent.putExtra("operation", getIntent().getIntExtra("operation", -1));
                switchAccountIntent.putExtra("accountId", presenter.accountId);
                startActivityForResult(switchAccountIntent,verifyRequestCode);
            }else if (view.getId() == Ids.forgot_password_button){
                Intent intent = new Intent(VerifyPwdActivity.this, SelectResetMethodActivity.class);
                startActivity(intent);
            }else if (view.getId()==Ids.verify_button){
                // The operation text is compared with the forget-password string only to decide
                // which tracking events to send. Verification runs in every case.
                if (getString(Strings.forget_password_operation).equals(presenter.operation)) {
                    AccountTracker.getInstance(VerifyPwdActivity.this).trackForgetPwd();
                }
                if ("CD".equals(getIntent().getStringExtra("source"))) {
                    AccountTracker.getInstance(VerifyPwdActivity.this).trackCdVerify();
                }
                presenter.verifyPassword();
            }
        }
    }

    public class VerifyPasswordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButtonState();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result is ignored, so the screen stays open.
        if (requestCode==verifyRequestCode&&resultCode == Activity.RESULT_OK){
            onSuccess();
        }
    }

    @Override
    public void onSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public final void updateButtonState() {
        boolean enable;
        boolean showErrors;
        // 1. 检查是否为已报错的密码，或是否在倒计时中
        if (!pwdInput.getText().equals(errorView.getTag(Ids.verify_password_input))) {
           showErrors = presenter.countdown != null && presenter.countdown.running;
        }else {
            showErrors = true;
        }
        errorView.setVisibility(showErrors ? View.VISIBLE : View.GONE);

        View confirmButton = findViewById(Ids.verify_button);
        // Empty input always disables the button. Otherwise only a running countdown disables it.
        if (!TextUtils.isEmpty(pwdInput.getText())) {
            //2.检查倒计时
            boolean isCounting = false;
            if (presenter.countdown!=null){
                isCounting = presenter.countdown.running;
            }
            enable = !isCounting;
        }else {
            enable = false;
        }
        confirmButton.setEnabled(enable);
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = findViewById(Ids.bottom_space);
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The bottom spacer is resized to the navigation bar height on every resume.
            layoutParams.height = getNavigationBarHeight();
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown and drops the presenter's reference to this activity.
        if (presenter.countdown != null) {
            presenter.countdown.cancel();
        }
        presenter.delegate = null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getPassword() {
        return pwdInput.getText();
    }

    @Override
    public void updateCountdown(boolean isCounting, long remainingMillis) {
        // While counting, the error view shows the remaining time formatted by TimeFormatter.
        if (isCounting) {
            // 【倒计时中】
            if (errorView != null) {
                errorView.setErrorText(getStringSafe(Strings.verify_limit_countdown, TimeFormatter.format(remainingMillis)));
                errorView.setVisibility(View.VISIBLE);
            }
        } else {
            // 【倒计时结束】
            if (errorView != null) {
                // Replacing the stored wrong password lets the next edit hide the error.
                errorView.setTag(Ids.verify_password_input, "-1");
                // 清空错误文字，隐藏 errorView
                errorView.setErrorText("");
                errorView.setVisibility(View.GONE);
            }
            // Reapplies the button rules now that the countdown has stopped, which enables verify
            // if the input is non-empty.
            updateButtonState();
        }
    }

    @Override
    public void onPasswordError() {
        errorView.setErrorText(getString(Strings.password_error));
        errorView.setVisibility(View.VISIBLE);
        // 记录出错的密码，输入未改变时保持提示
        errorView.setTag(Ids.verify_password_input, pwdInput.getText());
    }
}
