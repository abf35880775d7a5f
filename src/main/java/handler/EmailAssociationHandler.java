/*
 * Relays e-mail suggestion changes to the form by asking the root layout to measure and lay out
 * again.
 */
package handler;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.widget.EmailInput;

/**
 * While e-mail suggestions show, the form's other rows make room below them.
 */
public class EmailAssociationHandler implements EmailInput.AssociationListener {
    public final BindingEmergencyContactActivity activity;

    public EmailAssociationHandler(BindingEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAssociationChanged(boolean show) {
        // rootLayout can still be null before the screen's views exist. The show flag is ignored,
        // so showing and hiding the suggestions both trigger a relayout.
        if (activity.rootLayout != null) {
            activity.rootLayout.requestLayout();
        }
    }
}
