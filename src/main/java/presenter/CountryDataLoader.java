package presenter;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.model.data.CountryData;

import account.AccountManager;
import net.ApiCallback;

/**
 * Hands the loaded country list to the login screen: the calling code chosen before, else the
 * one of the SIM or the locale, then the remembered account.
 */
public class CountryDataLoader extends ApiCallback<CountryData> {
    public final LoginPresenter presenter;

    public CountryDataLoader(LoginPresenter presenter, Context context, Class<CountryData> responseClass) {
        super(context, responseClass);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int code, CountryData data, String tag) {
        if (!presenter.isAttached() || data == null) {
            return;
        }
        presenter.countryList = data;
        if (TextUtils.isEmpty(presenter.cc)) {
            presenter.cc = CountryData.getCountryCode(context, data.countries);
        }
        presenter.countryName = context.getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE)
                .getString("country_name", presenter.countryName);
        presenter.view.restoreLastAccount();
    }

    @Override
    public void onRetry() {
    }
}
