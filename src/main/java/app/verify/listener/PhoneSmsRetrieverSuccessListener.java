/*
 * Receives the successful start of the SMS Retriever task from the phone verification screen and
 * only writes one debug log line; the result object is never read.
 */
package app.verify.listener;

import android.util.Log;

import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * 短信接收器启动成功监听器
 * <p>当短信接收器成功启动时调用
 */
public class PhoneSmsRetrieverSuccessListener implements OnSuccessListener {

    public PhoneSmsRetrieverSuccessListener(VerifyPhoneActivity activity) {
    }

    @Override
    public void onSuccess(Object avoid) {
        Log.d("com.palm.id.log", "startSmsRetriever onSuccess");

    }
}
