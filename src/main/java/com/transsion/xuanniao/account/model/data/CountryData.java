/*
 * Describes the countries a user can pick from and converts between English names, localized
 * display names, dialing codes and mcc values. makeCountryData builds a default list from the
 * static UsernameDialog.countries table and turns each entry's string resource into a displayName.
 * The lookup helpers scan a list passed in by the caller, in order. getCountryCode takes a saved
 * code first, then the SIM mcc or a system property, and finally the default locale's country
 * name.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.common.res.StringRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class CountryData implements Serializable {
    
    public long validity;
    public long baseTime;
    public ArrayList<Country> countries;
    
    public static class Country implements Serializable {
        public String iso;
        public String country;
        public String code;
        public String mcc;
        /**
         * String resource for the country's name; 0 marks entries that rely on displayName
         * instead, such as the copies makeCountryData builds.
         */
        public int resId;
        public String displayName;
        public boolean isSelected;
        public String localName;
        public String language;
        
        public Country(String iso, String localName, String country, String code, String mcc, int resId) {
            // Creates an unselected entry; displayName and language stay null.
            this(iso, localName, country, code, mcc, resId, false);
        }
        
        public Country(String iso, String localName, String country, String code, String mcc, int resId,
                       boolean isSelected) {
            this.iso = iso;
            this.country = country;
            this.code = code;
            this.mcc = mcc;
            this.resId = resId;
            this.isSelected = isSelected;
            this.localName = localName;
        }
    }
    
    /**
     * 默认数据
     *
     * @param context
     * @return
     */
    public static CountryData makeCountryData(Context context) {
        CountryData countryData = new CountryData();
        countryData.validity = 0;
        countryData.baseTime = 0;
        countryData.countries = new ArrayList<>();
        // Each copy gets resId 0, so getEnName later falls back to the displayName computed here.
        for (Country country : (ArrayList<Country>) UsernameDialog.countries) {
            Country copy = new Country(country.iso, country.localName, country.country, country.code,
                    country.mcc, 0);
            int resId = country.resId;
            // Three specific resources are shown as the region prefix, a slash and the name; all
            // other resources show the name alone.
            if (resId == StringRes.prefixed_region_first || resId == StringRes.prefixed_region_second
                    || resId == StringRes.prefixed_region_third) {
                copy.displayName = context.getString(StringRes.region_prefix)
                        + "/" + context.getString(country.resId);
            } else {
                copy.displayName = context.getResources().getString(country.resId);
            }
            countryData.countries.add(copy);
        }
        return countryData;
    }
    
    /**
     * Returns the localized name of the first entry whose English country field matches; an
     * unknown name is returned unchanged.
     */
    public static String getCountryName(Context context, String countryName, ArrayList<Country> countries) {
        for (int i = 0; i < countries.size(); i++) {
            if (TextUtils.equals(countryName, countries.get(i).country)) {
                int resId = countries.get(i).resId;
                if (resId == StringRes.prefixed_region_first || resId == StringRes.prefixed_region_second
                        || resId == StringRes.prefixed_region_third) {
                    return context.getString(StringRes.region_prefix) + "/" + context.getString(resId);
                } else {
                    return context.getString(resId);
                }
            }
        }
        return countryName;
    }

    /**
     * Does the reverse of getCountryName: it rebuilds each entry's display text the same way and
     * returns the English name of the first match. The result is "" for an empty name, a null list
     * or no match.
     */
    public static String getEnName(Context context, String localName, ArrayList<Country> countries) {
        if (!TextUtils.isEmpty(localName) && countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                int resId = countries.get(i).resId;
                String c = "";
                if (resId == StringRes.prefixed_region_first || resId == StringRes.prefixed_region_second
                        || resId == StringRes.prefixed_region_third) {
                    c = context.getString(StringRes.region_prefix) + "/" + context.getString(resId);
                } else if (resId > 0) {
                    c = context.getString(resId);
                } else {
                    c = countries.get(i).displayName;
                }
                if (TextUtils.equals(localName, c)) {
                    return countries.get(i).country;
                }
            }
        }
        return "";
    }

    /**
     * 属地当地语言名称转国家代码
     * @param context
     * @param localName
     * @param countries
     * @return
     */
    public static String getCode(Context context, String localName, ArrayList<Country> countries) {
        // Goes from display text to English name, then from English name to code; display text
        // with no match gives "" at both steps.
        String enName = getEnName(context, localName, countries);
        return getCode(enName, countries);
    }

    public static String getCode(String countryName, ArrayList<Country> countries) {
        // "Taiwan" is changed to "Taiwan/China" before matching, and both the country and
        // localName fields are compared.
        countryName = "Taiwan".equals(countryName) ? "Taiwan/China": countryName;
        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                if (TextUtils.equals(countries.get(i).country, countryName)
                        || TextUtils.equals(countries.get(i).localName, countryName)) {
                    return countries.get(i).code;
                }
            }
        }
        return "";
    }
    
    /**
     * Resolution order: the saved "country_code" preference; if that is empty, the SIM mcc; only
     * when there is no mcc, the "persist.sys.oobe_country" property matched against iso ignoring
     * case; and if still empty, the default locale's country name.
     */
    public static String getCountryCode(Context context, ArrayList<Country> countries) {
	Context appContext = context.getApplicationContext();
	SharedPreferences pref = appContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
	String countryCode = pref.getString("country_code", "");
	String mcc = "";
	String oobeCountry = "";
	if (countryCode.isEmpty() && countries != null) {
	    try {
		Context mContext = context.getApplicationContext();
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
		    String operator = tm.getSimOperator();
		    if (operator != null && operator.length() >= 3) {
			mcc = operator.substring(0, 3);
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    if (!TextUtils.isEmpty(mcc)) {
		// The loop does not stop at a match, so the last country with that mcc wins.
		for (Country country : countries) {
		    if (country.mcc.equals(mcc)) {
			countryCode = country.code;
		    }
		}
	    } else {
		try {
		    Class clsSystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
		    oobeCountry = (String) clsSystemProperties.getMethod("get", String.class)
			    .invoke(clsSystemProperties, new String("persist.sys.oobe_country"));
		} catch (IllegalArgumentException e) {
		    // An IllegalArgumentException from the reflective call is rethrown; all other
		    // exceptions are ignored and leave oobeCountry empty.
		    throw e;
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(oobeCountry)) {
		    for (Country country : countries) {
			if (oobeCountry.equalsIgnoreCase(country.iso)) {
			    countryCode = country.code;
			}
		    }
		}
	    }
	}
	// Fallback that turns the locale's US-English country name into a list name: "Foo (Bar)"
	// becomes "Foo", and "United States" becomes "United States of America".
	if (TextUtils.isEmpty(countryCode)) {
	    String countryName = Locale.getDefault().getDisplayCountry(Locale.US);
	    if (countryName.contains("(")) {
		countryName = countryName.split("\\(")[0].trim();
	    }
	    
	    if ("russia".equalsIgnoreCase(countryName)) {
		countryName = "Russian Federation";
	    } else if ("United States".equalsIgnoreCase(countryName)) {
		countryName = "United States of America";
	    }
	    
	    
	    // Gives "" when no entry matches or countries is null.
	    countryCode = CountryData.getCode(countryName, countries);
	}
	return countryCode;
    }
}
