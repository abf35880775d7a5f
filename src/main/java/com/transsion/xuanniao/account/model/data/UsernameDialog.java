/*
 * Supplies a fixed, ordered list of countries as one static field, built once when the class is
 * first loaded. The class is abstract and has no other members, so the list is only reached
 * through the class name.
 */
package com.transsion.xuanniao.account.model.data;

import app.common.res.StringRes;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The bundled country list (ISO code, local name, English name, calling code, MCC, display name),
 * used until a list for the language is cached.
 */
public abstract class UsernameDialog {

    /**
     * Wrapping Arrays.asList in a new ArrayList makes the list resizable, since the fixed-size
     * view that asList returns rejects add and remove. The field is public, static and not final,
     * so any code can replace or edit this one shared list, and every reader sees the change.
     * Entries keep the order written here: 25 countries, the first four with calling codes 86,
     * 852, 853 and 886. Each Country takes its six values in the order that the class comment
     * gives.
     */
    public static ArrayList<CountryData.Country> countries = new ArrayList<>(Arrays.asList(
            new CountryData.Country("CN", "中国", "China", "86", "460", StringRes.country_china),
            new CountryData.Country("HK", "香港", "Hong Kong", "852", "454", StringRes.prefixed_region_first),
            new CountryData.Country("MO", "澳門", "Macao", "853", "455", StringRes.prefixed_region_second),
            new CountryData.Country("TW", "臺灣", "Taiwan/China", "886", "466", StringRes.prefixed_region_third),
            new CountryData.Country("IN", "भारत", "India", "91", "404", StringRes.country_india),
            new CountryData.Country("NG", "Nigeria", "Nigeria", "234", "621", StringRes.country_nigeria),
            new CountryData.Country("KE", "Kenya", "Kenya", "254", "639", StringRes.country_kenya),
            new CountryData.Country("EG", "مصر", "Egypt", "20", "602", StringRes.country_egypt),
            new CountryData.Country("PK", "پاکستان", "Pakistan", "92", "410", StringRes.country_pakistan),
            new CountryData.Country("BD", "বাংলাদেশ", "Bangladesh", "880", "470", StringRes.country_bangladesh),
            new CountryData.Country("ID", "Indonesia", "Indonesia", "62", "510", StringRes.country_indonesia),
            new CountryData.Country("PH", "Pilipinas", "Philippines", "63", "515", StringRes.country_philippines),
            new CountryData.Country("VN", "Việt Nam", "Vietnam", "84", "452", StringRes.country_vietnam),
            new CountryData.Country("RU", "Россия", "Russian Federation", "7", "250", StringRes.country_russia),
            new CountryData.Country("SA", "السعودية", "Saudi Arabia", "966", "420", StringRes.country_saudi_arabia),
            new CountryData.Country("ZA", "South Africa", "South Africa", "27", "655", StringRes.country_south_africa),
            new CountryData.Country("GH", "Ghana", "Ghana", "233", "620", StringRes.country_ghana),
            new CountryData.Country("ET", "ኢትዮጵያ", "Ethiopia", "251", "636", StringRes.country_ethiopia),
            new CountryData.Country("TZ", "Tanzania", "Tanzania", "255", "640", StringRes.country_tanzania),
            new CountryData.Country("UG", "Uganda", "Uganda", "256", "641", StringRes.country_uganda),
            new CountryData.Country("BR", "Brasil", "Brazil", "55", "724", StringRes.country_brazil),
            new CountryData.Country("FR", "France", "France", "33", "208", StringRes.country_france),
            new CountryData.Country("DE", "Deutschland", "Germany", "49", "262", StringRes.country_germany),
            new CountryData.Country("GB", "United Kingdom", "United Kingdom", "44", "234", StringRes.country_united_kingdom),
            new CountryData.Country("US", "United States", "United States of America", "1", "310", StringRes.country_united_states)));
}
