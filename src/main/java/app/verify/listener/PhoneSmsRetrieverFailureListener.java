/*
 * Receives the failed start of the SMS Retriever task from the phone verification screen and only
 * logs the exception message at debug level; the screen itself is not changed.
 */
package app.verify.listener;

import android.util.Log;

import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import com.google.android.gms.tasks.OnFailureListener;

import velbelor.StringBuilderUtil;

/**
 * 短信接收器启动失败监听器
 * <p>当短信接收器启动失败时调用
 */
public class PhoneSmsRetrieverFailureListener implements OnFailureListener {

    public PhoneSmsRetrieverFailureListener(VerifyPhoneActivity activity) {
    }

    @Override
    public void onFailure(Exception e) {
        Log.d("com.palm.id.log", StringBuilderUtil.newStringBuilder("startSmsRetriever onFailure ").append(e.getMessage()).toString());
    }
}
