/*
 * Receives the country list for VerifyAccountPresenter. It stores the reply in countryData and,
 * when the reply is non-null, notifies the view. The presenter's lazily cached country code reads
 * this data only while its cached code is still empty.
 */
package app.verify;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CountryData;

import net.ApiCallback;

public class VerifyCountryCallback extends ApiCallback {

    public final VerifyAccountPresenter presenter;

    public VerifyCountryCallback(VerifyAccountPresenter presenter, Context ctx, Class<?> clazz) {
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
        // Null replies are stored but do not notify the view. A reply with a null countries list
        // still notifies it.
        if (res != null) {
            ((VerifyAccountView) presenter.delegate).onCountryChanged();
        }

    }

    /**
     * A retry does nothing, so a failed country load is not requested again from here.
     */
    @Override
    public void onRetry() {

    }
}
