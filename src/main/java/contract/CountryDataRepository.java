package contract;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CountryData;

import net.ApiCallback;

/**
 * Where the country list is kept: saved per language and loaded back, off the main thread.
 */
public interface CountryDataRepository {
    void saveCountryDataAsync(Context context, CountryData data);

    void loadCountryDataAsync(Context context, ApiCallback callback);
}
