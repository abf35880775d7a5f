/*
 * Cancel button of the signature dialog. It closes the dialog without saving anything through the
 * owner or the person info activity.
 */
package listeners;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.NameInputDialog;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

/**
 * Closes the signature dialog without a change.
 */
public class SignatureCancelClick implements DialogInterface.OnClickListener {
    public final NameInputDialog owner;
    /**
     * The person info screen the dialog was opened from.
     */
    public final PersonInfoActivity activity;

    public SignatureCancelClick(NameInputDialog owner, PersonInfoActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the clicked dialog is dismissed.
        dialog.dismiss();
    }
}
