// Stand-in for the maker's GA analytics SDK entry (com.transsion.ga.GaSdk): registers the app's
// tracker and turns tracking on or off with the user's privacy agreement.
package com.transsion.ga;

import android.content.Context;

public class GaSdk {
    public static void init(Context context, String appName, int appId, boolean testEnv, boolean enabled) {
        Tracker.getInstance(appId);
    }

    /** Tracking runs only while the user has agreed to the privacy policy. */
    public static void setPrivacyAgreed(boolean agreed) {
        Tracker.setEnabled(agreed);
    }
}
