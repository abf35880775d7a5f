/*
 * Forwards a tap on a row's radio button just like a row tap: the bound Country goes to the
 * adapter's listener, cast to CountrySelectListener, and a null listener means no action.
 */
package com.transsion.xuanniao.account.login.view;

import android.view.View;

import com.transsion.xuanniao.account.model.data.CountryData;

public class CountryRadioClickListener implements View.OnClickListener {

    public final CountryAdapter adapter;
    public final CountryData.Country country;

    public CountryRadioClickListener(CountryAdapter adp, CountryData.Country ctry) {
        adapter = adp;
        country = ctry;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            ((CountrySelectListener) adapter.listener).onCountrySelected(country);
        }
    }
}
