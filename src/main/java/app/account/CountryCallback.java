/*
 * Receives CountryData from an ApiCallback request, and only while the presenter still has a view
 * attached stores it in presenter.countryData and calls onClearFailed on that view; a retry
 * request does nothing.
 */
package app.account;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CountryData;
import net.ApiCallback;

public class CountryCallback extends ApiCallback<CountryData> {
    public final ProfilePresenter presenter;


    public CountryCallback(ProfilePresenter presenter, Context mContext, Class<CountryData> responseClass) {
        super(mContext, responseClass);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int code, CountryData data, String tag) {
        if (presenter.hasDelegate()) {
            presenter.countryData = data;
            presenter.delegate.onClearFailed();
        }
    }

    @Override
    public void onRetry() {

    }


}
