package http;

import android.content.Context;

import app.account.api.CountryDataStore;
import net.ApiCallback;
import remote.ApiProvider;

/**
 * The country list: the one cached for the language, else the bundled one.
 */
public class HttpApiProvider implements ApiProvider {

    @Override
    public void request(Context context, ApiCallback callback) {
        new CountryDataStore().loadCountryDataAsync(context, callback);
    }
}
