/*
 * Runs the password check from settings. It reuses VerifyPwdActivity but takes the account id from
 * the stored account. The verification layout is built only when the user is logged in and the
 * stored account has a password. Otherwise the action bar title is blanked and a non-cancelable
 * dialog is shown, whose negative button finishes the screen.
 */
package com.transsion.xuanniao.account.pwd.view;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import res.Strings;
import res.Styles;
import app.dialog.AppDialog;

import com.transsion.xuanniao.account.model.data.AccountRes;

import account.AccountManager;

public class SettingVerifyPwdActivity extends VerifyPwdActivity {
    
    public AccountRes account;
    public AppDialog dialog;

    @Override
    public String getOperationText() {
        return getString(Strings.setting_operation);
    }

    @Override
    public String getAccountId() {
        if (account != null) {
            return account.username;
        }
        // When no account was loaded, an empty id is returned, so the base screen never receives
        // null from this override.
        return "";
    }

    @Override
    public void initViews() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        boolean isLogin = preferences.getBoolean("is_logged_in", false);
        // Both conditions must hold: a logged-out user, a missing account or an account without a
        // password all lead to the dialog.
        if (isLogin) {
            account = AccountManager.Holder.INSTANCE.getAccount(this);
            if (account!=null&&account.existPassword) {
                super.initViews();
                return;
            }
        }
        ActionBar actionBar = getActionBar();
        actionBar.setTitle("");
        showNotLoggedInDialog();

    }

    public final void showNotLoggedInDialog() {
        // The dialog is built only once. Later calls only reshow it if it has been hidden.
        if (dialog == null) {
            AppDialog.Builder builder = new AppDialog.Builder(this, Styles.dialog_theme);
            dialog = builder
                    .setTitle(getString(Strings.verify_dialog_title))
                    .setMessage(getString(Strings.verify_dialog_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(Strings.verify_dialog_positive), null)
                    .setNegativeButton(getString(Strings.verify_dialog_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            finish();
                        }
                    })
                    .show();
            // The listener is set after show(), once the button exists, so the positive button
            // only dismisses the dialog and leaves the activity open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    @Override
    public void onSuccess() {
        Log.d("com.palm.id.log", "check pwd success");
        super.onSuccess();
    }
}
