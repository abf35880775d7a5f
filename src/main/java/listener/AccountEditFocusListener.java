package listener;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Follows the login screen's account field: when its focus last changed.
 */
public class AccountEditFocusListener implements AccountInput.AccountFocusListener {
    public final LoginActivity owner;
    public long focusTime;

    public AccountEditFocusListener(LoginActivity owner) {
        this.owner = owner;
    }
}
