/*
 * Clear button of the signature field. It empties the owner's edit text.
 */
package listeners;

import android.view.View;

import com.transsion.xuanniao.account.center.view.NameInputDialog;

/**
 * Clears the signature typed.
 */
public class SignatureClearClick implements View.OnClickListener {
    public final NameInputDialog owner;

    public SignatureClearClick(NameInputDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Expects owner.editText to exist by the time of a click.
        owner.editText.setText("");
    }
}
