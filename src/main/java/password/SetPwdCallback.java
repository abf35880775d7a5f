/*
 * Handles the reply to SetPwdPresenter's password request. It matches ResetPwdCallback in its
 * dialog, view and failure-code handling, but it reports reset results to AccountTracker only when
 * the presenter's mode is 1 at callback time. A retry resubmits through the presenter.
 */
package password;

import android.content.Context;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;

import net.ApiCallback;

import app.common.res.StringRes;

import analytics.AccountTracker;

public class SetPwdCallback extends ApiCallback {
  public final SetPwdPresenter presenter;

  public SetPwdCallback(SetPwdPresenter presenter,
      Context context, Class dataClazz) {
    super(context, dataClazz);
    this.presenter = presenter;
  }

  @Override
  public void onSuccess(int code, Object data, String msg) {
    BaseEncryptRes encryptRes = (BaseEncryptRes) data;

    // With no delegate attached the reply is dropped: no dialog change and no tracking.
    if (!presenter.hasDelegate()) {
      return;
    }
    presenter.getActivity().dismissDialog();
    ((SetPwdView) presenter.delegate).onPasswordSet();

    // mode is read when the reply arrives, not when the request was sent.
    if (presenter.mode == 1) {

      AccountTracker.getInstance(presenter.getActivity()).reportResetResult(1, "");
    }
  }

  @Override
  public void handleFailure(BaseData data, String msg) {
    if (!presenter.hasDelegate()) {
      return;
    }
    if (presenter.mode == 1) {
      AccountTracker.getInstance(presenter.getActivity()).reportResetResult(0, String.valueOf(data.code));
    }

    // Codes 400009, 400416 and 400108 close the dialog here. Any other code, including those
    // tracked above, goes to ApiCallback.handleFailure.
    switch (data.code) {
      case 400009:
        presenter.getActivity().dismissDialog();
        ((SetPwdView) presenter.delegate).onVerifyCodeInvalid();
        break;

      case 400416:
        presenter.getActivity().dismissDialog();
        presenter.getActivity().showToast(presenter.getActivity().getString(StringRes.errorCode400416));
        break;

      case 400108:
        presenter.getActivity().dismissDialog();
        presenter.getActivity().showToast(presenter.getActivity().getString(StringRes.errorCode400108));
        break;

      default:
        super.handleFailure(data, msg);
        break;
    }
  }

  @Override
  public void onRetry() {
    if (!presenter.hasDelegate()) {
      return;
    }
    // Retry calls submitPassword, which picks the request type from the current mode.
    presenter.submitPassword();
  }
}
