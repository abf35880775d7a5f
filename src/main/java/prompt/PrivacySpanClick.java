/*
 * Opens the privacy policy by asking PrivacyPolicyPrompt for the "privacy" page; the prompt's
 * context is cast to BaseActivity, so it must be one.
 */
package prompt;

import android.view.View;

import app.base.BaseActivity;
import app.privacy.agreement.PrivacyPolicyPrompt;
import span.ClickSpan;

/**
 * The "privacy policy" link of the reset prompt.
 */
public class PrivacySpanClick implements ClickSpan.OnSpanClick {
    public final ResetPrompt prompt;

    public PrivacySpanClick(ResetPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(View view) {
        new PrivacyPolicyPrompt((BaseActivity) prompt.context, null).requestPolicy("privacy");
    }
}
