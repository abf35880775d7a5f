/*
 * Collects an address form from the attached EditAddressView, adds the presenter's own country
 * fields, and sends it through AddressApi either as a new address or as an update of address. Both
 * paths show a loading dialog, record success or the failure code with AccountTracker, and restart
 * save on retry. countryData, filled by CountryListCallback, feeds the dial-code lookup, whose
 * result is cached in dialCode.
 */
package app.account;

import android.text.TextUtils;

import analytics.AccountTracker;

import app.account.api.AddressApi;
import app.base.DelegatingHolder;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AddAddressReq;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.CountryData;

import net.ApiCallback;

import velbelor.StringBuilderUtil;

import app.common.res.StringRes;

import java.util.ArrayList;

public class EditAddressPresenter extends DelegatingHolder {
    public AddressesListRes.Address address;
    public String dialCode;
    public String postalCode;
    public String country;
    public String countryCode;
    public int labelIndex;
    public String countryNameEn;
    public String label;
    public CountryData countryData;
    public AddressApi model = new AddressApi();

    /**
     * Assumes a delegate is attached; the callbacks test hasDelegate before calling it.
     */
    public final EditAddressActivity getView() {
        return (EditAddressActivity) ((EditAddressView) this.delegate).getContext();
    }

    /**
     * Reads the form fields from the view at call time, so a retry sends the current contents; the
     * label falls back to an empty string through getLabel.
     */
    public final AddAddressReq buildRequest(String id) {
        AddAddressReq request = new AddAddressReq();
        request.id = id;
        request.userName = ((EditAddressView) this.delegate).getUserName();
        request.label = getLabel();
        request.address = ((EditAddressView) this.delegate).getAddress();
        request.phone = ((EditAddressView) this.delegate).getPhone();
        request.country = this.country;
        request.countryCode = this.countryCode;
        request.province = ((EditAddressView) this.delegate).getProvince();
        request.district = ((EditAddressView) this.delegate).getDistrict();
        request.postalCode = ((EditAddressView) this.delegate).getPostalCode();
        request.defaultFlag = ((EditAddressView) this.delegate).isDefault();
        return request;
    }

    public void save() {
        getView().showMessageDialog(getView().getString(StringRes.loading));
        // A new address goes out with a null id through addAddress. An existing one, which the
        // retry of its update brings back here, goes out under its id through updateAddress.
        AddAddressReq request = buildRequest(this.address != null ? this.address.id : null);
        try {
            // Updates go through SaveAddressCallback and adds through the inline callback below;
            // both report success and failure the same way.
            if (this.address != null) {
                this.model.updateAddress(getView(), request, new SaveAddressCallback(this, getView(), BaseEncryptRes.class));
                return;
            }
            this.model.addAddress(getView(), request, new ApiCallback(getView(), BaseEncryptRes.class) {
                @Override
                public void onSuccess(int rspGuid, Object data, String msg) {
                    // The response can arrive after the screen is closed, so the view is touched
                    // only while a delegate remains.
                    if (EditAddressPresenter.this.hasDelegate()) {
                        AccountTracker.of(EditAddressPresenter.this.getView()).track(1, null);
                        EditAddressPresenter.this.getView().dismissDialog();
                        ((EditAddressView) EditAddressPresenter.this.delegate).onSuccess();
                    }
                }

                @Override
                public void handleFailure(BaseData baseEncryptRes, String msg) {
                    if (EditAddressPresenter.this.hasDelegate()) {
                        // Failure is tracked as 0 with the server code, and then ApiCallback's own
                        // handling runs.
                        AccountTracker.of(EditAddressPresenter.this.getView()).track(0, String.valueOf(baseEncryptRes.code));
                        super.handleFailure(baseEncryptRes, msg);
                    }
                }

                @Override
                public void onRetry() {
                    if (EditAddressPresenter.this.hasDelegate()) {
                        EditAddressPresenter.this.save();
                    }
                }
            });
        } catch (Exception e) {
            // Reached if starting the request throws; the dialog opened above is closed and a
            // generic error is shown.
            e.printStackTrace();
            getView().dismissDialog();
            getView().showToast(getView().getString(StringRes.request_error));
        }
    }

    /**
     * Null until a country list has been stored.
     */
    public ArrayList getCountries() {
        CountryData countryData = this.countryData;
        if (countryData != null) {
            return countryData.countries;
        }
        return null;
    }

    /**
     * Fills dialCode lazily from the country list. If it is still empty it is returned as is (null
     * or empty); otherwise it gets a plus sign, so 86 becomes +86.
     */
    public String getDialingCode() {
        if (TextUtils.isEmpty(this.dialCode)) {
            this.dialCode = CountryData.getCountryCode(((EditAddressView) this.delegate).getContext(), getCountries());
        }
        if (TextUtils.isEmpty(this.dialCode)) {
            return this.dialCode;
        }
        return StringBuilderUtil.newStringBuilder("+").append(this.dialCode).toString();
    }

    /**
     * Shares the dialCode cache with getDialingCode and returns it without the plus sign; the
     * countryCode field is not read.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(this.dialCode)) {
            this.dialCode = CountryData.getCountryCode(((EditAddressView) this.delegate).getContext(), getCountries());
        }
        return this.dialCode;
    }

    /**
     * Never returns null, so the request label is at least an empty string.
     */
    public String getLabel() {
        if (TextUtils.isEmpty(this.label)) {
            return "";
        }
        return this.label;
    }
}
