/*
 * Receives the country list for VerifyPhonePresenter. It stores the reply in countryData and, when
 * the reply is non-null, asks the PhoneVerifyView held in presenter.view to refresh the country.
 */
package app.verify;

import verify.VerifyPhonePresenter;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CountryData;

import net.ApiCallback;

public class ResetCountryCallback extends ApiCallback {

    public final VerifyPhonePresenter presenter;

    public ResetCountryCallback(VerifyPhonePresenter presenter, Context ctx, Class<?> clazz) {
        super(ctx, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int code, Object data, String message) {

        CountryData res = (CountryData) data;
        if (!presenter.hasDelegate()) {
            return;
        }
        presenter.countryData = res;
        // Unlike EmergencyCountryCallback, this checks only the reply itself. A reply whose
        // countries list is null still triggers onCountryChanged.
        if (res != null) {
            ((PhoneVerifyView) presenter.view).onCountryChanged();
        }

    }

    /**
     * A retry is a no-op, so no second country request is made.
     */
    @Override
    public void onRetry() {

    }
}
