/*
 * Reports the edit to the tracker, then opens EditAddressActivity for result with the address
 * whose edit button was tapped. The list position comes from the view's tag, which is set during
 * bind. The activity and its request code come through the adapter's listener.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Intent;
import android.view.View;

import com.transsion.xuanniao.account.model.data.AddressesListRes;

import app.common.res.StringRes;
import analytics.AccountTracker;

public class AddressClickListener implements View.OnClickListener {
    public final AddressAdapter adapter;

    public AddressClickListener(AddressAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is turned into text and parsed, so a view with no tag gives "null" and
        // Integer.parseInt throws NumberFormatException.
        String index = String.valueOf(v.getTag());
        int position = Integer.parseInt(index);
        if (adapter.listener != null) {
            AddressesListRes.Address addressModel = null;
            // With a null list the editor still opens, but the address extra is null.
            if (adapter.addresses != null) {
                addressModel = (AddressesListRes.Address) adapter.addresses.get(position);
            }
            MyAddressActivity activity = ((MyAddressActivity.ItemClickHandler) adapter.listener).owner;
            AccountTracker.getInstance(activity).reportAddressEdit();
            Intent intent = new Intent(activity, EditAddressActivity.class);
            intent.putExtra("title", StringRes.editAddressTitle);
            intent.putExtra("address", addressModel);
            activity.startActivityForResult(intent, activity.editRequestCode);
        }
    }
}
