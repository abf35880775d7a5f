/*
 * Screen contract that VerifyPwdPresenter uses to read the password and show results and the
 * countdown.
 */
package password;

import mvp.MvpView;

public interface VerifyPwdView extends MvpView {
  String getPassword();

  void updateCountdown(boolean finished, long remainMs);

  void onPasswordError();

  void onSuccess();
}
