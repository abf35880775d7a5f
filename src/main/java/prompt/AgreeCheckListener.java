package prompt;

import android.widget.CompoundButton;

/**
 * The reset prompt can be confirmed only while its agreement is checked.
 */
public class AgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ResetPrompt prompt;

    public AgreeCheckListener(ResetPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (prompt.positiveButton != null) {
            prompt.positiveButton.setEnabled(isChecked);
        }
    }
}
