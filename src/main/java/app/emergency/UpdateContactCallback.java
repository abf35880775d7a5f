/*
 * Handles the reply to the update-contact request from EmergencyContactPresenter.saveContact. On
 * success it closes the dialog and tells the view. It records no tracker event and does not
 * override failure handling, so failures get the base ApiCallback behaviour.
 */
package app.emergency;

import android.content.Context;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import net.ApiCallback;

public class UpdateContactCallback extends ApiCallback {

    public final EmergencyContactPresenter presenter;

    public UpdateContactCallback(EmergencyContactPresenter presenter, Context ctx, Class<?> clazz) {
        super(ctx, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int code, Object data, String message) {

        BaseData response = (BaseData) data;
        if (!presenter.hasDelegate()) {
            return;
        }
        presenter.getActivity().dismissDialog();
        ((EmergencyContactView) presenter.delegate).onSuccess();
    }

    @Override
    public void onRetry() {
        if (!presenter.hasDelegate()) {
            return;
        }
        // Retrying reruns saveContact. The update branch is still chosen while the presenter's
        // emergency id is non-empty.
        presenter.saveContact();
    }
}
