/*
 * Dismisses the dialog it is attached to, whichever button was pressed. The holder and activity
 * reference it keeps are not used in onClick.
 */
package ui;

import android.app.Activity;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Closes the nickname dialog without a change.
 */
public class NicknameCancelClick implements DialogInterface.OnClickListener {
    public final NicknameDialogHolder holder;
    public final WeakReference<? extends Activity> reference;

    public NicknameCancelClick(NicknameDialogHolder holder, WeakReference<? extends Activity> reference) {
        this.holder = holder;
        this.reference = reference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
