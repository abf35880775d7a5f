package config;

import app.account.password.PasswordVerifyDialog;
import app.base.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.FormatView;

/**
 * What a PasswordVerifyDialog reports to: the screen that shows it, whose format rules are drawn
 * again once the password is verified, and the dialog, shown again after a failed try.
 */
public class AppConfig implements PasswordVerifyDialog.VerifyDialogListener {
    public Host activity;
    public PasswordVerifyDialog dialog;

    /** A screen with the account ID's format rules. */
    public abstract static class Host extends BaseActivity {
        public FormatView formatView;
    }
}
