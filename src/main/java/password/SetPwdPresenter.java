/*
 * Drives the set-password and old-password steps for a SetPwdView. It reads typed passwords from
 * the view, encrypts them with RsaUtil and the embedded key string, and sends them through
 * PasswordApi. Mode 1 sends a reset request with the stored email, phone, ticket and verification
 * code plus a ResetPwdCallback; other modes send only the new password with a SetPwdCallback. Both
 * callbacks call submitPassword again on retry. A failed old-password check that carries a lock
 * end time stores that time and starts a countdown shown on the view.
 */
package password;

import app.base.DelegatingHolder;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.ResetPwdReq;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

import helper.RsaUtil;

import net.ApiCallback;

import prefs.PreferenceStore;

import app.account.api.PasswordApi;

import app.common.res.StringRes;

import timer.SecondsCountDownTimer;

import analytics.AccountTracker;

public class SetPwdPresenter extends DelegatingHolder {
  /**
   * A value of 1 selects the reset request in submitPassword and turns on tracking in
   * SetPwdCallback; any other value selects setNewPassword.
   */
  public int mode;
  /**
   * This and the next three fields are read only by the mode 1 branch of submitPassword.
   */
  public String verificationCode;
  public String email;
  public String phone;
  public String ticket;

  public PasswordApi api = new PasswordApi();
  /**
   * Holds the running timer so a later startCountdown can cancel it; it is null until the first
   * lock.
   */
  public SecondsCountDownTimer countdown;

  /**
   * endTime is an absolute epoch-millisecond time. For example, endTime = now + 90000 gives a
   * 90000 ms timer. A time already past starts nothing and leaves any running timer as is.
   */
  public void startCountdown(long endTime) {
    long countdownValue = endTime - System.currentTimeMillis();
    if (countdownValue > 0) {
      // Cancelling first keeps two timers from ticking into the same view.
      if (countdown != null) countdown.cancel();
      countdown = new SecondsCountDownTimer(new SecondsCountDownTimer.CountDownListener() {
        @Override
        public void onTick(long millisUntilFinished) {
          if (!hasDelegate()) {
            return;
          }
          ((SetPwdView) delegate).updateCountdown(true, millisUntilFinished);
        }

        @Override
        public void onFinish() {
          if (!hasDelegate()) {
            return;
          }
          ((SetPwdView) delegate).updateCountdown(false, 0L);
        }
      });
      // The duration is set on the field before start, so the timer runs for the remaining time.
      countdown.millisInFuture = countdownValue;
      countdown.start();
    }
  }

  /**
   * Needs an attached delegate whose getContext is a SetPwdActivity; otherwise the casts or the
   * call throw.
   */
  public final SetPwdActivity getActivity() {
    return (SetPwdActivity) ((SetPwdView) delegate).getContext();
  }

  /**
   * 设置新密码
   */
  public void submitPassword() {
    try {
      // Only the mode 1 branch checks for a delegate and shows the loading dialog before sending.
      if (mode == 1) {
        if (!hasDelegate()) {
          return;
        }
        getActivity().showMessageDialog(getActivity().getString(StringRes.loadingMessage));
        ResetPwdReq req = new ResetPwdReq();
        req.email = email;
        req.phone = phone;
        req.ticket = ticket;
        req.verificationCode = verificationCode;
        // The password is encrypted before it is put on the request; every encrypt call in this
        // file uses the same key string.
        req.password = RsaUtil.encrypt(((SetPwdView) delegate).getPassword(),
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
        api.resetPassword(getActivity(), req, new ResetPwdCallback(this,
                getActivity(),
                BaseEncryptRes.class));
      } else {
        String newpass = RsaUtil.encrypt(((SetPwdView) delegate).getPassword(),
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
        api.setNewPassword(getActivity(), newpass, new SetPwdCallback(this,
                getActivity(),
                BaseEncryptRes.class));
      }
    } catch (Exception e) {
      // Encryption or request-building errors close the dialog and show the generic request-error
      // toast, so the screen is not left waiting.
      e.printStackTrace();
      getActivity().dismissDialog();
      getActivity().showToast(getActivity().getString(StringRes.requestError));
    }
  }

  /**
   * 验证旧密码是否正确
   */
  public void verifyOldPassword() {
    try {
      // The dialog opened here is dismissed on every failure path in handleFailure below.
      getActivity().showMessageDialog(getActivity().getString(StringRes.loadingMessage));
      String oldpass = RsaUtil.encrypt(((SetPwdView) delegate).getOldPassword(),
          "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
      api.verifyPassword(getActivity(), oldpass, new ApiCallback(getActivity(),
          BaseData.class) {
        @Override
        public void onSuccess(int code, Object data, String msg) {
          BaseData baseData = (BaseData) data;
          if (!hasDelegate()) {
            return;
          }
          AccountTracker.getInstance(getActivity()).reportVerifyResult(1, "");
          ((SetPwdView) delegate).onVerifySuccess();
        }

        @Override
        public void handleFailure(BaseData data, String msg) {
          if (!hasDelegate()) {
            return;
          }
          AccountTracker.getInstance(getActivity()).reportVerifyResult(0, String.valueOf(data));

          getActivity().dismissDialog();

          // Code 400003 goes to onPasswordError. Code 400411 acts only when errorExtend is
          // present; without it nothing more happens. Other codes go to ApiCallback.handleFailure.
          switch (data.code) {
            case 400003:
              ((SetPwdView) delegate).onPasswordError();
              break;
            // store the lock end time and count down until it
            case 400411:
              if (data.errorExtend != null) {
                PreferenceStore preferenceStore
                    = PreferenceStore.getInstance(getActivity());
                // The end time is committed to PreferenceStore before the countdown starts, so the
                // value is kept beyond this presenter.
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
          // Retry runs the whole check again, reopening the dialog and re-encrypting whatever the
          // old-password field now holds.
          verifyOldPassword();
        }
      });


    } catch (Exception e) {
      e.printStackTrace();
      getActivity().dismissDialog();
      getActivity().showToast(getActivity().getString(StringRes.requestError));
    }
  }
}
