/*
 * Feeds a RecyclerView with country rows, each showing a display name, an optional "+code" label
 * and a radio button bound to the row's isSelected flag. setSelectedCountry flags rows by dialing
 * code, by name or by both, and stores the pair as a "code#name" key in selectedCode. setCountries
 * swaps in a copied list, rebuilds that key from the first flagged row or keeps the old one, and
 * reapplies it. Taps on a row or on its radio button reach the listener field through the two
 * click listener classes.
 */
package com.transsion.xuanniao.account.login.view;

import android.content.Context;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import res.IdRes;
import res.LayoutRes;

import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

import velbelor.StringBuilderUtil;

public class CountryAdapter extends RecyclerView.Adapter {
    /**
     * The last selection key, code and name joined by '#'; for example, code "44" with an empty
     * name gives "44#". setCountries falls back to it when no row in the new list is flagged.
     */
    public String selectedCode;
    public Context context;
    public ArrayList countries;
    /**
     * Only the click listeners null-check this field, so taps do nothing while it is unset.
     */
    public OnCountrySelectedListener listener;
    public boolean hideCountryCode = false;
    public BidiFormatter bidiFormatter;

    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView codeView;
        public RadioButton radioButton;

        public CountryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(IdRes.countryName);
            codeView = view.findViewById(IdRes.countryCode);
            radioButton = view.findViewById(IdRes.countryRadio);
            RelativeLayout layout = view.findViewById(IdRes.countryItem);
        }
    }

    public CountryAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        countries = arrayList;
        this.bidiFormatter = BidiFormatter.getInstance();
    }

    /**
     * Does nothing when code and name are both empty, and existing flags stay as they are.
     * Otherwise every row's flag is overwritten, so only matching rows remain selected. With an
     * empty code, the name is compared with each row's country field.
     */
    public void setSelectedCountry(String code, String name) {
        if (!TextUtils.isEmpty(code) || !TextUtils.isEmpty(name)) {
            selectedCode = code + '#' + name;
            if (!TextUtils.isEmpty(code)) {
                int i = 0;
                while (i < countries.size()) {
                    // For codes "1" and "7" the name has to match as well
                    if ("1".equals(code) || "7".equals(code)) {
                        ((CountryData.Country) countries.get(i)).isSelected = code.equals(((CountryData.Country) countries.get(i)).code) && (TextUtils.equals(name, ((CountryData.Country) countries.get(i)).displayName) || TextUtils.equals(name, ((CountryData.Country) countries.get(i)).country));
                    } else {
                        ((CountryData.Country) countries.get(i)).isSelected = code.equals(((CountryData.Country) countries.get(i)).code);
                    }
                    i++;
                }
            } else if (name != null) {
                // When getEnName returns a non-empty value, that value replaces name before the
                // comparison below.
                String enName = CountryData.getEnName(context, name, countries);
                if (!TextUtils.isEmpty(enName)) {
                    name = enName;
                }
                for (int i = 0; i < countries.size(); i++) {
                    ((CountryData.Country) countries.get(i)).isSelected = name.equals(((CountryData.Country) countries.get(i)).country);
                }
            }
        }
    }

    public void setCountries(ArrayList arrayList) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        countries = new ArrayList();
        countries.addAll(arrayList);
        // Selection flags travel with the Country objects, so a row flagged earlier wins over the
        // stored key; a flagged row with code "7" and country value X gives the key "7#X".
        String key = selectedCode;
        if (countries != null) {
            int i = 0;
            while (true) {
                if (i >= countries.size()) {
                    break;
                } else if (((CountryData.Country) countries.get(i)).isSelected) {
                    key = ((CountryData.Country) countries.get(i)).code + '#' + ((CountryData.Country) countries.get(i)).country;
                    break;
                } else {
                    i++;
                }
            }
        }
        Log.d("com.example.id.log", "setCountries selectedCc = " + key);
        if (key != null) {
            // Example: "86#" splits to ["86"], which calls setSelectedCountry("86", "") and
            // selects by code only. "#X" splits to ["", "X"] and selects by name only.
            String[] split = key.split("#");
            if (split.length == 2) {
                setSelectedCountry(split[0], split[1]);
            } else if (split.length == 1) {
                if (key.startsWith("#")) {
                    setSelectedCountry("", split[0]);
                } else {
                    setSelectedCountry(split[0], "");
                }
            }
        }
        // Rebinds every row so the radio buttons show the reapplied flags.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (countries != null) {
            return countries.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerView, int i) {
        CountryViewHolder holder= (CountryViewHolder) recyclerView;
        CountryData.Country country = (CountryData.Country) countries.get(i);
        holder.titleView.setText(country.displayName);
        if (hideCountryCode) {
            // Uses INVISIBLE rather than GONE, so the label keeps its space in the row layout.
            holder.codeView.setVisibility(View.INVISIBLE);
        } else {
            // Example: code "44" becomes "+44", wrapped so the plus sign stays before the digits
            // in a right-to-left layout.
            holder.codeView.setText(bidiFormatter.unicodeWrap(StringBuilderUtil.newStringBuilder("+").append(country.code).toString(),
                                    TextDirectionHeuristics.LTR));
            holder.codeView.setVisibility(View.VISIBLE);
        }
        holder.radioButton.setChecked(country.isSelected);
        // Holders are reused for other rows, so new listeners are made on each bind; each one
        // carries the Country bound here.
        holder.radioButton.setOnClickListener(new CountryRadioClickListener(this, country));
        holder.itemView.setOnClickListener(new CountryItemClickListener(this, country));
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an id names a row slot rather than a country.
        return (long) i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CountryViewHolder(LayoutInflater.from(
                context).inflate(
                LayoutRes.itemCountry, viewGroup, false));
    }

    public interface OnCountrySelectedListener {
    }
}
