/*
 * Turns a tap in an address's long-press menu into an action on the list screen. Index 0 opens
 * EditAddressActivity with the edit title and the address, and every other index asks the
 * activity's presenter to delete the address by its id.
 */
package action;

import android.content.DialogInterface;
import android.content.Intent;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import app.common.res.StringRes;

/**
 * The long-press menu of an address: the first item edits it, the second deletes it.
 */
public class AddressMenuClick implements DialogInterface.OnClickListener {
    public final MyAddressActivity activity;
    public final AddressesListRes.Address address;

    public AddressMenuClick(MyAddressActivity activity, AddressesListRes.Address address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent intent = new Intent(activity, EditAddressActivity.class);
            intent.putExtra("title", StringRes.editAddressTitle);
            intent.putExtra("address", address);
            // Started for a result, so the list screen can react when the edit finishes, matched
            // by its edit request code.
            activity.startActivityForResult(intent, activity.editRequestCode);
        } else {
            activity.presenter.deleteAddress(address.id);
        }
    }
}
