package listener;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;

/**
 * Lets the address form's contact field tell the form when it gains or loses focus.
 */
public class ContactFocusListener implements ContactInput.ContactFocusListener {
    public final EditAddressActivity activity;

    public ContactFocusListener(EditAddressActivity activity) {
        this.activity = activity;
    }
}
