package bindphone;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CountryData;

import net.ApiCallback;

/**
 * Hands the loaded country list to the phone binding screen, which then shows its calling code.
 */
public class CountryDataCallback extends ApiCallback<CountryData> {
    public final BindingPhonePresenter presenter;

    public CountryDataCallback(BindingPhonePresenter presenter, Context context, Class<CountryData> responseClass) {
        super(context, responseClass);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int code, CountryData data, String tag) {
        if (presenter.hasDelegate() && data != null) {
            presenter.countryData = data;
            presenter.view.refreshCountryCode();
        }
    }

    @Override
    public void onRetry() {
    }
}
