/*
 * Collects device, network and account details into a request for the cloud configuration.
 * generateReq fills each field from its own source: system properties read by reflection, the
 * advertising-id helper, telephony, locale, Build constants, package info, connectivity state, the
 * signed-in account, a device-info content provider and PalmIdConfig. Several of these lookups
 * catch their exceptions and leave the field null or empty.
 */
package com.transsion.xuanniao.account.model.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import adid.AdIdHelper;

import velbelor.PalmIdConfig;

import java.io.Serializable;
import java.lang.reflect.Method;

import account.AccountManager;

public class ConfigReq implements Serializable {
    public String appId;
    public String appVersion;
    public String versionId;
    public String network;
    public String mcc;
    public String osVersion;
    public String language;
    public String buildNumber;
    public String androidVersion;
    public String brand;
    public String businessGroup;
    public String gaid;
    public String accountId;
    public String cpuId;
    public String openId;

    public static ConfigReq generateReq(Context context) {
        ConfigReq req = new ConfigReq();
        req.osVersion = getOsVersion();
        req.gaid = AdIdHelper.getGaid();
        // mcc and language stay null without a context; language is lowercased.
        req.mcc = context == null ? null : getOperatorMccOrLegacy(context);
        req.language = context != null ? context.getResources().getConfiguration().locale.getLanguage().toLowerCase() : null;
        req.brand = Build.BRAND;
        req.androidVersion = Build.VERSION.RELEASE;
        req.buildNumber = Build.DISPLAY;
        // Always sent as an empty string.
        req.businessGroup = "";
        if (context != null) {
            String pkg = context.getPackageName();
            String versionName = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                // If the package lookup fails, appVersion becomes ""; without a context it stays
                // null.
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            req.appVersion = versionName;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays "none" when there is no ConnectivityManager or no available active network, or
        // when neither Wi-Fi nor mobile data is connected or connecting.
        String netType = "none";
        if (null != connectivityManager) {
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isAvailable()) {
                // Wi-Fi is checked first, so a connected or connecting Wi-Fi wins over mobile
                // data.
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                State state = networkInfo != null ? networkInfo.getState() : null;
                if (null != state && (state == State.CONNECTED || state == State.CONNECTING)) {
                    netType = "wifi";
                } else {
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (null != networkInfo) {
                        state = networkInfo.getState();
                        String strSubTypeName = networkInfo.getSubtypeName();
                        if (null != state) {
                            if (state == State.CONNECTED || state == State.CONNECTING) {
                                // Groups the active network's subtype code into a generation
                                // label; codes outside the listed groups go on to the subtype-name
                                // check below.
                                switch (activeInfo.getSubtype()) {
                                    case 1:
                                    case 2:
                                    case 4:
                                    case 7:
                                    case 11:
                                    case 16:
                                        netType = "2G";
                                        break;
                                    case 3:
                                    case 5:
                                    case 6:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        netType = "3G";
                                        break;
                                    case 13:
                                    case 19:
                                        netType = "4G";
                                        break;
                                    case 20:
                                        netType = "5G";
                                        break;
                                    default:
                                        // Only these three names map to 3G; any other unlisted
                                        // subtype leaves the label as "none".
                                        if (strSubTypeName.equalsIgnoreCase("TD-SCDMA") || strSubTypeName.equalsIgnoreCase("WCDMA") || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                            netType = "3G";
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
        req.network = netType;
        AccountManager accountManager = AccountManager.AccountManagerHolder.INSTANCE;
        // accountId stays null when no account is signed in.
        AccountRes account = accountManager.getAccount(context);
        if (account != null) {
            req.accountId = account.xuanniaoId;
        }

        // cpuid
        req.cpuId = getCpuId(context);

        // appId is the appName of the shared PalmIdConfig instance.
        PalmIdConfig config = PalmIdConfig.InstanceHolder.INSTANCE;
        req.appId = config.appName;

        return req;
    }

    /**
     * Reads the "cpuid" column of the first row from a device-info content provider. It returns
     * null when the provider gives no rows or the query throws. The finally block closes the
     * cursor whenever one was opened.
     */
    @SuppressLint("all")
    public static String getCpuId(Context context) {
        Cursor c = null;

        String cpuId = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.hoffnung.DeviceInfoProvider");
        try {
            c = resolver.query(uri, null, null, null, null);
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                int index = c.getColumnIndex("cpuid");
                cpuId = c.getString(index);
            }
        } catch (Exception e) {
        } finally {
            if ((c != null) && (!c.isClosed())) {
                c.close();
            }
        }

        return cpuId;
    }

    /**
     * Takes the first three characters of the network operator string, so "12345" gives "123";
     * strings of fewer than three characters give null.
     */
    public static String getOperatorMccOrLegacy(Context context) {
        String mcc = null;
        Context appContext = context.getApplicationContext();
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperator();
        if (!TextUtils.isEmpty(operator) && operator.length() > 2) {
            mcc = operator.substring(0, 3);
        }
        return mcc;
    }

    /**
     * Tries one system property and falls back to a second one when the first is empty; the result
     * is null when both lookups fail.
     */
    public static String getOsVersion() {
        String v = SystemPropertiesGet("ro.tranos.version");
        if (TextUtils.isEmpty(v)) {
            v = SystemPropertiesGet("ro.os_product.version");
        }
        return v;
    }

    /**
     * Reads android.os.SystemProperties, which is not public API, through reflection; passing the
     * Class as the receiver works because get is static. Any reflection failure prints the stack
     * trace and returns null.
     */
    public static String SystemPropertiesGet(String key) {
        String ret = null;
        try {
            Class<?> mClassType = Class.forName("android.os.SystemProperties");
            Method getMethod = mClassType.getMethod("get", new Class<?>[]{String.class});
            ret = (String) getMethod.invoke(mClassType, new Object[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
