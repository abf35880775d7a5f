/*
 * A nickname text field with a clear button, an underline coloured by focus and a length counter.
 * NickNameCountWatcher shows the clear button only while the text has non-blank characters, and
 * rewrites the counter after every edit. The clear button empties the field, which runs the same
 * watcher.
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

import java.util.Locale;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleableRes;

public class NickNameInput extends FrameLayout {
    public EditText editText;
    public View clearButton;

    public NickNameInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating comes first because initAttrs and initViews find the children by id.
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.nickNameInput, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.input);

        initAttrs(a);
        initViews();
    }

    public final void initViews() {
        clearButton = findViewById(IdRes.clear);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which hides this button and sets the
                // counter to "0 / 50".
                editText.setText("");
            }
        });
        editText = (EditText) findViewById(IdRes.edit);
        editText.setOnFocusChangeListener(new NickNameFocusListener());
        editText.addTextChangedListener(new NickNameCountWatcher());
    }

    /**
     * A missing or empty hint keeps the layout's hint, and the line is visible unless the
     * attribute says false. The array is recycled before returning.
     */
    public final void initAttrs(TypedArray a) {
        String hint = a.getString(StyleableRes.inputHint);
        boolean lineVisibility = a.getBoolean(StyleableRes.inputLineVisible, true);

        findViewById(IdRes.line).setVisibility(lineVisibility ? VISIBLE : INVISIBLE);

        if (hint != null && !hint.isEmpty()) {
            EditText edit = findViewById(IdRes.edit);
            edit.setHint(hint);
        }

        a.recycle();
    }

    public class NickNameCountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is trimmed, so text made only of spaces, such as "   ", still hides the
            // clear button.
            if(count >= 0 && s.toString().trim().length() > 0) {
                clearButton.setVisibility(VISIBLE);
            } else {
                clearButton.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable edit) {
            // Counts the chars of the whole text against a fixed 50, so "Bob" gives "3 / 50". The
            // default locale decides which digits are printed.
            String count = String.format(Locale.getDefault(),"%d / %d", edit.toString().length(), 50);
            ((TextView)findViewById(IdRes.count)).setText(count);
        }
    }

    public class NickNameFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(IdRes.line);
            int lineColor = hasFocus ? ColorRes.lineFocused : ColorRes.lineNormal;
            // The underline takes the focused colour while the field has focus and the normal
            // colour otherwise.
            line.setBackgroundColor(getResources().getColor(lineColor));
        }
    }

    public EditText getEdit() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        this.editText.setText(text);
        // Moves the cursor to the end of the new text.
        this.editText.setSelection(this.editText.getText().length());
    }
}
