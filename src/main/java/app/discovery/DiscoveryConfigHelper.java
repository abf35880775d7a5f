/*
 * Caches a discovery configuration that Gson parses from JSON kept in shared preferences, and
 * answers whether its font and online-font entries are in their default state. Queries parse the
 * stored string lazily, and saveConfig stores a changed string and replaces the cache.
 */
package app.discovery;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.theme.discovery.config.DiscoveryConfigBean;

import app.recycler2.PreferenceUtils;

public abstract class DiscoveryConfigHelper {
    private static DiscoveryConfigBean cfg;

    private static void loadConfig(Context context) {
        if (context == null) {
            return;
        }
        // A missing or unparsable stored string leaves the cache null, so the next call reads and
        // parses the stored string again.
        if (cfg == null) {
            String str = (String) PreferenceUtils.getPreference(context, "xTheme_pref", "dis_cfg", "");
            if (!TextUtils.isEmpty(str)) {
                try {
                    cfg = new Gson().fromJson(str, DiscoveryConfigBean.class);
                } catch (Exception e) {
                    Log.e("DiscoveryConfigHelper", "getDiscoveryConfig :" + e);
                }
            }
        }
    }

    public static boolean isFontDefault(Context context) {
        loadConfig(context);
        // Counts as default when there is no config, no font entry, or an S value of 1; any other
        // S value means non-default.
        return cfg == null || (cfg != null && cfg.getFont() == null) || cfg.getFont().getS() == 1;
    }

    public static boolean isOnlineFontDefault(Context context) {
        loadConfig(context);
        return cfg == null || (cfg != null && cfg.getOnlinefont() == null) || cfg.getOnlinefont().getS() == 1;
    }

    public static void saveConfig(Context context, String str) {
        if (str == null) {
            return;
        }
        // An unchanged string skips both the write and the reparse; if the new string fails to
        // parse, it is still stored, but the previously cached config stays in place.
        if (!str.equals((String) PreferenceUtils.getPreference(context, "xTheme_pref", "dis_cfg", ""))) {
            PreferenceUtils.putPreference(context, "xTheme_pref", "dis_cfg", str);
            try {
                cfg = new Gson().fromJson(str, DiscoveryConfigBean.class);
            } catch (Exception e) {
                Log.e("DiscoveryConfigHelper", "saveDiscoveryConfig :" + e);
            }
        }
    }
}
