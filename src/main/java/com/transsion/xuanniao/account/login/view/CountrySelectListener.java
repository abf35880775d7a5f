package com.transsion.xuanniao.account.login.view;

import android.app.Activity;
import android.content.Intent;

import com.transsion.xuanniao.account.model.data.CountryData;

/**
 * A picked country is the picker's result: its calling code (key_cc), shown name (key_name) and
 * English name (key_name_en).
 */
public class CountrySelectListener implements CountryAdapter.OnCountrySelectedListener {
    public final CountrySelectActivity activity;

    public CountrySelectListener(CountrySelectActivity activity) {
        this.activity = activity;
    }

    public void onCountrySelected(CountryData.Country country) {
        Intent data = new Intent();
        data.putExtra("key_cc", country.code);
        data.putExtra("key_name", country.displayName);
        data.putExtra("key_name_en", country.country);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
