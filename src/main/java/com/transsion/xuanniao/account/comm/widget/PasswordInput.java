/*
 * A password field with a show/hide eye toggle, a leading logo and an underline coloured by focus.
 * toggleEye flips openEye and switches the EditText between visible and hidden password input
 * types. The filters installed in initViews cap input at 16 characters. While needCheck is set,
 * they also drop an insertion whose first character is not in the allowed-character string
 * resource. On focus changes the listener recolours the underline and icons, and when a callback
 * is set it updates the error view of the linked SetPwdActivity.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

import app.account.password.SetPwdInputListener;

import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;
import res.StyleableRes;

public class PasswordInput extends FrameLayout {
    public AppCompatImageView toggleIcon;
    public EditText editText;
    public AppCompatImageView logoView;
    /**
     * Whether the password is shown; toggleEye flips it, while setOpenEye sets it without changing
     * the icon or input type.
     */
    public boolean openEye = false;
    /**
     * When true, the first input filter checks typed characters against the allowed set; it starts
     * false.
     */
    public boolean needCheck = false;
    public FocusChangeCallback focusChange;

    public PasswordInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.passwordInput, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.input);

        initAttrs(a);
        initViews();
    }

    /**
     * Starting hidden with openEye false, a tap shows the open-eye icon and the visible password
     * type, and the next tap restores the hidden type. Both types keep the no-suggestions flag.
     */
    private void toggleEye(View view) {
        CharSequence text = editText.getText();
        int type;
        if (!openEye) {
            openEye = true;
            toggleIcon.setImageResource(DrawableRes.eyeOpen);
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        } else {
            openEye = false;
            toggleIcon.setImageResource(DrawableRes.eyeClosed);
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }

        toggleIcon.getDrawable().setTint(
                getResources().getColor(editText.isFocused() ? ColorRes.iconFocused : ColorRes.iconNormal, null)
        );

        editText.setInputType(type);
        // Changing the input type resets the cursor, so move it back to the end
        if (text != null && text.length() > 0) {
            editText.setSelection(text.length());
        }

        // Changing a password input type can change the font, so the sans-serif typeface set in
        // initViews is applied again.
        editText.setTypeface(Typeface.SANS_SERIF);
        // Returns focus to the field after the tap on the icon.
        editText.requestFocus();
    }

    public final void initViews() {
        toggleIcon = findViewById(IdRes.eye);
        editText = findViewById(IdRes.passwordEdit);
        logoView = findViewById(IdRes.pwdLogo);
        toggleIcon.setOnClickListener(this :: toggleEye);
        editText.setTypeface(Typeface.SANS_SERIF);
        editText.setOnFocusChangeListener(new PasswordFocusListener());
        // These filters replace any the layout declared, so the 16-character limit applies
        // whatever the XML says.
        editText.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // An empty insertion, such as a deletion, has start equal to the length
                        // and passes through unchanged.
                        if(start < source.length()) {
                            char inputChar = source.charAt(start);
                            // Only the first character of the inserted chunk is tested. Returning
                            // "" drops the whole chunk and null keeps it as typed, and with
                            // needCheck false every chunk is kept.
                            if (needCheck && !getContext().getString(StringRes.passwordAllowedChars).contains(String.valueOf(inputChar))) {
                                return "";
                            }
                        }
                        return null;
                    }
                },
                new InputFilter.LengthFilter(16)
        });
    }

    public final void initAttrs(TypedArray a) {
        String hint = a.getString(StyleableRes.inputHint);
        boolean lineVisibility = a.getBoolean(StyleableRes.inputLineVisible, true);

        findViewById(IdRes.line).setVisibility(lineVisibility ? VISIBLE : INVISIBLE);

        EditText edit = findViewById(IdRes.passwordEdit);
        // TextUtils.isEmpty covers both a null and an empty hint, so the layout's hint stays in
        // either case.
        if(!TextUtils.isEmpty(hint)) {
            edit.setHint(hint);
        }

        a.recycle();
    }
    public class PasswordFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(IdRes.line);
            int lineColor = hasFocus ? ColorRes.lineFocused : ColorRes.lineNormal;
            line.setBackgroundColor(getResources().getColor(lineColor));

            if (focusChange != null) {
                // focusChange must be a SetPwdInputListener, or this cast throws; its activity
                // supplies the checks below.
                SetPwdActivity activity = ((SetPwdInputListener) focusChange).activity;
                // Acts only when the activity's checkEnabled is set. An invalid password shows the
                // format error and disables the next button. A valid one hides the error and
                // leaves the button as it is.
                if (activity.checkEnabled) {
                    if (activity.isPasswordInvalid()) {
                        activity.errorView.setVisibility(VISIBLE);
                        activity.errorView.setErrorText(activity.getString(StringRes.passwordFormatError));
                        activity.findViewById(IdRes.next).setEnabled(false);
                    } else {
                        activity.errorView.setVisibility(INVISIBLE);
                    }
                }
            }

            // Both icons take the focused tint while the field has focus and the normal tint
            // otherwise.
            logoView.getDrawable().setTint(getResources().getColor(hasFocus ? ColorRes.iconFocused : ColorRes.iconNormal, null));
            toggleIcon.getDrawable().setTint(getResources().getColor(hasFocus ? ColorRes.iconFocused : ColorRes.iconNormal, null));
        }
    }

    public interface FocusChangeCallback {
    }

    public FocusChangeCallback getFocusChange() {
        return focusChange;
    }

    public void setFocusChange(FocusChangeCallback focusChange) {
        this.focusChange = focusChange;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String s) {
        this.editText.setText(s);
        Editable text = this.editText.getText();
        this.editText.setSelection(text.length());
    }

    public EditText getEdit() {
        return editText;
    }

    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
    }

    public void setOpenEye(boolean openEye) {
        this.openEye = openEye;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setPwdLogoVisible(int visible) {
        logoView.setVisibility(visible);
    }

}
