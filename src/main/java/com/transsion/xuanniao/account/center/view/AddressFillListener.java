/*
 * Fills the contact and phone fields of EditAddressActivity from a picked contact. It then shows
 * or hides each field's error marker depending on whether that field ends up empty. An empty
 * picked value leaves the matching field as it was.
 */
package com.transsion.xuanniao.account.center.view;

import android.text.TextUtils;
import android.view.View;

public class AddressFillListener implements ContactPicker.OnContactPickedListener {
    public final EditAddressActivity activity;

    public AddressFillListener(EditAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactPicked(String result, String phone, String email) {
        //填充姓名
        if (!TextUtils.isEmpty(result)) {
            activity.contactInput.setText(result);
        }
        if (!TextUtils.isEmpty(phone)) {
            //号码以“+”开头时，拆出国家区号
            if (phone.contains("+") && phone.indexOf("+") == 0 ) {
                phone = phone.replace("-", " ");
                int indexOfFirstSpace = phone.indexOf(" ");
                // With no space all digits stay in the phone field, and no country
                // code is set.
                if (indexOfFirstSpace > 0) {
                    //填充国家区号
                    activity.presenter.dialCode =  phone.substring(1, indexOfFirstSpace);
                    activity.phoneInput.setCc(activity.presenter.getDialingCode());
                    // The kept part starts at the space, which the cleanup below removes.
                    phone = phone.substring(indexOfFirstSpace);
                }
            }
            // Strips all whitespace and ASCII punctuation, including a leading "+", so " 138 0000
            // 0000" becomes "13800000000".
            phone = phone.replaceAll("[\\s\\p{Punct}]", "");
            //填充手机号码
            activity.phoneInput.setText(phone);
        }
        // The markers follow the fields' final contents, so text typed earlier counts when the
        // picked value was empty.
        if (TextUtils.isEmpty(activity.contactInput.getText())) {
            activity.contactError.setVisibility(View.VISIBLE);
        } else {
            activity.contactError.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(activity.phoneInput.getText())) {
            activity.phoneError.setVisibility(View.VISIBLE);
        } else {
            activity.phoneError.setVisibility(View.INVISIBLE);
        }
    }
}
