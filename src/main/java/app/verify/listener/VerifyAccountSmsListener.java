/*
 * Connects the account verification code input to its activity. A finished countdown refreshes the
 * get-code state. A get-code tap first checks that the entered account matches, starts the SMS
 * Retriever only for input type 3, and then asks the presenter to send the code.
 */
package app.verify.listener;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.auth.api.phone.SmsRetriever;

/**
 * 短信验证码监听器
 * <p>处理短信验证码输入框的事件
 * <p>包括倒计时结束和获取验证码点击事件
 */
public class VerifyAccountSmsListener implements SmsCodeInput.SmsCodeListener {
    private final VerifyAccountActivity activity;
    
    public VerifyAccountSmsListener(VerifyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountDownFinished() {
        VerifyAccountActivity.updateGetCodeState(activity);
    }

    @Override
    public void onGetCodeClicked() {
        // 确保类型匹配后再获取验证码
        if (VerifyAccountActivity.checkAccountMatches(activity)) {
            // 获取验证码前启动短信接收器
            if (activity.accountInput.getType() == 3) {
                // The retriever task completes asynchronously, so sendCode below runs without
                // waiting for it; either outcome is only logged.
                Task task = SmsRetriever.getClient(activity).startSmsRetriever();
                task.addOnSuccessListener(new SmsRetrieverSuccessListener(activity));
                task.addOnFailureListener(new SmsRetrieverFailureListener(activity));
            }
            activity.presenter.sendCode();
        }
    }
}
