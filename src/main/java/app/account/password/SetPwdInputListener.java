/*
 * Registers the set-password screen as the focus-change callback for its password input,
 * overriding no callback methods here.
 */
package app.account.password;

import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

public class SetPwdInputListener
        implements PasswordInput.FocusChangeCallback {

    public final SetPwdActivity activity;

    public SetPwdInputListener(SetPwdActivity activity) {
        this.activity = activity;
    }

}
