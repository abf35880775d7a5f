/*
 * Handles a tap on the privacy policy link. After a two-second debounce, it records a "policy"
 * click. It then either opens a page built from the account display hint or asks the prompt to
 * fetch the policy address from the server.
 */
package app.privacy.agreement;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import app.account2.AccountNameHelper;
import app.common.res.StringRes;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

import util.AppUtils;

import analytics.AccountTracker;

import span.ClickSpan;

public class PolicyLinkListener implements ClickSpan.OnSpanClick {
    public final PrivacyPolicyPrompt controller;
    public final Context context;

    public PolicyLinkListener(PrivacyPolicyPrompt controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // 两秒内的重复点击直接忽略
        long now = SystemClock.elapsedRealtime();
        // The debounce state lives in the prompt's lastClickTime, which UsageLinkListener also
        // writes, so a tap on either link blocks both. Example: with a last tap at 10000 ms, a tap
        // at 11500 is dropped and one at 12000 passes.
        if (now < controller.lastClickTime + 2000) {
            return;
        }
        controller.lastClickTime = SystemClock.elapsedRealtime();
        AccountTracker.with(context).trackClick("policy");
        String displayHint = AccountNameHelper.getDisplayHint(context);
        if (TextUtils.isEmpty(displayHint)) {
            // With no hint, the "Policy" key goes to requestPolicy, whose success handler opens
            // the privacy URL for any tag other than "usage".
            controller.requestPolicy("Policy");
        } else {
            WebViewActivity.openInBrowser(context, StringRes.POLICY_LABEL, AppUtils.buildUrl(displayHint));
        }
    }
}
