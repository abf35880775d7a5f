/*
 * Opens CountrySelectActivity for a result when the calling code is tapped, passing along the
 * presenter's current country code and name.
 */
package listener;

import android.content.Intent;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * A tap on the calling code opens the country picker on the country chosen now.
 */
public class AccountInputListener implements AccountInput.AccountInputListener {
    public final LoginActivity activity;

    public AccountInputListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCcClick() {
        Intent intent = new Intent(activity, CountrySelectActivity.class);
        intent.putExtra("countryCode", activity.presenter.getCountryCode());
        intent.putExtra("countryName", activity.presenter.countryName);
        // The picker opens on the current code and name, and its result comes back with request
        // code activity.requestCountry.
        activity.startActivityForResult(intent, activity.requestCountry);
    }
}
