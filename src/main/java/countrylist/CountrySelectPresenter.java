package countrylist;

import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

import http.HttpApiProvider;
import remote.ApiProvider;

/**
 * Holds the country list of the picker once it is loaded.
 */
public class CountrySelectPresenter {
    public CountrySelectView view;
    public ApiProvider apiProvider = new HttpApiProvider();
    public CountryData countryData;

    public CountrySelectActivity getView() {
        return (CountrySelectActivity) view;
    }

    /** The loaded countries, or null before they arrive. */
    public ArrayList getCountries() {
        return countryData == null ? null : countryData.countries;
    }
}
