package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Which third-party logins the device's region offers: VK where the SIM or, without one, the
 * locale is Russian; Facebook everywhere else.
 */
public class LoginThird {

    public static boolean isFbSupport(Context context) {
        return !isVKSupport(context);
    }

    public static boolean isVKSupport(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String region = tm != null ? tm.getSimCountryIso() : null;
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return "ru".equalsIgnoreCase(region);
    }
}
