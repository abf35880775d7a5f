/*
 * Receives the country list for an EditAddressPresenter, stores it on the presenter and asks the
 * view to redraw its country.
 */
package app.account;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CountryData;

import net.ApiCallback;

public class CountryListCallback extends ApiCallback {
    public final EditAddressPresenter presenter;

    /**
     * Retry does nothing, so a failed country fetch is not repeated.
     */
    @Override
    public void onRetry() {
    }

    public CountryListCallback(EditAddressPresenter presenter, Context context, Class cls) {
        super(context, cls);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int rspGuid, Object o, String msg) {
        CountryData data = (CountryData) o;
        // Skipped once the view is gone; a null result still replaces countryData but does not
        // refresh the view.
        if (this.presenter.hasDelegate()) {
            EditAddressPresenter editAddressPresenter = this.presenter;
            editAddressPresenter.countryData = data;
            if (data != null) {
                ((EditAddressView) editAddressPresenter.delegate).refreshCountry();
            }
        }
    }
}
