/*
 * On a long press of an address row, shows a list dialog with two menu entries. The chosen entry
 * is handled by action.AddressMenuClick for the address captured when the row was bound.
 */
package com.transsion.xuanniao.account.center.view;

import android.view.View;

import com.transsion.xuanniao.account.model.data.AddressesListRes;

import app.common.res.StringRes;
import app.common.res.ThemeColors;
import app.dialog.AppDialog;

public class AddressLongClickListener implements View.OnLongClickListener {
    public final AddressAdapter adapter;
    public final AddressesListRes.Address address;

    public AddressLongClickListener(AddressAdapter adapter, AddressesListRes.Address address) {
        this.adapter = adapter;
        this.address = address;
    }

    @Override
    public boolean onLongClick(View v) {
        // No menu is shown until the adapter's listener is set. The listener must be a
        // MyAddressActivity.ItemClickHandler, which supplies the activity.
        if (adapter.listener != null) {
            AddressesListRes.Address address = this.address;
            AddressAdapter.AddressItemListener listener = adapter.listener;
            MyAddressActivity activity = ((MyAddressActivity.ItemClickHandler) listener).owner;
            new AppDialog.Builder(activity, ThemeColors.listDialog)
                    .setTitle(activity.getString(StringRes.addressMenuTitle))
                    .setItems(new String[]{activity.getString(StringRes.addressMenuFirst),
                            activity.getString(StringRes.addressMenuSecond)},
                            new action.AddressMenuClick(activity, address)).show();
        }
        // Returning false reports the long press as not consumed, even when the menu was shown.
        return false;
    }
}
