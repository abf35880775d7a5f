/*
 * Loads the user's address list through AddressApi, keeps it in addresses and hands it to the
 * view. Deleting posts the id to the remove endpoint directly through NetClient when LoginGuard
 * reports a login. It then drops the matching entry from the local list and shows the result
 * instead of reloading.
 */
package app.account;

import android.app.Activity;

import app.account.api.AddressApi;
import app.base.BaseActivity;
import app.base.DelegatingHolder;

import guard.LoginGuard;

import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

import app.common.res.StringRes;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAddressPresenter extends DelegatingHolder {
    public ArrayList addresses;
    public AddressApi model = new AddressApi();

    public final MyAddressActivity getView() {
        return (MyAddressActivity) ((AddressListView) this.delegate).getContext();
    }

    public void loadAddresses(boolean needDialog) {
        // Retries pass false, so a retry does not open a second dialog.
        if (needDialog) {
            getView().showMessageDialog(getView().getString(StringRes.loading));
        }
        try {
            this.model.listAddresses(getView(), new ApiCallback(getView(), AddressesListRes.class) {
                @Override
                public void onSuccess(int rspGuid, Object o, String msg) {
                    AddressesListRes data = (AddressesListRes) o;
                    if (MyAddressPresenter.this.hasDelegate()) {
                        // Dismissed even when no dialog was requested; the new list replaces the
                        // old one.
                        MyAddressPresenter.this.getView().dismissDialog();
                        MyAddressPresenter myAddressPresenter = MyAddressPresenter.this;
                        myAddressPresenter.addresses = data.addresses;
                        ((AddressListView) myAddressPresenter.delegate).showAddresses(MyAddressPresenter.this.addresses);
                    }
                }

                @Override
                public void onRetry() {
                    if (MyAddressPresenter.this.hasDelegate()) {
                        MyAddressPresenter.this.loadAddresses(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getView().dismissDialog();
            getView().showToast(getView().getString(StringRes.request_error));
        }
    }

    public void deleteAddress(String addressId) {
        getView().showMessageDialog(getView().getString(StringRes.loading));
        BaseActivity activity = getView();
        ApiCallback callback = new ApiCallback(getView(), BaseData.class) {
            @Override
            public void onSuccess(int rspGuid, Object data, String msg) {
                if (MyAddressPresenter.this.hasDelegate()) {
                    MyAddressPresenter.this.getView().dismissDialog();
                    // Removes only the first entry whose id matches; if none matches, the list is
                    // shown unchanged.
                    int i = 0;
                    while (true) {
                        if (i >= MyAddressPresenter.this.addresses.size()) {
                            break;
                        } else if (((AddressesListRes.Address) MyAddressPresenter.this.addresses.get(i)).id.equals(addressId)) {
                            MyAddressPresenter.this.addresses.remove(i);
                            break;
                        } else {
                            i++;
                        }
                    }
                    ((AddressListView) MyAddressPresenter.this.delegate).showAddresses(MyAddressPresenter.this.addresses);
                }
            }

            @Override
            public void onRetry() {
                if (MyAddressPresenter.this.hasDelegate()) {
                    MyAddressPresenter.this.deleteAddress(addressId);
                }
            }
        };
        // The request body carries just the address id.
        HashMap map = new HashMap<>();
        map.put("id", addressId);
        LoginGuard loginGuard = LoginGuard.Holder.instance;
        if (loginGuard.isLoggedIn(activity)) {
            new NetClient().request(activity, ApiPaths.buildUrl("/app/address/remove"), map, callback);
        } else {
            if (activity instanceof BaseActivity) {
                activity.dismissDialog();
            }
            if (activity instanceof Activity) {
                loginGuard.requestLogin(activity);
            }
        }
    }
}
