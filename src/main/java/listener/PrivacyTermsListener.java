/*
 * Hands a tap on the agreement's privacy link to the login presenter, which loads the policy.
 */
package listener;

import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

import span.ClickSpan;

/**
 * The "privacy policy" link of the agreement text.
 */
public class PrivacyTermsListener implements ClickSpan.OnSpanClick {
    public final LoginActivity activity;

    public PrivacyTermsListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The key "privacy" picks the policy, and UsageTermsListener passes "usage".
        activity.presenter.requestPolicy("privacy");
    }
}
