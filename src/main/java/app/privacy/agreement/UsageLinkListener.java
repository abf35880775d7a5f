/*
 * Handles a tap on the usage terms link. After a two-second debounce, it records an "agree" click.
 * It then either opens a page built from the account display name or asks the prompt to fetch the
 * usage address from the server.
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

public class UsageLinkListener implements ClickSpan.OnSpanClick {
    public final PrivacyPolicyPrompt controller;
    public final Context context;

    public UsageLinkListener(PrivacyPolicyPrompt controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // 两秒内的重复点击直接忽略
        long now = SystemClock.elapsedRealtime();
        // The debounce field is shared with PolicyLinkListener through the prompt, so a tap on
        // either link blocks both. Example: with a last tap at 5000 ms, a tap at 6999 is dropped
        // and one at 7000 passes.
        if (now < controller.lastClickTime + 2000) {
            return;
        }
        controller.lastClickTime = SystemClock.elapsedRealtime();
        AccountTracker.with(context).trackClick("agree");
        String displayName = AccountNameHelper.getDisplayName(context);
        if (TextUtils.isEmpty(displayName)) {
            // The "usage" key reaches the success handler in requestPolicy, which opens the usage
            // URL only when its tag equals "usage".
            controller.requestPolicy("usage");
        } else {
            WebViewActivity.openInBrowser(context, StringRes.USAGE_LABEL, AppUtils.buildUrl(displayName));
        }
    }
}
