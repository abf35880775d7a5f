/*
 * Handles the phone verification code input. A finished countdown refreshes the SMS button. A
 * get-code tap checks the stored login flag and, when it is set, rejects a number that differs
 * from the logged-in account's phone. It then records an analytics event, starts the SMS Retriever
 * and asks the presenter to send the code.
 */
package app.verify.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import com.google.android.gms.tasks.Task;

import analytics.AccountTracker;

import account.AccountManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;

/**
 * 手机号码验证码监听器
 * <p>处理手机号码验证码输入框的事件
 * <p>包括倒计时结束和获取验证码点击事件
 */
public class VerifyPhoneSmsListener implements SmsCodeInput.SmsCodeListener {
    private final VerifyPhoneActivity activity;

    public VerifyPhoneSmsListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountDownFinished() {
        VerifyPhoneActivity.updateSmsButton(activity);
    }

    @Override
    public void onGetCodeClicked() {
        // 检查用户是否已登录
        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("AccountPrefs",
                Context.MODE_PRIVATE);
        boolean isLoggedIn = sp.getBoolean("is_logged_in", false);
        
        if (isLoggedIn) {
            // 获取当前登录用户的信息
            AccountManager accountManager = AccountManager.AccountManagerHolder.instance;
            AccountRes accountInfo = accountManager.getAccount(activity);
            
            // 输入的手机号与当前登录账号的手机号不一致时提示错误
            if (accountInfo != null && !TextUtils.equals(activity.presenter.getCountryCode() + "-" + activity.getAccountInput(), accountInfo.phone)) {
                VerifyPhoneActivity.showPhoneError(activity);
                return;
            }
        }

        // 手机验证码请求事件埋点
        AccountTracker.get(activity).trackPhoneCodeRequest();

        // 启动短信接收器
        Task task = SmsRetriever.getClient(activity).startSmsRetriever();
        // The retriever is started before sendVerificationCode so that it is already listening
        // when the message arrives. Its task finishes asynchronously, and both outcomes are only
        // logged.
        task.addOnSuccessListener(new PhoneSmsRetrieverSuccessListener(activity));
        task.addOnFailureListener(new PhoneSmsRetrieverFailureListener(activity));
        activity.presenter.sendVerificationCode();
    }
}
