/*
 * Handles the response to an address update started by EditAddressPresenter.save, reporting to
 * AccountTracker and the view only while the presenter still has a delegate.
 */
package app.account;

import android.content.Context;

import analytics.AccountTracker;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import net.ApiCallback;

public class SaveAddressCallback extends ApiCallback {
    public final EditAddressPresenter presenter;

    /**
     * Retry calls save again; with address still set, the form goes out as another update.
     */
    @Override
    public void onRetry() {
        if (this.presenter.hasDelegate()) {
            this.presenter.save();
        }
    }

    public SaveAddressCallback(EditAddressPresenter presenter, Context context, Class cls) {
        super(context, cls);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int rspGuid, Object data, String msg) {
        if (this.presenter.hasDelegate()) {
            AccountTracker.of(this.presenter.getView()).track(1, null);
            this.presenter.getView().dismissDialog();
            ((EditAddressView) this.presenter.delegate).onSuccess();
        }
    }

    @Override
    public void handleFailure(BaseData baseEncryptRes, String msg) {
        if (this.presenter.hasDelegate()) {
            // Failure is tracked with the server code before ApiCallback's own handling runs; with
            // no delegate, nothing happens.
            AccountTracker.of(this.presenter.getView()).track(0, String.valueOf(baseEncryptRes.code));
            super.handleFailure(baseEncryptRes, msg);
        }
    }
}
