package callback;

import java.util.ArrayList;

/**
 * Hears the theme list requests of ThemesListPresenter.
 */
public interface RankDataListener {

    /**
     * One page of themes and the page count.
     */
    void onThemesLoaded(ArrayList list, int pageCount);

    void onLoadFailed(int errorCode);

    /**
     * The user's purchase list arrived.
     */
    void onPurchaseChecked(boolean loaded);
}
