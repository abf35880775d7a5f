/*
 * Declares what the address editor screen gives its presenter: form field values and the default
 * flag, plus hooks for success, country refresh, the label and loading.
 */
package app.account;

import android.content.Context;

import mvp.MvpView;

public interface EditAddressView extends MvpView {
    void dismissLoading();

    String getAddress();

    String getDistrict();

    String getPhone();

    String getPostalCode();

    String getProvince();

    String getUserName();

    boolean isDefault();

    void onSuccess();

    void refreshCountry();

    void setLabelIndex(int index);

    Context getActivityContext();
}
