/*
 * Handles the email verification code input. The end of the countdown refreshes the get-code
 * state. A get-code tap reads a stored login flag; when it is set, an email that differs from the
 * logged-in account's is refused with an error. Otherwise an analytics event is recorded and the
 * presenter sends the code.
 */
package app.verify.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;

import analytics.AccountTracker;

import account.AccountManager;

/**
 * 邮箱验证码监听器
 * <p>处理邮箱验证码输入框的事件
 * <p>包括倒计时结束和获取验证码点击事件
 */
public class VerifyEmailSmsListener implements SmsCodeInput.SmsCodeListener {
    private final VerifyEmailActivity activity;
    
    public VerifyEmailSmsListener(VerifyEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountDownFinished() {
        VerifyEmailActivity.updateGetCodeState(activity);
    }

    @Override
    public void onGetCodeClicked() {
        // 检查用户是否已登录
        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("AccountPrefs",
                Context.MODE_PRIVATE);
        // A missing flag reads as false, so without a saved preference the account comparison is
        // skipped entirely.
        boolean isLoggedIn = sp.getBoolean("is_logged_in", false);
        
        if (isLoggedIn) {
            // 获取当前登录用户的信息
            AccountManager accountManager = AccountManager.AccountManagerHolder.instance;
            AccountRes accountInfo = accountManager.getAccount(activity);
            
            // 输入的邮箱与当前登录账号的邮箱不一致时提示错误
            if (accountInfo != null && !TextUtils.equals(activity.getEmail(), accountInfo.email)) {
                VerifyEmailActivity.showEmailError(activity);
                return;
            }
        }
        
        // 邮箱验证码请求事件埋点
        AccountTracker.get(activity).trackEmailCodeRequest();
        
        activity.presenter.sendCode();
    }
}
