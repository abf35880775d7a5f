/*
 * Composite account-ID field: it inflates its layout into this frame, reads hint and underline
 * options from the input styleable, then wires up an edit box, a clear button and a character
 * counter. Focus changes recolor the underline. Each text change toggles the clear button and
 * refreshes the counter, so all of its state lives in the child views found by id.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleableRes;

public class AccountIdInput extends FrameLayout {
    public EditText editText;
    public View clearButton;
    public TextView countText;

    /**
     * The views must be inflated before applyAttributes, since it finds the underline and edit box
     * by id. applyAttributes recycles the TypedArray, so it must not be read afterwards.
     */
    public AccountIdInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.accountIdInput, this, true);
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableRes.input);
        applyAttributes(attributes);
        initViews();
    }

    public final void initViews() {
        clearButton = findViewById(IdRes.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the text watcher, which hides this button again and resets the
                // counter to "0 / 50".
                editText.setText("");
            }
        });
        countText = (TextView) findViewById(IdRes.count);
        editText = findViewById(IdRes.edit);
        editText.setOnFocusChangeListener(new AccountIdFocusListener());
        editText.addTextChangedListener(new AccountIdTextWatcher());
    }

    public final void applyAttributes(TypedArray attributes) {
        String hintText = attributes.getString(StyleableRes.inputHint);
        boolean hasUnderLine = attributes.getBoolean(StyleableRes.inputShowLine, true);
        View viewById = findViewById(IdRes.underline);
        viewById.setVisibility(hasUnderLine ? VISIBLE : INVISIBLE);
        // An absent or empty hint leaves the layout's own hint in place.
        if (hintText != null && !hintText.isEmpty()) {
            EditText edit = findViewById(IdRes.edit);
            edit.setHint(hintText);
        }
        attributes.recycle();
    }


    public EditText getEdit() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String type) {
        editText.setText(type);
        Editable text = editText.getText();
        // Puts the cursor after the last character, e.g. at index 5 for "abcde".
        editText.setSelection(text.length());
    }

    public class AccountIdFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Runs for the edit box only, and the underline is looked up on each change rather
            // than kept in a field.
            View viewById = findViewById(IdRes.underline);
            int color;
            if (hasFocus) {
                color = ColorRes.lineFocused;
            } else {
                color = ColorRes.lineNormal;
            }
            viewById.setBackgroundColor(getResources().getColor(color));
        }
    }

    public class AccountIdTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (i2 >= 0) {
                // Whitespace-only text counts as empty, so typing two spaces keeps the clear
                // button hidden.
                if (charSequence.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reads the whole field, not the edited span, so after typing "abc" the counter shows
            // "3 / 50". The 50 is fixed in this format string.
            countText.setText(String.format(Locale.getDefault(), "%d / %d", getText().length(), 50));
        }
    }
}
