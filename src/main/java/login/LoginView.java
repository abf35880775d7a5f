/*
 * Callbacks that PalmIdApi.refreshToken reports to its delegate after a token refresh.
 */
package login;

import mvp.MvpView;

public interface LoginView extends MvpView {
  void onRefreshSuccess();
  void onRefreshFailure(int errCode, String  msg);
  void onSessionExpired();
}
