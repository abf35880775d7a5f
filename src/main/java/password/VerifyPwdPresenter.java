/*
 * Checks the user's current password for a VerifyPwdView. It reads the typed password, encrypts it
 * with RsaUtil and the embedded key string, and sends it through PasswordApi with an inline
 * ApiCallback. Success closes the dialog and calls the view's onSuccess. Code 400003 calls
 * onPasswordError. Code 400411 with a lock end time stores that time in PreferenceStore and drives
 * a countdown on the view through startCountdown.
 */
package password;

import app.base.DelegatingHolder;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import helper.RsaUtil;

import net.ApiCallback;

import prefs.PreferenceStore;

import app.account.api.PasswordApi;

import app.common.res.StringRes;

import timer.SecondsCountDownTimer;

import analytics.AccountTracker;

public class VerifyPwdPresenter extends DelegatingHolder {

  public PasswordApi api = new PasswordApi();
  /**
   * Holds the running timer so a new lock can cancel it; it is null until the first lock.
   */
  public SecondsCountDownTimer countdown;
  public String phone;
  public String email;
  public String accountId;
  public String operation;

  /**
   * endTime is an absolute epoch-millisecond time. For example, endTime = now + 60000 starts a
   * 60000 ms timer. A past time starts nothing and leaves an existing timer running.
   */
  public void startCountdown(long endTime) {
    long countdownValue = endTime - System.currentTimeMillis();
    if (countdownValue > 0) {
      // Cancelling the old timer keeps two timers from updating the view at once.
      if (countdown != null) countdown.cancel();
      countdown = new SecondsCountDownTimer(new SecondsCountDownTimer.CountDownListener() {
        @Override
        public void onTick(long millisUntilFinished) {
          if (!hasDelegate()) {
            return;
          }
          ((VerifyPwdView) delegate).updateCountdown(true, millisUntilFinished);
        }

        @Override
        public void onFinish() {
          if (!hasDelegate()) {
            return;
          }
          ((VerifyPwdView) delegate).updateCountdown(false, 0L);
        }
      });
      // millisInFuture must be set before start, since start runs for that duration.
      countdown.millisInFuture = countdownValue;
      countdown.start();
    }
  }

  /**
   * Works only while a delegate is attached and its getContext is a VerifyPwdActivity.
   */
  public final VerifyPwdActivity getActivity() {
    return (VerifyPwdActivity) ((VerifyPwdView) delegate).getContext();
  }

  /**
   * 验证旧密码是否正确
   */
  public void verifyPassword() {
    try {
      getActivity().showMessageDialog(getActivity().getString(StringRes.loadingMessage));
      String oldpass = RsaUtil.encrypt(((VerifyPwdView) delegate).getPassword(),
          "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
      api.verifyPassword(getActivity(), oldpass, new ApiCallback(getActivity(),
          BaseData.class) {
        @Override
        public void onSuccess(int code, Object data, String msg) {
          BaseData baseData = (BaseData) data;
          if (!hasDelegate()) {
            return;
          }
          // Success is tracked, and then the dialog is closed before the view is told.
          AccountTracker.getInstance(getActivity()).reportVerifyResult(1, "");

          getActivity().dismissDialog();
          ((VerifyPwdView) delegate).onSuccess();
        }

        @Override
        public void handleFailure(BaseData data, String msg) {
          if (!hasDelegate()) {
            return;
          }
          AccountTracker.getInstance(getActivity()).reportVerifyResult(0, String.valueOf(data));

          getActivity().dismissDialog();

          // Any code other than 400003 and 400411 goes to ApiCallback.handleFailure after the
          // dialog is already dismissed.
          switch (data.code) {

            case 400003:
              ((VerifyPwdView) delegate).onPasswordError();
              break;
            // store the lock end time and count down until it
            case 400411:
              if (data.errorExtend != null) {
                PreferenceStore preferenceStore
                    = PreferenceStore.getInstance(getActivity());
                // Committing the end time before starting the timer keeps it stored even if this
                // presenter is discarded.
                preferenceStore.setCountdownEnd(data.errorExtend.getEndTime());
                preferenceStore.commit();

                startCountdown(data.errorExtend.getEndTime());
              }
              break;

            default:
              super.handleFailure(data, msg);
          }
        }

        @Override
        public void onRetry() {
          if (!hasDelegate()) {
            return;
          }
          // Retry re-runs the full check, reopening the dialog and re-encrypting the field's
          // current text.
          verifyPassword();
        }
      });

    } catch (Exception e) {
      // Encryption or request errors close the dialog and show the generic request-error toast.
      e.printStackTrace();
      getActivity().dismissDialog();
      getActivity().showToast(getActivity().getString(StringRes.requestError));
    }
  }
}
