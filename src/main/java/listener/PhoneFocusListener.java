package listener;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;

/**
 * Lets the address form's phone field tell the form when it gains or loses focus.
 */
public class PhoneFocusListener implements PhoneInput.EditFocusCallback {
    public final EditAddressActivity activity;

    public PhoneFocusListener(EditAddressActivity activity) {
        this.activity = activity;
    }
}
