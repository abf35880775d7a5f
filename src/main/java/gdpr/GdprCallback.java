/*
 * Receives the privacy dialog's outcomes and link clicks. The dismissal hook does nothing by
 * default, so implementers may skip it.
 */
package gdpr;

import android.app.Activity;
import android.view.View;

public interface GdprCallback {
    void onRefuse(Activity activity);

    void onAgree(Activity activity);

    default void onDialogDismissed(Activity activity, Boolean byBackKey) {

    }

    void onUserAgreementClicked(View clickableSpan);

    void onPrivacyPolicyClicked(View clickableSpan);

}
