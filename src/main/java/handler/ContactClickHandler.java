package handler;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;

/**
 * The contacts button of the emergency contact form picks a contact, once the permission is there.
 */
public class ContactClickHandler implements ContactInput.ContactClickListener {
    public final BindingEmergencyContactActivity activity;

    public ContactClickHandler(BindingEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactClick() {
        if (activity.resultDispatcher.checkPermission()) {
            activity.resultDispatcher.pickContact();
        }
    }
}
