package listener;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Lets the code field report, when it loses focus, what kind of account the login screen holds.
 */
public class SmsEditFocusListener implements SmsCodeInput.EditFocusCallback {
    public final LoginActivity page;

    public SmsEditFocusListener(LoginActivity page) {
        this.page = page;
    }
}
