/*
 * Clear button of the full name field. It empties the owner's edit text.
 */
package listeners;

import android.view.View;

import com.transsion.xuanniao.account.center.view.TextInputDialog;

/**
 * Clears the full name typed.
 */
public class FullNameClearClick implements View.OnClickListener {
    public final TextInputDialog owner;

    public FullNameClearClick(TextInputDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Expects owner.editText to exist by the time of a click.
        owner.editText.setText("");
    }
}
