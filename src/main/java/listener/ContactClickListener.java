package listener;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;

/**
 * The contacts button of the address form picks a contact, once the permission is there.
 */
public class ContactClickListener implements ContactInput.ContactClickListener {
    public final EditAddressActivity activity;

    public ContactClickListener(EditAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactClick() {
        if (activity.contactPicker.checkPermission()) {
            activity.contactPicker.pickContact();
        }
    }
}
