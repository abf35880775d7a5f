/*
 * Hands a tap on the agreement's terms link to the login presenter, which loads that policy.
 */
package listener;

import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

import span.ClickSpan;

/**
 * The "terms of use" link of the agreement text.
 */
public class UsageTermsListener implements ClickSpan.OnSpanClick {
    public final LoginActivity activity;

    public UsageTermsListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The key "usage" picks the policy, and PrivacyTermsListener passes "privacy".
        activity.presenter.requestPolicy("usage");
    }
}
