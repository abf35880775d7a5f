// Stand-in for the maker's GA analytics agent used by the account SDK (com.transsion.ga.GaAgent):
// registers the tracker of an app id.
package com.transsion.ga;

import android.content.Context;

public class GaAgent {
    public static void init(Context context, String channel, int appId, boolean testEnv) {
        Tracker.getInstance(appId);
    }
}
