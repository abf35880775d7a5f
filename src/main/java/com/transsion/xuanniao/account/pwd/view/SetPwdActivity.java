/*
 * A screen that sets a new password in mode 1, as launched after phone or email verification, or
 * changes it in mode 2, where the old password is also required. The mode comes from the
 * setPwdType extra. Text watchers call updateSubmitState, which gives the new password a format
 * state, shows the mismatch error and enables confirm, but a running presenter countdown overrides
 * this and keeps confirm disabled. Confirm hands the work to SetPwdPresenter, which answers
 * through the SetPwdView callbacks below. The presenter keeps this activity as its delegate until
 * onDestroy clears it.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.account.password.SetPwdInputListener;
import app.base.BaseActivity;
import res.Ids;
import res.Layouts;
import res.Strings;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.FormatView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.model.data.AccountRes;

import display.DensityConverter;

import password.SetPwdPresenter;
import password.SetPwdView;

import java.util.ArrayList;
import java.util.Arrays;

import analytics.AccountTracker;

import account.AccountManager;

import ui.ClickHandler;

public class SetPwdActivity extends BaseActivity implements SetPwdView {
    public static final int DEFAULT_VALUE = 0;

    public SetPwdPresenter presenter;
    public PasswordInput oldPwdInput;
    
    public PasswordInput pwdInput;
    
    public PasswordInput confirmPwdInput;
    
    public ErrorView errorView;
    
    public FormatView formatView;
    
    /**
     * Holds the password the presenter last rejected through onVerifyCodeInvalid. While the
     * new-password text still equals it, updateSubmitState reports state 1 instead of checking the
     * length. It starts as null, which never matches.
     */
    public String firstPassword;
    
    public Button nextButton;

    /**
     * Becomes true on the first confirm with differing passwords and is never reset. From then on
     * every edit re-checks the mismatch and shows the error while it lasts.
     */
    public boolean pwdMismatch;
    /** Whether leaving the password field checks its format. */
    public boolean checkEnabled;

    /** A new password needs 4 to 16 characters. */
    public boolean isPasswordInvalid() {
        String password = pwdInput.getText();
        return password.length() < 4 || password.length() > 16;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(Layouts.account_activity_set_pwd);
        
        // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays while
        // passwords are typed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        presenter = new SetPwdPresenter();
        // -1 is kept when the extra is absent or reading it throws. Every mode other than 2 gets
        // the set-password layout below.
        int mode = -1;
        try {
            mode = getIntent().getIntExtra("setPwdType", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        presenter.mode = mode;
        presenter.delegate = this;
        // Only mode 1 copies the verification extras into the presenter, which uses them when
        // submitting.
        if (presenter.mode == 1){
            presenter.email = getIntentExtra("email");
            presenter.phone = getIntentExtra("phone");
            presenter.ticket = getIntentExtra("ticket");
            presenter.verificationCode = getIntentExtra("verification_code");
        }

        AppHelper.setPasswordMode(this,true);
        
        ((TextView)findViewById(Ids.title)).setText(getString(presenter.mode == 2 ? Strings.change_password_title:Strings.set_password));

        ActionBar actionBar = getActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        formatView = findViewById(Ids.password_format);
        String[] items = {getString(Strings.password_format_header),
            getString(Strings.password_format_prefix)+getResources().getString(Strings.password_format_first),
            getString(Strings.password_format_prefix)+getResources().getString(Strings.password_format_second),
            getString(Strings.password_format_prefix)+getResources().getString(Strings.password_format_third)};
        formatView.setFormats(new ArrayList<>(Arrays.asList(items)));
        
        errorView = findViewById(Ids.password_tips);

        oldPwdInput = findViewById(Ids.old_password_input);
        pwdInput = findViewById(Ids.password_input);
        confirmPwdInput = findViewById(Ids.confirm_password_input);

        oldPwdInput.setPwdLogoVisible(View.GONE);
        pwdInput.setPwdLogoVisible(View.GONE);
        confirmPwdInput.setPwdLogoVisible(View.GONE);

        pwdInput.setNeedCheck(true);
        confirmPwdInput.setNeedCheck(true);

        ButtonClickListener clickListener = new ButtonClickListener();
        nextButton = findViewById(Ids.forgot_password_button);
        nextButton.setOnClickListener(clickListener);
        findViewById(Ids.confirm_button).setOnClickListener(clickListener);
        
        // This watcher shows format errors and serves the new and confirm fields. The old-password
        // watcher is built with false, so it only re-evaluates the button.
        SetPasswordWatcher textWatcher = new SetPasswordWatcher(true);

        if (presenter.mode == 2) {
            pwdInput.getEdit().setHint(Strings.new_password_hint);
            oldPwdInput.setVisibility(View.VISIBLE);
            oldPwdInput.editText.addTextChangedListener(new SetPasswordWatcher(false));
            nextButton.setVisibility(View.VISIBLE);

            //start count down
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            // Starts the presenter's countdown from the stored key_verify_pwd_limit value, which
            // is 0 when nothing has been stored.
            long verifyPasswordLimit = prefs.getLong("key_verify_pwd_limit", 0);
            presenter.startCountdown(verifyPasswordLimit);
        } else {
            pwdInput.getEdit().setHint(Strings.set_password);
            oldPwdInput.setVisibility(View.GONE);
            nextButton.setVisibility(View.INVISIBLE);
        }
        
        pwdInput.editText.addTextChangedListener(textWatcher);
        confirmPwdInput.editText.addTextChangedListener(textWatcher);
        
        // The confirm field gets its own focus listener, SetPwdInputListener, which is bound to
        // this activity.
        confirmPwdInput.setFocusChange(new SetPwdInputListener(this));

        OverBoundNestedScrollView scrollView = findViewById(Ids.nested_scroll_view);
        // When launched with is_oobe set, the scroll view gains a 40dp top padding.
        if (getIntent().getBooleanExtra("is_oobe", false)) {
            scrollView.setPadding(0, DensityConverter.dpToPx(40), 0, 0);
        }
        scrollView.enableOverBound();
        if (presenter.mode == 1){
            AccountTracker.getInstance(this).trackNewPwdPage();
        }else if (presenter.mode == 2) {
            AccountTracker.getInstance(this).trackOldPwdPage();

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            long verifyPasswordLimit = prefs.getLong("key_verify_pwd_limit", 0);
            presenter.startCountdown(verifyPasswordLimit);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null)  {
            presenter.delegate = null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class ButtonClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View view) {
            if (view.getId() == Ids.confirm_button) {
                // A mismatch sets pwdMismatch, so later edits keep showing the error, and disables
                // confirm until the two fields agree.
                if (hasMismatch()) {
                    pwdMismatch = true;
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setErrorText(getString(Strings.password_mismatch));
                    findViewById(Ids.confirm_button).setEnabled(false);
                } else {
                    int mode = presenter.mode;
                    AccountTracker tracker = AccountTracker.getInstance(SetPwdActivity.this);
                    // Mode 2 verifies the old password first. Success comes back through
                    // onVerifySuccess, which then submits the new one.
                    if (mode == 2) {
                        tracker.trackOldPwdSubmit();
                        presenter.verifyOldPassword();
                    } else {
                        tracker.trackNewPwdSubmit();
                        presenter.submitPassword();
                    }
                }
            } else if (view.getId() == Ids.forgot_password_button) {
                // The button is only visible in mode 2 and opens the reset-method flow without
                // waiting for a result.
                Intent intent = new Intent(SetPwdActivity.this, SelectResetMethodActivity.class);
                startActivity(intent);
            }
        }
    }
    
    public class SetPasswordWatcher implements TextWatcher {
        
        public boolean showErrors; // 是否显示格式错误
        
        public SetPasswordWatcher(boolean showErrors) {
            this.showErrors = showErrors;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState(showErrors);
        }
    }
    
    public final void updateSubmitState(boolean showErrors) {
        boolean enable;
        
        int state;
        
        // State 1 marks the password the presenter just rejected, -1 a length of 4 to 16
        // characters, and 0 anything else. For example "abc" gives 0 and "abcd" gives -1. The
        // state goes to formatView.setError.
        if (pwdInput.getText().equals(firstPassword)) {
            state = 1;
        } else {
            String pwdText = pwdInput.getText();
            boolean isFormatValid = !TextUtils.isEmpty(pwdText) && pwdText.length() >= 4 && pwdText.length() <= 16;
            state = isFormatValid ? -1 : 0;
        }
        
        if (showErrors) {
            formatView.setError(state);
        }
        
        // The mismatch error shows only after a confirm click has set pwdMismatch. Before that,
        // differing fields can still enable the button, so the click itself reports the mismatch.
        if (hasMismatch() && pwdMismatch) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorText(getString(Strings.password_mismatch));
            findViewById(Ids.confirm_button).setEnabled(false);
            
            enable = false;
        } else {
            errorView.setVisibility(View.INVISIBLE);
            // Mode 2 also needs a non-empty old password. In either mode, "abcd" with an empty
            // confirm field leaves the button disabled.
            enable = presenter.mode == 2
                    ? state == -1 && !TextUtils.isEmpty(oldPwdInput.getText()) && !TextUtils.isEmpty(confirmPwdInput.getText())
                    : state == -1 && !TextUtils.isEmpty(confirmPwdInput.getText());
        }
        
        // 如果倒计时还没结束，强制禁用按钮
        boolean isCounting = false;
        if (presenter.countdown != null) {
            isCounting = presenter.countdown.running;
        }
        
        // A running countdown overrides every check above. The error view stays visible, so the
        // countdown text set by updateCountdown remains shown.
        if (isCounting) {
            errorView.setVisibility(View.VISIBLE); // 确保错误提示显示
            enable = false;
        }
        
        findViewById(Ids.confirm_button).setEnabled(enable);
    }
    
    public final boolean hasMismatch() {
        String password = pwdInput.getText();
        String confirmPassword = confirmPwdInput.getText();
        // An empty field never counts as a mismatch, so filling only one field shows no error.
        return !TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword) && !TextUtils.equals(password, confirmPassword);
    }


    @Override
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        // The check covers all three inputs, including the old-password field that is hidden
        // outside mode 2.
        return !isTouchInsideView(oldPwdInput.getEdit(), ev) && !isTouchInsideView(pwdInput.getEdit(), ev) && !isTouchInsideView(confirmPwdInput.getEdit(), ev);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The screen finishes whenever it stops, so leaving it, for example through the
        // forgot-password button, discards the typed passwords instead of keeping them on the back
        // stack.
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getOldPassword() {
        return oldPwdInput.getText();
    }

    @Override
    public String getPassword() {
        return pwdInput.getText();
    }

    @Override
    public void onVerifyCodeInvalid() {
        // Marks the current new password as rejected. formatView gets state 1, confirm is
        // disabled, and firstPassword lets updateSubmitState keep state 1 until the text changes.
        formatView.setError(1);
        findViewById(Ids.confirm_button).setEnabled(false);
        firstPassword = pwdInput.getText();
    }

    @Override
    public void onVerifySuccess() {
        // This is the second step of mode 2: after the old password checks out, the new one is
        // submitted.
        presenter.submitPassword();
    }

    @Override
    public void updateCountdown(boolean isCounting, long remainingMillis) {
        // While counting, the forgot and confirm buttons are disabled and the error view shows the
        // remaining time. When the countdown ends, both are re-enabled and
        // updateSubmitState(false) reapplies the normal rules, which may disable confirm again.
        if (isCounting) {
            findViewById(Ids.forgot_password_button).setEnabled(false);
            
            findViewById(Ids.confirm_button).setEnabled(false); 
            
            if (errorView != null) {
                errorView.setErrorText(getStringSafe(Strings.verify_limit_countdown, TimeFormatter.format(remainingMillis)));
                errorView.setVisibility(View.VISIBLE);
            }
        } else {
            // 倒计时结束
            findViewById(Ids.forgot_password_button).setEnabled(true);
            findViewById(Ids.confirm_button).setEnabled(true);
            
            if (errorView != null) {
                errorView.setTag(Ids.verify_password_input, "-1");
                // 清空错误文字，隐藏 errorView
                errorView.setErrorText("");
                errorView.setVisibility(View.INVISIBLE);
            }
            
            // 恢复新密码框的校验状态
            updateSubmitState(false);
        }
    }

    @Override
    public void onPasswordError() {
        errorView.setErrorText(getString(Strings.password_error));
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPasswordSet() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // The stored account is updated only when the user is logged in and the account exists.
        // existPassword is the flag SettingVerifyPwdActivity checks before it offers the password
        // check.
        boolean isLogin = preferences.getBoolean("is_logged_in", false);
        if (isLogin) {
            AccountManager accountManager = AccountManager.Holder.INSTANCE;
            AccountRes accountRes = accountManager.getAccount(this);
            if (accountRes!=null){
                accountRes.existPassword =true;
                accountManager.saveAccount(this,accountRes);
            }
        }
        // In mode 1 this RESULT_OK reaches the setPwdRequestCode branch of
        // SelectResetMethodActivity, which returns phone and email to its own caller.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
