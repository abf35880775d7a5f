/*
 * Lets the user search and pick a country from a list. onCreate links a CountrySelectPresenter to
 * this activity, starts the country request through the presenter's ApiProvider with a
 * CountryDataCallback, and then builds an action bar whose custom view holds the search box.
 * showCountries creates the adapter on its first call, taking display options and the initial
 * selection from intent extras, and refilters on later calls. Each text change in the search box
 * also refilters through filterCountries, which reads the presenter's list. Row taps go to a
 * CountrySelectListener holding this activity.
 */
package com.transsion.xuanniao.account.login.view;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;

import com.transsion.xuanniao.account.model.data.CountryData;

import countrylist.CountryDataCallback;
import countrylist.CountrySelectPresenter;
import countrylist.CountrySelectView;
import http.HttpApiProvider;
import remote.ApiProvider;
import task.ScrollRunnable;
import app.overscroll.OverscrollEffects;

import java.util.ArrayList;

public class CountrySelectActivity
        extends BaseActivity
        implements CountrySelectView {

    public CountrySelectPresenter presenter;
    public CountryAdapter countryAdapter;
    public AutoCompleteTextView searchInput;

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityCountrySelect);
        presenter=new CountrySelectPresenter();
        presenter.view = this;
        ApiProvider apiProvider = presenter.apiProvider;
        CountrySelectActivity activity = presenter.getView();
        CountryDataCallback callback = new CountryDataCallback(presenter, presenter.getView(), CountryData.class);
        ((HttpApiProvider) apiProvider).request(activity, callback);
        // showCountries reads searchInput, which is assigned here, so this must run before the
        // first showCountries call.
        setupActionBar();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (presenter!=null){
            presenter.view = null;
        }
    }

    @Override
    public void showCountries(ArrayList countries) {
        // The current search text applies even on the first call, so data that arrives after the
        // user has typed already shows filtered.
        ArrayList<CountryData.Country> filtered = filterCountries(searchInput.getEditableText().toString());
        if (countryAdapter == null) {
            RecyclerView listView = findViewById(IdRes.countryList);
            // The first list is handed over as it is; setCountries copies each later list.
            countryAdapter = new CountryAdapter(this, filtered);
            // The "notShowCode" extra hides the code labels here and also picks the search hint in
            // setupActionBar.
            countryAdapter.hideCountryCode = getIntent().getBooleanExtra("notShowCode", false);
            // Missing extras come back as null; when both are null or empty, no row starts
            // flagged.
            countryAdapter.setSelectedCountry(getIntent().getStringExtra("countryCode"), getIntent().getStringExtra("countryName"));
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(countryAdapter);
            countryAdapter.listener = new CountrySelectListener(this);
            // ScrollRunnable runs 50 ms later, after the adapter and layout manager have been
            // attached.
            listView.postDelayed(new ScrollRunnable(this, listView), 50L);
            OverscrollEffects.apply(listView, 0);
        } else {
            countryAdapter.setCountries(filtered);
        }
        // The empty view is shown only when nothing matches
        boolean showEmpty = filtered == null || filtered.isEmpty();
        findViewById(IdRes.emptyView).setVisibility(showEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null while the presenter has no list, and the list from getCountries when the query
     * is empty; otherwise it returns a new list of matches. A country matches when its display
     * name, country field or code contains the query, ignoring case, and it is added once even if
     * several fields match. Example: the query "44" keeps every country whose code contains "44",
     * such as "44" or "244".
     */
    public final ArrayList filterCountries(String query) {
        ArrayList countries = presenter.getCountries();
        if (countries == null) {
            return null;
        }
        if (TextUtils.isEmpty(query)) {
            return presenter.getCountries();
        }
        ArrayList<CountryData.Country> matches = new ArrayList<>();
        for (CountryData.Country country : (ArrayList<CountryData.Country>) presenter.getCountries()) {
            if (!country.displayName.toLowerCase().contains(query.toLowerCase())) {
                if (!country.country.toLowerCase().contains(query.toLowerCase())) {
                    if (country.code.toLowerCase().contains(query.toLowerCase())) {
                        matches.add(country);
                    }
                } else {
                    matches.add(country);
                }
            } else {
                matches.add(country);
            }
        }
        return matches;
    }

    public final void setupActionBar() {
        // The mask covers show home, show title and show custom. The value keeps only the custom
        // view among those, and home-as-up is left to the next line.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setCustomView(LayoutRes.actionBarSearch);
        // searchInput comes from the custom view set on the line above, so these two calls must
        // stay in this order.
        searchInput = (AutoCompleteTextView) getActionBar().getCustomView().findViewById(IdRes.searchInput);
        ImageView backIcon = (ImageView) getActionBar().getCustomView().findViewById(IdRes.backIcon);
        // The back icon is optional in the layout and gets its drawable only when present.
        if (backIcon != null) {
            backIcon.setImageResource(DrawableRes.backIcon);
        }
        ImageView clearButton= getActionBar().getCustomView().findViewById(IdRes.clearButton);
        // The hint follows the same extra that hides the code labels in the list.
        if (getIntent().getBooleanExtra("notShowCode", false)) {
            searchInput.setHint(getString(StringRes.searchCountryHint));
        }else{
            searchInput.setHint(getString(StringRes.searchCountryCodeHint));
        }


        searchInput.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        searchInput.addTextChangedListener(
                new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                        // Whitespace-only text hides the clear button, but filtering still uses
                        // the untrimmed text.
                        if (count < 0 || sequence.toString().trim().length() <= 0) {
                            clearButton.setVisibility(View.GONE);
                        } else {
                            clearButton.setVisibility(View.VISIBLE);
                        }
                        // Before the first showCountries call there is no adapter, so typing only
                        // toggles the clear button until data arrives.
                        if (countryAdapter != null) {
                            ArrayList<CountryData.Country> country =
                                    filterCountries(sequence.toString());
                            countryAdapter.setCountries(country);

                            // filterCountries returns null only while the presenter has no list,
                            // and that case also shows the empty view.
                            findViewById(IdRes.emptyView).setVisibility(
                                    country != null && !country.isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }
                });
        clearButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearSearch(view);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, but the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void clearSearch(View view) {
        // Setting empty text fires onTextChanged, which hides the clear button and restores the
        // full list.
        searchInput.setText("");
    }
}
