/*
 * Scrolls the country list so that the first country marked selected in the activity's adapter
 * sits at the top; it does nothing when the adapter or its list is missing or no country is
 * selected.
 */
package task;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

/**
 * Scrolls the country list to the selected country.
 */
public class ScrollRunnable implements Runnable {
    public final CountrySelectActivity activity;
    public final RecyclerView listView;

    public ScrollRunnable(CountrySelectActivity activity, RecyclerView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void run() {
        if (activity.countryAdapter == null || activity.countryAdapter.countries == null) {
            return;
        }
        for (int i = 0; i < activity.countryAdapter.countries.size(); i++) {
            // Each entry is cast to CountryData.Country, so the adapter's list must hold only
            // those; the first selected one is placed flush with the list's top edge by offset 0.
            if (((CountryData.Country) activity.countryAdapter.countries.get(i)).isSelected) {
                ((LinearLayoutManager) listView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
