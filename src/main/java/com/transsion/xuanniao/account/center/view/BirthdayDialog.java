package com.transsion.xuanniao.account.center.view;

import java.util.Locale;

import app.dialog.DateTimePickerBuilder;

/**
 * The birthday picker of the personal info screen: the date shown and, on confirm, the date
 * picked as "yyyy-MM-dd".
 */
public class BirthdayDialog {
    public BirthdayCallback callback;
    public DateTimePickerBuilder picker;
    /** The stored birthday the picker opened on, if any. */
    public String birthday;
    public int year;
    public int month;
    public int day;

    public interface BirthdayCallback {
        void onSelected(String birthday);
    }

    /** month is 1-based. */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String getDate() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
