package listener;

import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.widget.EmailInput;

/**
 * While e-mail suggestions show, the binding form lays itself out again around them.
 */
public class EmailAssociationListener implements EmailInput.AssociationListener {
    public final BindingEmailActivity activity;

    public EmailAssociationListener(BindingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAssociationChanged(boolean show) {
        activity.getWindow().getDecorView().requestLayout();
    }
}
