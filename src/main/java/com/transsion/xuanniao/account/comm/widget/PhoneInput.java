/*
 * A phone number field with a tappable country-code label, and an underline and divider that both
 * take the focused colour. Focus changes also pass hasFocus to
 * EditAddressActivity.setPhoneErrorShown through the PhoneFocusListener callback. A tap on the
 * code label goes to InputListener.onCcClick. setPhoneAndCC splits a "code-number" string between
 * the two views. setCc wraps the code for left-to-right display and pads the label by code length.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;

import listener.PhoneFocusListener;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleRes;
import res.StyleableRes;

import display.DensityConverter;

import ui.ClickHandler;

public class PhoneInput extends FrameLayout {
    public EditText editText;
    public TextView ccView;
    public InputListener inputListener;
    public EditFocusCallback editFocusListener;
    /**
     * Wraps the country code as left-to-right text, so a leading "+" stays before the digits in
     * right-to-left layouts.
     */
    public BidiFormatter bidiFormatter;

    public PhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.phoneInput, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.input);

        initAttrs(a);
        initViews();
    }

    public final void initViews() {
        bidiFormatter = BidiFormatter.getInstance();
        editText = (EditText) findViewById(IdRes.edit);
        editText.addTextChangedListener(new PhoneTextWatcher());
        ccView = findViewById(IdRes.cc);
        ccView.setOnClickListener(new CcClickListener());
        editText.setOnFocusChangeListener(new CcFocusListener());
    }

    public final void initAttrs(TypedArray a) {
        String hint = a.getString(StyleableRes.inputHint);
        boolean lineVisibility = a.getBoolean(StyleableRes.inputLineVisible, true);

        findViewById(IdRes.line).setVisibility(lineVisibility ? VISIBLE : INVISIBLE);

        // Assigned here because initAttrs runs before initViews, which looks the field up again.
        editText = findViewById(IdRes.edit);
        if(hint != null && !hint.isEmpty()) {
            editText.setHint(hint);
        }

        // The default of -1 keeps the layout's filters; 0 or more replaces them with a single
        // LengthFilter.
        int maxLength = a.getInteger(StyleableRes.inputMaxLength, -1);
        if(maxLength >= 0) {
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            editText.setFilters(filters);
        }

        a.recycle();
    }

    public class PhoneTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public class CcFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(IdRes.line);
            View divide = findViewById(IdRes.ccDivider);
            int color = hasFocus ? ColorRes.lineFocused : ColorRes.lineNormal;
            line.setBackgroundColor(getResources().getColor(color));
            divide.setBackgroundColor(getResources().getColor(color));

            // Skipped when no callback is set, so the field then only recolours its lines and
            // label.
            if (editFocusListener != null) {
                // The callback must be a PhoneFocusListener, or the cast throws.
                EditAddressActivity.setPhoneErrorShown(((PhoneFocusListener) editFocusListener).activity, hasFocus);
            }
            // The code label's text style follows focus along with the two lines.
            ccView.setTextAppearance(hasFocus ? StyleRes.ccTextFocused : StyleRes.ccTextNormal);
        }
    }

    public class CcClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View v) {
            // Only clicks on the code label reach the listener, and only when a listener is set.
            if (v.getId() == IdRes.cc) {
                if(inputListener != null) {
                    inputListener.onCcClick();
                }
            }
        }
    }

    public interface InputListener {
        void onCcClick();
    }

    public interface EditFocusCallback {
    }



    public void setEditFocus(EditFocusCallback editFocusListener) {
        this.editFocusListener = editFocusListener;
    }

    public EditText getEdit() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        this.editText.setText(text);
        this.editText.setSelection(this.editText.getText().length());
    }

    public void setPhoneAndCC(String phone) {
        // "1-5550100" splits into "1" and "5550100", setting the number to "5550100" and the code
        // to "+1". A string such as "1-555-0100" gives three parts and changes nothing, and so
        // does a null or dash-free string.
        if (phone != null && phone.contains("-")) {
            String[] split = phone.split("-");
            if (split.length == 2) {
                setText(split[1]);
                setCc("+" + split[0]);
            }
        }
    }
    public String getCc() {
        return ccView.getText().toString();
    }

    public void setCc(String cc) {
        // The label shows the wrapped text, while the padding is chosen from the plain trimmed
        // code.
        this.ccView.setText(bidiFormatter.unicodeWrap(cc, TextDirectionHeuristics.LTR));
        if (!TextUtils.isEmpty(cc) && !TextUtils.isEmpty(cc.trim())) {
            // The trimmed length picks the left and right padding, so "+1" has length 2 and gets
            // 16 dp and 10 dp. Lengths outside 2 to 5 keep the previous padding.
            switch (cc.trim().length()) {
                case 2 :
                    this.ccView.setPadding(DensityConverter.dpToPx(16), 0, DensityConverter.dpToPx(10), 0);
                    break;
                case 3 :
                    this.ccView.setPadding(DensityConverter.dpToPx(10), 0, DensityConverter.dpToPx(8), 0);
                    break;
                case 4 :
                    this.ccView.setPadding(DensityConverter.dpToPx(5), 0, DensityConverter.dpToPx(4), 0);
                    break;
                case 5 :
                    this.ccView.setPadding(DensityConverter.dpToPx(1), 0, DensityConverter.dpToPx(0), 0);
                    break;
            }
        }
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }
}
