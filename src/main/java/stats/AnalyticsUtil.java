package stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import tracking.TrackEvent;

/**
 * The analytics status kept in the default preferences under sp_key_analytics_status_0716: 1 means
 * this app reports its usage itself. report sends that status as an event while it is on.
 */
public abstract class AnalyticsUtil {
    private static final String KEY = "sp_key_analytics_status_0716";

    /**
     * The preferences that hold the status, for a screen that listens to its changes.
     */
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isReportForSelf(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY, 0) == 1;
    }

    public static void report(Context context) {
        if (isReportForSelf(context)) {
            Bundle params = new Bundle();
            params.putInt("status", 1);
            new TrackEvent("xtm_analytics_status", 5549).withParams(params, null).send();
        }
    }
}
