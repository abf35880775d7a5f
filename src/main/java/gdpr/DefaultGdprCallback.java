/*
 * Default link handling for the privacy dialog: each link click builds an intent and starts it
 * from the clicked view's context, leaving onAgree and onRefuse to subclasses. A failed start is
 * logged rather than thrown, so a device with no matching activity simply does nothing on click.
 */
package gdpr;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

public abstract class DefaultGdprCallback implements GdprCallback {
    private static final int defaultPolicyTextRes = StringIds.privacyPolicyUrl;
    private static final int defaultAgreementTextRes = StringIds.userAgreementUrl;
    /**
     * Selects the intent kind: 0 uses a fixed action string, and any other value opens the URL
     * string resource with ACTION_VIEW.
     */
    private int browserMode = 0;
    private int policyTextRes = defaultPolicyTextRes;
    private int agreementTextRes = defaultAgreementTextRes;

    @Override
    public void onUserAgreementClicked(View view) {
        Intent agreementIntent;
        if (browserMode == 0) {
            agreementIntent = new Intent("android.settings.USER_DISCLAIMER");
            // NEW_TASK lets startActivity work when the view's context is not an activity.
            agreementIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            agreementIntent = new Intent();
            agreementIntent.setAction(Intent.ACTION_VIEW);
            String agreementUrl = view.getContext().getString(agreementTextRes);
            agreementIntent.setData(Uri.parse(agreementUrl));
        }
        try {
            view.getContext().startActivity(agreementIntent);
        } catch (Exception e) {
            Log.e("DefaultGdprCallback", "onUserAgreementCallback: " + e.getMessage());
        }
    }

    @Override
    public void onPrivacyPolicyClicked(View view) {
        Intent policyIntent;
        if (browserMode == 0) {
            // If no activity on the device handles this action, startActivity throws and the catch
            // below only logs it.
            policyIntent = new Intent("com.transsion.settings.PrivacyPolicy");
            policyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            policyIntent = new Intent();
            policyIntent.setAction(Intent.ACTION_VIEW);
            String policyUrl = view.getContext().getString(policyTextRes);
            policyIntent.setData(Uri.parse(policyUrl));
        }
        try {
            view.getContext().startActivity(policyIntent);
        } catch (Exception e) {
            Log.e("DefaultGdprCallback", "onPrivacyAgreementCallback: " + e.getMessage());
        }
    }
}
