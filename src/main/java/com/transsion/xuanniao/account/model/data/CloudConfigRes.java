/*
 * Answers feature questions from a cloud configuration cached as JSON under "key_cloud_config" in
 * the "AccountPrefs" preferences. Each public method reads and parses that JSON again with Gson,
 * then either reads a top-level field or finds the first ConfigItem of a given type and inspects
 * its configMap. When nothing is cached, the getters return fixed defaults. The privacy methods
 * compare the server's agreement versions with versions saved in the same preferences.
 * privacyAgree writes the server versions back, so privacyNeedAgree returns false afterwards until
 * the config brings higher numbers.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.common.res.StringRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CloudConfigRes implements Serializable {
    public ArrayList<ConfigItem> cloudClientConfigs;
    public String versionId;
    public String versionName;
    public long validPeriod;
    public long sysTime;
    public long timeStamp;
    /**
     * Type codes that are matched against ConfigItem.type to choose the item each query reads.
     */
    public static final int TYPE_CAPTURE_OPEN = 7;
    public static final int TYPE_CODE_REMAIN_TIME = 8;
    public static final int TYPE_SUPPORT_LIST = 14;
    public static final int TYPE_PRIVACY_UPDATE = 15;

    public static class ConfigItem implements Serializable {
        public int type;
        public String typeName;
        public String configId;
        public String configName;
        /**
         * Values stay as the Objects Gson produced; most queries turn them into strings with
         * String.valueOf before comparing or parsing.
         */
        public HashMap<String, Object> configMap;
    }

    public static final String UNIT_HOUR = "hour";
    public static final String UNIT_TIMES = "times";

    /**
     * Returns 0 for null, empty or non-numeric text, such as the "null" that String.valueOf gives
     * for a missing map key, so a missing version compares as the lowest.
     */
    private static int parseIntOrZero(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns null when nothing is cached; otherwise it returns the parsed list, which is itself
     * null if the JSON has no cloudClientConfigs.
     */
    private static ArrayList loadConfigItems(Context context) {
        Context mContext = context.getApplicationContext();
        SharedPreferences pref = mContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String configJson = pref.getString("key_cloud_config", "");
        if (!TextUtils.isEmpty(configJson)) {
            CloudConfigRes res = new Gson().fromJson(configJson, CloudConfigRes.class);
            return res.cloudClientConfigs;
        }
        return null;
    }

    /**
     * Linear scan that returns the first item with a matching type; it returns null when there is
     * no cache or no match.
     */
    private static ConfigItem findConfigItem(Context context, int type) {
        ArrayList<ConfigItem> items = loadConfigItems(context);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (type == items.get(i).type) {
                    return items.get(i);
                }
            }
        }
        return null;
    }

    public static boolean captureOpen(Context context) {
        ConfigItem item = findConfigItem(context, TYPE_CAPTURE_OPEN);
        // Only a value equal to the string "true" turns capture on; any other value or a missing
        // key gives false.
        if (item != null && item.configMap != null && item.configMap.containsKey("capture-open")) {
            return "true".equals(item.configMap.get("capture-open"));
        }
        return false;
    }

    /**
     * Reads "remainTime" from the first TYPE_CODE_REMAIN_TIME item and parses its string form as
     * an int. The result is 100 when there is no cache, no such item, or no such key.
     */
    public static int getCount(Context context) {
        ArrayList<ConfigItem> configItems = loadConfigItems(context);
        if (configItems != null) {
            for (int i = 0; i < configItems.size(); i++) {
                if (TYPE_CODE_REMAIN_TIME == configItems.get(i).type) {
                    if (configItems.get(i).configMap != null && configItems.get(i).configMap.containsKey("remainTime")) {
                        return Integer.parseInt(String.valueOf(configItems.get(i).configMap.get("remainTime")));
                    } else {
                        return 100;
                    }
                }
            }
            return 100;
        }
        return 100;
    }

    /**
     * Returns the cached validPeriod as stored, which is 0 if the JSON lacks it; 60 * 1000 = 60000
     * is returned only when nothing is cached.
     */
    public static long getValidPeriod(Context context) {
        Context mContext = context.getApplicationContext();
        SharedPreferences pref = mContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String configJson = pref.getString("key_cloud_config", "");
        if (!TextUtils.isEmpty(configJson)) {
            CloudConfigRes res = new Gson().fromJson(configJson, CloudConfigRes.class);
            return res.validPeriod;
        }
        return 60 * 1000;
    }

    /**
     * A refresh is due when nothing is cached, or when at least 24 * 60 * 60 * 1000 = 86,400,000
     * ms (one day) have passed since the cached timeStamp; a timeStamp of 0 therefore always asks
     * for a refresh.
     */
    public static boolean needRefresh(Context context) {
        Context mContext = context.getApplicationContext();
        SharedPreferences pref = mContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String configJson = pref.getString("key_cloud_config", "");
        if (!TextUtils.isEmpty(configJson)) {
            CloudConfigRes res = new Gson().fromJson(configJson, CloudConfigRes.class);
            return System.currentTimeMillis() - res.timeStamp >= 24 * 60 * 60 * 1000;
        }
        return true;
    }

    public static String support(Context context) {
        ConfigItem item = findConfigItem(context, TYPE_SUPPORT_LIST);
        if (item != null && item.configMap != null && item.configMap.containsKey("support")) {
            // The value becomes a string with one fixed entry removed; without a cached item a
            // fixed comma-separated default list is returned.
            return String.valueOf(item.configMap.get("support")).replace(", Acme Service Account", "");
        }
        return "Hi Account,X Account";
    }

    public static String getVersion(Context context) {
        Context mContext = context.getApplicationContext();
        SharedPreferences pref = mContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String configJson = pref.getString("key_cloud_config", "");
        if (!TextUtils.isEmpty(configJson)) {
            CloudConfigRes res = new Gson().fromJson(configJson, CloudConfigRes.class);
            return res.versionId;
        }
        return "";
    }

    public static boolean privacyNeedAgree(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences pref = appContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        //查询用户最新的对应版本
        ConfigItem item = findConfigItem(context, TYPE_PRIVACY_UPDATE);
        if (item != null && item.configMap != null) {
            // A missing key yields the string "null", which parseIntOrZero turns into 0.
            String lastVersion = String.valueOf(item.configMap.get("privacyVersion"));
            String userLastVersion = String.valueOf(item.configMap.get("userAgreementVersion"));
            int lastVersionNum = parseIntOrZero(lastVersion);
            // If the user never agreed, the saved version falls back to a default string resource,
            // so the first comparison is against that default.
            int localVersionNum = parseIntOrZero(
                    pref.getString(PREFS_PRIVACY_VERSION, appContext.getString(StringRes.default_privacy_version)));
            // Example: a server privacyVersion of "3" against a saved "2" gives 3 > 2, so
            // agreement is needed; an equal or lower server number never triggers it.
            boolean privacyUpdate = lastVersionNum > localVersionNum;
            int lastUserVersionNum = parseIntOrZero(userLastVersion);
            int localUserVersionNum = parseIntOrZero(
                    pref.getString(PREFS_USER_AGREEMENT_VERSION,
                            appContext.getString(StringRes.default_user_agreement_version)));
            boolean userUpdate = lastUserVersionNum > localUserVersionNum;
            // A newer version of either document is enough to ask again.
            return privacyUpdate || userUpdate;
        }

        return false;
    }

    private static final String PREFS_PRIVACY_VERSION = "privacy_version";
    private static final String PREFS_USER_AGREEMENT_VERSION = "user_agreement_version";

    /**
     * Saves the server's version strings as they are, so the next privacyNeedAgree compares equal
     * numbers and returns false. A missing key is saved as "null", which later parses to 0.
     * apply() updates the in-memory values at once and writes to disk in the background.
     */
    public static void privacyAgree(Context context) {
        Context mContext = context.getApplicationContext();
        SharedPreferences pref = mContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        ConfigItem item = findConfigItem(context, TYPE_PRIVACY_UPDATE);
        if (item != null && item.configMap != null) {
            String lastVersion = String.valueOf(item.configMap.get("privacyVersion"));
            String userLastVersion = String.valueOf(item.configMap.get("userAgreementVersion"));

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREFS_PRIVACY_VERSION, lastVersion);
            editor.putString(PREFS_USER_AGREEMENT_VERSION, userLastVersion);
            editor.apply();
        }
    }

    /**
     * Returns the server privacy version string, "null" if the item lacks that key, or "" when no
     * TYPE_PRIVACY_UPDATE item is cached.
     */
    public static String privacyVersion(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        ConfigItem item = findConfigItem(context, TYPE_PRIVACY_UPDATE);
        if (item != null && item.configMap != null) {
            String lastVersion = String.valueOf(item.configMap.get("privacyVersion"));
            return lastVersion;
        }

        return "";
    }
}
