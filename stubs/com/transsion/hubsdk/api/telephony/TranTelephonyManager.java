// Stand-in for the maker's hub SDK telephony API (com.transsion.hubsdk TranTelephonyManager): answers
// from the platform TelephonyManager where it has the value, else an empty string.
package com.transsion.hubsdk.api.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.transsion.hubsdk.common.init.TranHubSdkManager;

public class TranTelephonyManager {

    public String getImei() {
        Context context = TranHubSdkManager.getInstance().getContext();
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephony == null ? null : telephony.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }
}
