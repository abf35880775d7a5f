/*
 * Handles a tap on the help link in the privacy dialog. It records a "help" click event, then
 * starts the privacy center screen from the stored context, with no debounce and no extra intent
 * data.
 */
package app.privacy.agreement;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;

import analytics.AccountTracker;

import span.ClickSpan;

public class HelpLinkListener implements ClickSpan.OnSpanClick {
    public final Context context;

    public HelpLinkListener(PrivacyPolicyPrompt controller, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        AccountTracker.with(context).trackClick("help");
        Intent intent = new Intent(context, PrivacyCenterActivity.class);
        context.startActivity(intent);
    }
}
