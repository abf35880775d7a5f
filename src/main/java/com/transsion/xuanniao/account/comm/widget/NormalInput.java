/*
 * A plain text field with an optional hint, an optional length limit and an underline that takes
 * the focused colour while the EditText has focus. All settings come from the shared input
 * styleable, read once in the constructor before the views are wired.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleableRes;

public class NormalInput extends FrameLayout {
    public EditText edit;

    public NormalInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated first, because initAttrs looks up the line and edit views by id.
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.normalInput, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.input);

        initAttrs(a);
        initViews();
    }

    public final void initViews() {
        edit = (EditText) findViewById(IdRes.edit);
        edit.setOnFocusChangeListener(new NormalFocusListener());
    }

    public final void initAttrs(TypedArray a) {
        String hint = a.getString(StyleableRes.inputHint);
        boolean lineVisibility = a.getBoolean(StyleableRes.inputLineVisible, true);
        findViewById(IdRes.line).setVisibility(lineVisibility ? VISIBLE : INVISIBLE);
        // Looked up locally because initAttrs runs before initViews assigns the edit field.
        TextView edit = (EditText) findViewById(IdRes.edit);

        if (hint != null && !hint.isEmpty()) {
            edit.setHint(hint);
        }

        // The default of -1 leaves the filters as the layout set them. A value of 0 or more
        // installs a LengthFilter that replaces them, so a value of 11 keeps the text to at most
        // 11 characters.
        int maxLength = a.getInteger(StyleableRes.inputMaxLength, -1);
        if(maxLength >= 0) {
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            edit.setFilters(filters);
        }

        a.recycle();
    }

    public class NormalFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the underline colour follows focus here.
            View line = findViewById(IdRes.line);
            int lineColor = hasFocus ? ColorRes.lineFocused : ColorRes.lineNormal;
            line.setBackgroundColor(getResources().getColor(lineColor));
        }
    }

    public EditText getEdit() {
        return edit;
    }

    public String getText() {
        return edit.getText().toString();
    }

    public void setText(String text) {
        this.edit.setText(text);
        // The cursor goes to the end so typing continues after the set text.
        this.edit.setSelection(this.edit.getText().length());
    }
    /**
     * The cursor position comes from the text the view holds after filtering, not from the
     * argument.
     */
    public void setTextMoveCursorLast(String text) {
        this.edit.setText(text);
        this.edit.setSelection(this.edit.getText().length());
    }

}
