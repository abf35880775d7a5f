/*
 * Cancel button of the birthday picker. It dismisses the clicked dialog and leaves the date and
 * the person info screen untouched.
 */
package listeners;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.BirthdayDialog;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

import java.lang.ref.WeakReference;

/**
 * Closes the birthday picker without a change.
 */
public class BirthdayCancelClick implements DialogInterface.OnClickListener {
    public final BirthdayDialog owner;
    /**
     * Held weakly, so this listener does not keep the activity alive.
     */
    public final WeakReference<PersonInfoActivity> reference;

    public BirthdayCancelClick(BirthdayDialog owner, WeakReference<PersonInfoActivity> reference) {
        this.owner = owner;
        this.reference = reference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
