/*
 * Runs when the full name dialog appears. It moves focus into the dialog's field and asks the
 * input method to open the keyboard for it.
 */
package listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.transsion.xuanniao.account.center.view.TextInputDialog;

/**
 * Once the full name dialog shows, its field takes focus and the keyboard opens.
 */
public class FullNameShowListener implements DialogInterface.OnShowListener {
    public final TextInputDialog owner;
    public final Context context;

    public FullNameShowListener(TextInputDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // If requestFocus returns false, no keyboard is asked for. SHOW_IMPLICIT marks the request
        // as not made directly by the user.
        if (owner.editText != null && owner.editText.requestFocus()) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(owner.editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
