/*
 * Receives the country list reply and stores it on EmergencyContactPresenter.countryData, where
 * getCountryCode resolves the code lazily. It notifies the view only when the reply includes a
 * countries list.
 */
package app.emergency;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CountryData;

import net.ApiCallback;

public class EmergencyCountryCallback extends ApiCallback {

    public final EmergencyContactPresenter presenter;

    public EmergencyCountryCallback(EmergencyContactPresenter presenter, Context ctx, Class<?> clazz) {
        super(ctx, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int code, Object data, String message) {

        CountryData res = (CountryData) data;
        if (!presenter.hasDelegate()) {
            return;
        }
        // The reply is stored even when null or missing its list. getCountryCode then keeps
        // returning "" until usable data arrives.
        presenter.countryData = res;
        if (res != null && res.countries != null) {
            ((EmergencyContactView) presenter.delegate).onCountryLoaded();
        }

    }

    /**
     * A retry does nothing, so a failed country load is not requested again from here.
     */
    @Override
    public void onRetry() {

    }
}
