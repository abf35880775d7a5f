/*
 * Holds the text input dialog's state plus two listeners that style it. One colours the underline
 * by focus; the other toggles the clear button and updates a character counter as the text
 * changes. Both read the views and the context from fields on each event, so those fields must be
 * assigned before the listeners can fire.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import res.ColorRes;
import app.dialog.AppDialog;

public class TextInputDialog {

    public AppDialog dialog;

    public Context context;

    public EditText editText;

    public View clearView;

    public TextView countView;

    public View underlineView;

    public Button confirmButton;

    public InputCallback callback;

    public interface InputCallback {
        /** True when text is refused and the dialog stays open. */
        boolean onInputFailed(String text);

        void onInputSuccess(String text);
    }

    public class InputFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The underline takes the focused colour while the field has focus and the normal
            // colour otherwise, with colours looked up through the stored context.
            int color = hasFocus ? ColorRes.inputLineFocused : ColorRes.inputLineNormal;
            underlineView.setBackgroundColor(context.getResources().getColor(color));
        }
    }

    public class InputCounterWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 输入为空时隐藏清除按钮
            if (count < 0 || s.toString().trim().length() <= 0) {
                // Whitespace-only text counts as empty, so a field holding only spaces hides the
                // clear button.
                clearView.setVisibility(View.INVISIBLE);
            } else {
                clearView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Shows the raw length against 50, so 7 characters give "7 / 50"; nothing here stops
            // input past 50, and the digits follow the default locale.
            countView.setText(String.format(Locale.getDefault(), "%d / %d", editable.toString().length(), 50));
        }
    }
}
