/*
 * Opens the terms of use through PrivacyPolicyPrompt with the "usage" page; the prompt's context
 * is cast to BaseActivity, so it must be one.
 */
package prompt;

import android.view.View;

import app.base.BaseActivity;
import app.privacy.agreement.PrivacyPolicyPrompt;
import span.ClickSpan;

/**
 * The "terms of use" link of the reset prompt.
 */
public class TermsSpanClick implements ClickSpan.OnSpanClick {
    public final ResetPrompt prompt;

    public TermsSpanClick(ResetPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(View view) {
        new PrivacyPolicyPrompt((BaseActivity) prompt.context, null).requestPolicy("usage");
    }
}
