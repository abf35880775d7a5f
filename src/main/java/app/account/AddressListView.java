/*
 * Declares the address list screen's display callback and its Context access.
 */
package app.account;

import java.util.ArrayList;

import android.content.Context;

import mvp.MvpView;

public interface AddressListView extends MvpView {
    void showAddresses(ArrayList arrayList);

    Context getActivityContext();
}
