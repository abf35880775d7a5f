/*
 * Receives the loaded CountryData and, while the presenter still has a view, stores it on the
 * presenter and shows its countries. onRetry does nothing.
 */
package countrylist;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CountryData;

import net.ApiCallback;

/**
 * Hands the loaded country list to the picker.
 */
public class CountryDataCallback extends ApiCallback<CountryData> {
    public final CountrySelectPresenter presenter;

    public CountryDataCallback(CountrySelectPresenter presenter, Context context, Class<CountryData> responseClass) {
        super(context, responseClass);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int code, CountryData data, String tag) {
        // A null view or null data returns before anything is stored, so the presenter keeps any
        // list it already had.
        if (presenter.view == null || data == null) {
            return;
        }
        presenter.countryData = data;
        presenter.view.showCountries(data.countries);
    }

    @Override
    public void onRetry() {
    }
}
