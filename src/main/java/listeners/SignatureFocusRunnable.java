/*
 * Moves focus into the signature field and opens the keyboard. It does what the full name dialog's
 * show listener does, but as a task that can be run later.
 */
package listeners;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.transsion.xuanniao.account.center.view.NameInputDialog;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

/**
 * Gives the signature field focus and opens the keyboard, once the dialog is up.
 */
public class SignatureFocusRunnable implements Runnable {
    public final NameInputDialog owner;
    public final PersonInfoActivity activity;

    public SignatureFocusRunnable(NameInputDialog owner, PersonInfoActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The activity supplies the input method service. The keyboard is asked for only when the
        // field exists and has taken focus.
        if (owner.editText != null && owner.editText.requestFocus()) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(owner.editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
