package countrylist;

import android.content.Context;

import java.util.ArrayList;

import mvp.MvpView;

/**
 * The country picker as its presenter sees it.
 */
public interface CountrySelectView extends MvpView {
    Context getActivityContext();

    void showCountries(ArrayList countries);
}
