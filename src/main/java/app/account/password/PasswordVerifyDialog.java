/*
 * Shows a reusable password confirmation dialog, sends the typed password RSA-encrypted to the
 * password verify endpoint, and reacts to the result. showVerifyDialog builds the dialog once and
 * wires its confirm button, which dismisses the dialog and calls verifyPassword. The text watcher
 * and the countdown callbacks both lead into refreshConfirmState, which decides whether the error
 * shows and whether confirm is enabled. A wrong password tags the error view with the rejected
 * text. A lockout end time starts countdownTimer, whose ticks keep confirm and the forgot-password
 * link disabled. Every failure reopens the dialog through the listener, which must then be an
 * AppConfig.
 */
package app.account.password;

import guard.LoginGuard;
import helper.RsaUtil;
import util.SoftInputUtils;
import util.TimeFormatter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import app.base.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;

import app.dialog.AppDialog;
import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;
import resource.IdRes;
import app.common.res.StringRes;
import resource.StyleRes;
import app.common.res.ThemeColors;

import config.AppConfig;

import prefs.PreferenceStore;
import analytics.AccountTracker;
import account.AccountManager;
import account.RequestContext;

import ui.ClickHandler;
import timer.SecondsCountDownTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码验证对话框
 */
public class PasswordVerifyDialog {

    /**
     * Host screen, reassigned on every showVerifyDialog call and cast to BaseActivity for loading
     * dialogs, toasts and formatted strings.
     */
    public Activity activity;
    /**
     * Cast to AppConfig after a verify response. handleFailure uses it without a null check, so it
     * must be set before any request can fail.
     */
    public VerifyDialogListener listener;

    /**
     * Built on the first showVerifyDialog and reused afterwards, so its views and listeners are
     * wired only once.
     */
    public AppDialog verifyDialog;
    /**
     * Looked up from the dialog after its first show and null until then. refreshConfirmState
     * relies on showVerifyDialog having run first.
     */
    public PasswordInput passwordInput;
    public ErrorView errorView;
    public Button confirmButton;

    /**
     * Null until an end time in the future arrives. While its running flag is set,
     * refreshConfirmState keeps confirm disabled and the error visible.
     */
    public SecondsCountDownTimer countdownTimer;

    /**
     * Creates the dialog on first use or shows it again if hidden, then restores any lockout
     * countdown whose end time is stored in preferences.
     */
    public void showVerifyDialog(Activity activity) {
        this.activity = activity;

        if (verifyDialog == null) {
            (verifyDialog = new AppDialog.Builder(activity, ThemeColors.dialog_theme)
                    .setStyle(StyleRes.verify_password_dialog)
                    .setMessage(activity.getString(StringRes.verify_password_message)) //弹窗提示文案
                    .setNegativeButton(activity.getString(StringRes.cancel), null) //取消按钮文案
                    .setPositiveButton(activity.getString(StringRes.confirm), //确认按钮文案
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    listener.getClass();
                                }
                            }) //确认按钮点击回调
                    .setCancelable(false)
                    .create())
                    .setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Opening the keyboard and focusing the field on show lets the user
                            // type straight away. The dismiss listener closes the keyboard again.
                            SoftInputUtils.toggleSoftInput(PasswordVerifyDialog.this.activity, true);
                            passwordInput.getEdit().requestFocus();
                        }
                    });

            verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SoftInputUtils.toggleSoftInput(PasswordVerifyDialog.this.activity, false);
                }
            });

            // The positive button and the content views are read only after show(), so these
            // lookups stay below it.
            verifyDialog.show();
            confirmButton = verifyDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Confirm starts disabled because the field is empty. refreshConfirmState enables it
            // once text is typed.
            confirmButton.setEnabled(false);
            passwordInput = verifyDialog.findViewById(IdRes.password_input);
            errorView = verifyDialog.findViewById(IdRes.error_view);
            passwordInput.setPwdLogoVisible(View.GONE);
            verifyDialog.findViewById(IdRes.forgot_password)
                    .setOnClickListener(new ClickHandler() {
                        @Override
                        public void onSafeClick(View v) {
                            //跳转验证页面
                            Intent intent = new Intent(
                                    PasswordVerifyDialog.this.activity,
                                    SelectResetMethodActivity.class);
                            // The reset-method screen is launched for result from the host
                            // activity with request code 9001, not from the dialog.
                            PasswordVerifyDialog.this.activity.startActivityForResult(intent, 9001);
                        }
                    });

            // This listener replaces the builder's positive callback. The dialog is dismissed
            // first and the request then runs, and a failed request reopens the dialog.
            confirmButton.setOnClickListener(new ClickHandler() {
                @Override
                public void onSafeClick(View v) {
                    verifyDialog.dismiss();
                    //执行验证接口
                    verifyPassword();
                }
            });

            // Every edit re-evaluates the error visibility and the confirm state.
            passwordInput.editText
                    .addTextChangedListener(new PasswordTextWatcher());

        } else if (!this.verifyDialog.isShowing()) {
            // On later calls the already wired dialog is only shown again, keeping its views and
            // listeners.
            verifyDialog.show();
        }

        //重新打开dialog时恢复倒计时或错误提示
        long verifyLimit = activity.getApplicationContext().getSharedPreferences("AccountPrefs", 0).getLong("key_verify_pwd_limit", 0);
        // An end time of 0, the default when nothing is stored, lies in the past, so no countdown
        // starts.
        startCountdown(verifyLimit);
    }

    //更新错误提示和确认按钮状态
    public final void refreshConfirmState() {
        // The error view's tag holds the last rejected password. Example: after "abc" is rejected,
        // the error stays visible while the field reads "abc" and hides once it reads "abcd".
        // Confirm needs non-empty text and no running countdown.
        boolean sameError = passwordInput.getText().equals(errorView.getTag(IdRes.password_input));
        boolean showError = sameError || (countdownTimer != null && countdownTimer.running);
        errorView.setVisibility(showError ? View.VISIBLE : View.GONE);
        confirmButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText())
                && !(countdownTimer != null && countdownTimer.running));
    }

    /**
     * Only afterTextChanged does anything. The other two callbacks are empty.
     */
    public class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshConfirmState();
        }
    }

    public void startCountdown(long endTime) {
        // Example: an endTime of now + 30000 gives a delta of 30000, so a 30-second countdown
        // starts. A past or zero endTime gives delta ≤ 0 and leaves any existing timer untouched.
        long delta = endTime - System.currentTimeMillis();
        if (delta > 0) {
            // Cancelling the previous timer stops a second lockout from leaving two timers
            // updating the same views.
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            countdownTimer = new SecondsCountDownTimer(
                    new SecondsCountDownTimer.CountDownListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            onCountdownUpdate(true, millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                            onCountdownUpdate(false, 0);
                        }
                    });
            // The duration is set on the field before start(), because the constructor only
            // receives the listener.
            countdownTimer.millisInFuture = delta;
            countdownTimer.start();
        }
    }

    //设置页面倒计时 or 倒计时结束 ui刷新
    public void onCountdownUpdate(boolean start, long millisUntilFinished) {
        if (start) {

            if (verifyDialog != null) {
                verifyDialog.findViewById(IdRes.forgot_password)
                        .setEnabled(false);
            }
            if (errorView != null) {
                errorView.setErrorText(
                        ((BaseActivity) activity)
                                .getStringSafe(
                                        StringRes.verify_retry_countdown,
                                        TimeFormatter.format(millisUntilFinished)));
            }
        } else {
            if (verifyDialog != null) {
                verifyDialog.findViewById(IdRes.forgot_password)
                        .setEnabled(true);
            }
            if (errorView != null) {
                // Resetting the tag to "-1" stops the previously rejected password from matching
                // in refreshConfirmState, so the error hides after the lockout.
                errorView.setTag(IdRes.password_input, "-1");
                errorView.setErrorText("");
            }
        }
        // Called on every tick and at the finish, so error visibility and the confirm button
        // follow the timer's running flag.
        refreshConfirmState();
    }

    //校验当前密码
    public void verifyPassword() {
        try {
            ((BaseActivity) activity).showMessageDialog(activity.getString(StringRes.verifying));
            String encryptPassword = RsaUtil.encrypt(passwordInput.getText(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
            ApiCallback callback = new ApiCallback(activity, BaseEncryptRes.class) {
                @Override
                public void onSuccess(int code, Object data, String message) {
                    // A response that arrives after activity has been cleared is ignored.
                    if (activity == null) {
                        return;
                    }
                    // A success is reported as 1 with an empty code. Failures report 0 with the
                    // server code.
                    AccountTracker.getInstance(activity).reportResult(1, "");
                    ((BaseActivity) activity).dismissDialog();
                    if (listener != null) {
                        //验证成功后刷新页面
                        ((AppConfig) listener)
                                .activity
                                .formatView
                                .refreshFormat();
                    }
                }

                @Override
                public void handleFailure(BaseData baseData, String msg) {
                    if (activity == null) {
                        return;
                    }
                    AccountTracker.getInstance(activity).reportResult(0, String.valueOf(baseData.code));
                    ((BaseActivity) activity).dismissDialog();
                    // Code 400003 shows the incorrect-password text and tags the view with the
                    // rejected text, which refreshConfirmState compares against later input.
                    if (baseData.code == 400003) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setErrorText(activity.getString(StringRes.password_incorrect));
                        errorView.setTag(IdRes.password_input, passwordInput.getText());
                    } else if (baseData.code == 400411) {
                        // Code 400411 acts only when errorExtend is present. Its end time is saved
                        // through PreferenceStore and drives the countdown. Without it, only the
                        // reopen below happens.
                        if (baseData.errorExtend != null) {
                            PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
                            preferenceStore.setVerifyLimit(baseData.errorExtend.getEndTime());
                            preferenceStore.apply();

                            startCountdown(baseData.errorExtend.getEndTime());
                        }
                    } else {
                        // Any other code gets ApiCallback's default failure handling.
                        super.handleFailure(baseData, msg);
                    }
                    // The confirm click dismissed the dialog, so every failure reopens it through
                    // the AppConfig listener and puts focus back on the password field.
                    AppConfig config = (AppConfig) listener;
                    config.dialog.showVerifyDialog(config.activity);
                    config.dialog.passwordInput
                            .getEdit()
                            .requestFocus();
                }

                @Override
                public void onRetry() {
                    if (activity == null) {
                        return;
                    }
                    // A retry rebuilds the whole request, with a new verifyId and a fresh
                    // encryption.
                    verifyPassword();
                }
            };
            Map<String, String> params = new HashMap<>();
            params.put("password", encryptPassword);
            // The current time in milliseconds serves as verifyId. It is also set on the request
            // context, which the callback keeps as sessionKeys.
            String verifyId = String.valueOf(System.currentTimeMillis());
            params.put("verifyId", verifyId);
            RequestContext requestContext = AccountManager.Holder.INSTANCE.createRequestContext();
            requestContext.verifyId = verifyId;
            callback.sessionKeys = requestContext;
            Object reqBody = CommReq.generateReq(activity, requestContext, params);

            // 检查当前是否允许请求，若不允许则弹出提示框
            LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
            // When the guard refuses, no request is sent. The loading message is dismissed and the
            // guard's blocked dialog is shown instead.
            if (loginGuard.checkAllowed(activity)) {
                new NetClient()
                        .postJsonAsync(
                                activity,
                                ApiPaths.resolve("/sdk/password/verify-crypt"),
                                reqBody,
                                callback);
            } else {
                // 不允许时：先关闭加载框，再弹出提示框
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissDialog();
                }
                if (activity instanceof Activity) {
                    loginGuard.showBlockedDialog(activity);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity != null) {
                (((BaseActivity) activity)).dismissDialog();
                (((BaseActivity) activity)).showToast(activity.getString(StringRes.request_error));
            }
        }
    }

    /**
     * 弹窗回调监听
     */
    public interface VerifyDialogListener {

    }
}
