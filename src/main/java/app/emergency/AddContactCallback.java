/*
 * Handles the server reply to the add-emergency-contact request that
 * EmergencyContactPresenter.saveContact posts. On success it records a tracker event, closes the
 * progress dialog and tells the view the contact was saved. On failure it records the error code,
 * and a retry calls saveContact again.
 */
package app.emergency;

import android.content.Context;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import net.ApiCallback;

import analytics.AccountTracker;

public class AddContactCallback extends ApiCallback {

    public final EmergencyContactPresenter presenter;

    public AddContactCallback(EmergencyContactPresenter presenter, Context ctx, Class<?> clazz) {
        super(ctx, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int code, Object data, String message) {

        BaseData response = (BaseData) data;
        if (!presenter.hasDelegate()) {
            return;
        }
        // A success is tracked as 1 with an empty detail. The failure path below tracks 0 with the
        // server code as text, so a code of 400100 is sent as "400100".
        AccountTracker.get(presenter.getActivity()).track(1, "");
        presenter.getActivity().dismissDialog();
        ((EmergencyContactView) presenter.delegate).onSuccess();
    }

    @Override
    public void handleFailure(BaseData base, String msg) {
        // The base failure handling runs first. It still runs when the view has gone; only the
        // tracking after it is skipped.
        super.handleFailure(base, msg);
        if (!presenter.hasDelegate()) {
            return;
        }
        AccountTracker.get(presenter.getActivity()).track(0, base.code+"");
    }

    @Override
    public void onRetry() {
        if (!presenter.hasDelegate()) {
            return;
        }
        // saveContact builds the request again from the current form fields rather than resending
        // the old one.
        presenter.saveContact();
    }
}
