/*
 * Shows an account-ID edit dialog that is built once, on the first showDialog call, and is only
 * re-shown on later calls. While the user types, IdTextWatcher checks the value with
 * AccountIdValidator, passes the result code to formatView and enables confirm only for a valid,
 * changed ID. Confirm reports the click, closes the dialog, stores the typed ID as the presenter's
 * new username and posts a ConfirmTask 200 ms later. If callback is not set when confirm is
 * pressed, the click is only reported to the tracker.
 */
package com.transsion.xuanniao.account.center.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.transsion.xuanniao.account.comm.widget.AccountIdInput;
import com.transsion.xuanniao.account.comm.widget.FormatView;

import java.util.ArrayList;

import util.AccountIdValidator;
import app.common.res.IdRes;
import app.common.res.LayoutRes;
import app.common.res.StringRes;
import app.common.res.ThemeColors;
import app.dialog.AppDialog;
import action.ConfirmTask;
import ui.UiHandler;
import analytics.AccountTracker;
import ui.ClickHandler;

public class AccountIdDialog {

    public AppDialog dialog;

    public AccountIdInput accountIdInput;

    public FormatView formatView;

    public Button confirmButton;

    public ConfirmCallback callback;

    public String originalId;

    /**
     * Value the dialog opened with; confirm stays disabled while the input equals it. It is
     * updated on every showDialog call, although the input text is set only on the first.
     */
    public String originalValue;

    public void showDialog(final Context context, String value) {
        this.originalValue = value;
        // The views, listeners and rule list are wired only in this branch, so a later call with a
        // new value leaves the input text as it was.
        if (dialog == null) {
            dialog = new AppDialog.Builder(context, ThemeColors.dialog).setView(LayoutRes.accountIdDialog)
                    .setTitle(context.getString(StringRes.accountIdTitle))
                    .setPositiveButton(context.getString(StringRes.confirm), null)
                    .setNegativeButton(context.getString(StringRes.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AccountTracker.getInstance(context).reportAccountIdDialog("cancel");
                        }
                    }).create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Moves focus to the ID field each time the dialog appears.
                    accountIdInput.getEdit().requestFocus();
                }
            });

            dialog.show();
            // The button and the layout views are looked up only after show(), when the dialog's
            // content views have been created.
            confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            accountIdInput = (AccountIdInput)dialog.findViewById(IdRes.accountIdInput);
            formatView = (FormatView)dialog.findViewById(IdRes.formatView);

            accountIdInput.editText.addTextChangedListener(new IdTextWatcher());
            // Five rule lines, each made of the shared prefix followed by one rule; formatView
            // later receives the validator's code through setError.
            ArrayList<String> formatData = new ArrayList<>();
            formatData.add(context.getString(StringRes.accountIdRulePrefix) + context.getString(StringRes.accountIdRuleFirst));
            formatData.add(context.getString(StringRes.accountIdRulePrefix) + context.getString(StringRes.accountIdRuleSecond));
            formatData.add(context.getString(StringRes.accountIdRulePrefix) + context.getString(StringRes.accountIdRuleThird));
            formatData.add(context.getString(StringRes.accountIdRulePrefix) + context.getString(StringRes.accountIdRuleFourth));
            formatData.add(context.getString(StringRes.accountIdRulePrefix) + context.getString(StringRes.accountIdRuleFifth));

            formatView.setFormats(formatData);
            formatView.setTextStyle(ThemeColors.formatText);
            formatView.setTextStyleError(ThemeColors.formatTextError);

            accountIdInput.setText(value);

            // validate returns -1 for an acceptable ID and another code otherwise; the code is
            // passed straight to formatView.
            int horrorCode = AccountIdValidator.validate(value);
            formatView.setError(horrorCode);
            // Confirm starts disabled because the field still holds the value the dialog opened
            // with.
            confirmButton.setEnabled(false);

            ((TextView)dialog.findViewById(IdRes.accountIdTip)).setText(context.getString(StringRes.accountIdTip));

            confirmButton.setOnClickListener(new ClickHandler() {
                @Override
                public void onSafeClick(View v) {
                    // The confirm click is reported even when no callback is set.
                    AccountTracker.getInstance(context).reportAccountIdDialog("confirm");
                    if (callback != null) {
                        String accountIdText = accountIdInput.getText();
                        // callback must be an AccountIdConfirmHandler, because any other
                        // ConfirmCallback implementation throws ClassCastException here. Through
                        // this handler the click reaches the activity's own dialog field and its
                        // presenter.
                        AccountIdConfirmHandler handler = (AccountIdConfirmHandler) callback;
                        AccountIdDialog accountIdDialog = handler.activity.accountIdDialog;
                        Dialog shownDialog = accountIdDialog.dialog;
                        // The activity's dialog is dismissed only if it is still showing.
                        if (shownDialog != null && shownDialog.isShowing()) {
                            accountIdDialog.dialog.dismiss();
                        }
                        // The typed text is stored before the task is posted, so ConfirmTask can
                        // find it; the task runs 200 ms after the dismiss request.
                        handler.activity.presenter.newUsername = accountIdText;
                        UiHandler.postDelayed(new ConfirmTask(handler), 200L);
                    }
                }
            });
        } else if (!dialog.isShowing()){
            dialog.show();
        }
    }

    /**
     * Re-checks the input after every edit and keeps the rule highlighting and the confirm button
     * in step with it.
     */
    public class IdTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing originalId back clears all rule errors (code 0) and keeps confirm disabled.
            // If originalId is null, equals returns false and the validator branch runs instead.
            if (accountIdInput.getText().equals(originalId)) {
                formatView.setError(0);
                confirmButton.setEnabled(false);
            } else {
                String input = accountIdInput.getText();
                int errorCode = AccountIdValidator.validate(input);
                formatView.setError(errorCode);
                // Confirm needs both a passing check (-1) and a change. If the dialog opened with
                // X, retyping X keeps the button disabled even when X passes.
                confirmButton.setEnabled(errorCode == -1 && !TextUtils.equals(input, originalValue));
            }
        }
    }

    /**
     * Marker type with no methods; the confirm handler casts it to AccountIdConfirmHandler to
     * reach the activity.
     */
    public interface ConfirmCallback {
    }
}
