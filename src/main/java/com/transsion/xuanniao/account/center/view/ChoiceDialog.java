/*
 * Holds what a three-item choice dialog shares with ChoiceClickListener: the dialog, its context,
 * the callback and the last selected value.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;

import app.dialog.AppDialog;

public class ChoiceDialog {
    public ChoiceCallback callback;

    public Context context;

    public int selectedIndex;

    public interface ChoiceCallback {
        void onSelected(int which);
    }

    public AppDialog dialog;
}
