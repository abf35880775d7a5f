/*
 * Reads and caches splash slot settings that are stored as a JSON string in a shared preference,
 * and exposes image, jump and resolution-dependent URLs for its tdetail, self and topic sections.
 * Every getter first calls loadConfig, which parses the stored string into a static AdSlotIdBean
 * only while none is cached. saveConfig stores a new response and replaces the cached bean, so
 * later getters see the new values without reading preferences again.
 */
package theme.adslot;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppEnvironment;

import com.google.gson.Gson;
import com.transsion.theme.ad.AdSlotIdBean;

import app.recycler2.PreferenceUtils;

public abstract class AdSlotHelper {

    /**
     * Shared by all getters; stays null until stored or saved JSON parses successfully.
     */
    private static AdSlotIdBean mAdslotIdBean;

    private static void loadConfig(Context context) {
        // After a successful parse this check skips preference access entirely; if the stored
        // string is empty or fails to parse, the next getter call tries again.
        if (mAdslotIdBean == null) {
            String adslotConfig = (String) PreferenceUtils.getPreference(context, "adslot_pref", "ssp_adslot_config", "");
            if (!TextUtils.isEmpty(adslotConfig)) {
                try {
                    mAdslotIdBean = new Gson().fromJson(adslotConfig, AdSlotIdBean.class);
                } catch (Exception e) {
                    Log.e("ThemeAdSlotHelper", "getAdslot :" + e);
                }
            }
        }

    }

    public static String getTdetailImgUrl(Context context) {
        loadConfig(context);
        // Each level of the chain is checked so a config missing the splash or tdetail section
        // yields an empty string instead of an exception.
        if (mAdslotIdBean != null && mAdslotIdBean.getSplash() != null
                && mAdslotIdBean.getSplash().getTdetail() != null) {
            return mAdslotIdBean.getSplash().getTdetail().getImgUrl();
        }
        return "";
    }

    public static String getTdetailHdUrl(Context context) {
        loadConfig(context);
        String hdUrl = "";
        if (mAdslotIdBean != null && mAdslotIdBean.getSplash() != null
                && mAdslotIdBean.getSplash().getTdetail() != null) {
            int level = AppEnvironment.getDensityLevel(context);
            // A density level of 1 selects the fhd URL; any other level, for example 0 or 2, falls
            // back to the hd URL.
            if (level == 1) {
                // fhd
                hdUrl = mAdslotIdBean.getSplash().getTdetail().getFhdUrl();
            } else {
                hdUrl = mAdslotIdBean.getSplash().getTdetail().getHdUrl();
            }
        }
        return hdUrl;
    }

    public static String getSelfImgUrl(Context context) {
        loadConfig(context);
        String selfImgUrl = "";
        if (mAdslotIdBean != null && mAdslotIdBean.getSplash() != null
                && mAdslotIdBean.getSplash().getSelf() != null) {
            selfImgUrl = mAdslotIdBean.getSplash().getSelf().getImgUrl();
        }
        return selfImgUrl;
    }

    public static String getSelfJumpUrl(Context context) {
        loadConfig(context);
        String selfJumpUrl = "";
        if (mAdslotIdBean != null && mAdslotIdBean.getSplash() != null
                && mAdslotIdBean.getSplash().getSelf() != null) {
            selfJumpUrl = mAdslotIdBean.getSplash().getSelf().getJumpUrl();
        }
        return selfJumpUrl;
    }

    public static String getTopicImgUrl(Context context) {
        loadConfig(context);
        String topicImgUrl = "";
        if (mAdslotIdBean != null && mAdslotIdBean.getSplash() != null
                && mAdslotIdBean.getSplash().getTopic() != null) {
            topicImgUrl = mAdslotIdBean.getSplash().getTopic().getImgUrl();
        }
        return topicImgUrl;
    }

    public static String getTopicJumpUrl(Context context) {
        loadConfig(context);
        String topicJumpUrl = "";
        if (mAdslotIdBean != null && mAdslotIdBean.getSplash() != null
                && mAdslotIdBean.getSplash().getTopic() != null) {
            topicJumpUrl = mAdslotIdBean.getSplash().getTopic().getJumpUrl();
        }
        return topicJumpUrl;
    }

    public static void saveConfig(Context context, String response) {
        if (response == null) {
            return;
        }
        String key = "ssp_adslot_config";
        String oldAdslotConfig = (String) PreferenceUtils.getPreference(context, "adslot_pref", key, "");
        // When the response matches what is stored, nothing is written or parsed, so an unchanged
        // response leaves the cached bean as it is.
        if (!response.equals(oldAdslotConfig)) {
            // save data only if the response's content has been changed
            PreferenceUtils.putPreference(context, "adslot_pref", key, response);
            try {
                // The preference is already written before parsing, so a response that fails to
                // parse is still stored while the cached bean keeps its previous value.
                mAdslotIdBean = new Gson().fromJson(response, AdSlotIdBean.class);
            } catch (Exception e) {
                Log.e("ThemeAdSlotHelper", "saveAdslotConfig :" + e);
            }
        }

    }
}
