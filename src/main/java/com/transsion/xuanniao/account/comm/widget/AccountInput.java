/*
 * Account field that sorts its text into phone number, email or user name and restyles itself to
 * match: a country-code box for phones, a mail or account icon otherwise, and a length limit of
 * 15, 100 or 50 characters. AccountTextWatcher measures each edit and passes the length change to
 * applyTypeStyle, which may open a history popup below the underline for email-like text. The
 * supportUserName flag decides what counts as email, and the inputListener and focusListener
 * callbacks are set from outside. Focus changes recolor the underlines and icon, close the popup
 * and, in one mode, report the entered length to AccountTracker.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import listener.AccountEditFocusListener;

import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;
import res.StyleableRes;
import app.common.res.ThemeColors;

import display.DensityConverter;

import app.overscroll.OverscrollEffects;

import analytics.AccountTracker;

import ui.ClickHandler;
import common.HistoryAdapter;

public class AccountInput extends FrameLayout {

    public EditText editText;
    public RelativeLayout ccLayout;
    public TextView ccView;
    public AccountInputListener inputListener;
    public boolean supportUserName;
    public AccountFocusListener focusListener;
    /**
     * Text length captured in beforeTextChanged and compared with the new length in
     * afterTextChanged.
     */
    public int previousLength;
    public ImageView logoView;
    public PopupWindow popupWindow;
    public HistoryAdapter adapter;
    /**
     * True only while a history item's text is being written in, so the resulting showPopup call
     * skips reopening the list.
     */
    public boolean itemSelected;
    /**
     * Checked inside the delayed show and false by default, so the popup never appears until
     * setCanShowPopView(true) is called.
     */
    public boolean canShowPopView = false;
    public BidiFormatter bidiFormatter;


    public AccountInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.accountInput, this, true);
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableRes.input);
        // applyAttributes runs before findViews, so it looks up the edit and underline views
        // itself instead of using the fields.
        applyAttributes(attributes);
        findViews();
        bidiFormatter = BidiFormatter.getInstance();
    }

    private void onPopupItemClick(AdapterView parent, View view, int position, long id) {
        itemSelected = true;
        // setText triggers the text watcher and, for email text, showPopup; the flag makes that
        // call return early instead of filtering again.
        setText(adapter.getItemText(position));
        // Reset again because showPopup only clears the flag when it is reached, which does not
        // happen for non-email text.
        itemSelected = false;
        popupWindow.dismiss();
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * diffLength is new length minus old length, so pasting "abc@d" into an empty field gives 5
     * and skips the popup, while typing one letter gives 1.
     */
    public final void applyTypeStyle(int diffLength) {
        boolean isPhone = isPhone(getText());
        if (isPhone) {
            logoView.setVisibility(GONE);
            // Phone text shows the country-code box in place of the logo and never keeps the popup
            // open.
            ccLayout.setVisibility(VISIBLE);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        } else {
            boolean isEmail = isEmail(getText());
            if (isEmail) {
                logoView.setVisibility(VISIBLE);
                ccLayout.setVisibility(GONE);
                logoView.setImageResource(DrawableRes.mail);
                // only suggest while typing one character at a time
                if (diffLength <= 1) {
                    showPopup();
                }
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            } else {
                logoView.setVisibility(VISIBLE);
                ccLayout.setVisibility(GONE);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                logoView.setImageResource(DrawableRes.account);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

            }
            // Only the email and account branches retint; in the phone branch the logo is gone.
            setLogoColor(editText.hasFocus());
        }
    }

    public final void applyAttributes(TypedArray attributes) {
        String hintText = attributes.getString(StyleableRes.inputHint);
        boolean hasUnderLine = attributes.getBoolean(StyleableRes.inputShowLine, true);
        View viewById = findViewById(IdRes.underline);
        viewById.setVisibility(hasUnderLine ? VISIBLE : INVISIBLE);
        if (hintText != null && !hintText.isEmpty()) {
            EditText edit = findViewById(IdRes.edit);
            edit.setHint(hintText);
        }
        attributes.recycle();
    }


    public String getCc() {
        return ccView.getText().toString();
    }

    public EditText getEdit() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Phone is tested first, so "12345" gives 3. With user names on, "a@b" gives 2 and "ab" gives
     * 1. "12" is all digits yet too short for a phone, so it gives 1 in either mode.
     */
    public int getType() {
        if (isPhone(getText())) {
            return 3;
        } else if (isEmail(getText())) {
            return 2;
        } else {
            return 1;
        }
    }


    public final void findViews() {
        editText = findViewById(IdRes.edit);
        ccLayout = findViewById(IdRes.ccLayout);
        ccView = findViewById(IdRes.cc);
        logoView = findViewById(IdRes.logo);

        ccView.setOnClickListener(new CcClickHandler());
        editText.setOnFocusChangeListener(new AccountFocusChangeListener());
        editText.addTextChangedListener(new AccountTextWatcher());
    }

    /**
     * Switches to the phone keyboard and a key listener that accepts only the digits 0 to 9, and
     * replaces the hint with the phone hint.
     */
    public void setNumericInput() {
        editText.setHint(StringRes.phoneHint);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
    }

    public void setCanShowPopView(boolean canShowPopView) {
        this.canShowPopView = canShowPopView;
    }

    /**
     * Returns false for null or empty text. With user names on, only text containing "@" counts,
     * so "bob" is a user name and "bob@x" is email.
     */
    public final boolean isEmail(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (supportUserName) {
                return type.contains("@");
            }
            // without user names, any text that is not all digits counts
            return !type.matches("[0-9]+");
        }
        return false;
    }

    /**
     * Requires at least three characters, all digits: "123" is a phone, while "12" and "12a" are
     * not.
     */
    public boolean isPhone(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (type.length() >= 3) {
                return type.matches("[0-9]+");
            }
        }
        return false;
    }

    public void setCc(String cc) {
        // Wrapping with a left-to-right heuristic keeps a code such as "+86" in order inside
        // right-to-left layouts.
        ccView.setText(bidiFormatter.unicodeWrap(cc, TextDirectionHeuristics.LTR));
        if (!TextUtils.isEmpty(cc) && !TextUtils.isEmpty(cc.trim())) {
            // Padding shrinks as the trimmed code grows, e.g. "+86" has length 3 and gets 10dp
            // left and 8dp right. Codes of any other length keep whatever padding the view already
            // had.
            switch (cc.trim().length()) {
                case 2:
                    ccView.setPadding(DensityConverter.dpToPx(16),
                                    0,
                                    DensityConverter.dpToPx(10),
                                    0);
                    break;
                case 3:
                    ccView.setPadding(DensityConverter.dpToPx(10),
                                    0,
                                    DensityConverter.dpToPx(8),
                                    0);
                    break;
                case 4:
                    ccView.setPadding(DensityConverter.dpToPx(6),
                                    0,
                                    DensityConverter.dpToPx(5),
                                    0);
                    break;
                case 5:
                    ccView.setPadding(DensityConverter.dpToPx(2),
                                    0,
                                    DensityConverter.dpToPx(1),
                                    0);
                    break;
                default:
                    break;
            }
        }
    }

    public void setEditFocus(AccountFocusListener editListener) {
        focusListener = editListener;
    }

    public void setInputListener(AccountInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Tints the logo and restyles the country-code text together, so both follow the field's focus
     * state.
     */
    public void setLogoColor(boolean hasFocus) {
        AppCompatImageView logo = findViewById(IdRes.logo);
        logo.getDrawable().setTint(getResources().getColor(hasFocus ? ColorRes.logoFocused : ColorRes.logoNormal, null));
        ccView.setTextAppearance(hasFocus ? ThemeColors.ccFocused : ThemeColors.ccNormal);

    }

    public void setSupportUserName(boolean isSupport) {
        supportUserName = isSupport;
        // Reclassifies the current text under the new rule; passing 2 keeps the email branch from
        // opening the popup.
        applyTypeStyle(2);
    }

    public void showPopup() {
        // the text was just filled in from the popup itself
        if (itemSelected) {
            itemSelected = false;
            return;
        }

        // A new window, list and adapter are built whenever no popup is showing, so a dismissed
        // popup is rebuilt on the next call.
        if ((popupWindow == null || !popupWindow.isShowing())) {
            View view = LayoutInflater.from(getContext()).inflate(LayoutRes.popupList, null);
            popupWindow = new PopupWindow(getContext(), null, 0, ThemeColors.popupWindow);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setWidth(DensityConverter.getScreenWidth() - DensityConverter.dpToPx(32));
            popupWindow.setContentView(view);
            ListView list = (ListView) view.findViewById(IdRes.list);
            adapter = new HistoryAdapter(getContext());
            list.setAdapter(adapter);
            list.setOnItemClickListener((adapterView, itemView, position, id) -> onPopupItemClick(adapterView, itemView, position, id));
            OverscrollEffects.apply(list, 0);
        }
        // filter narrows the history to the current text and reports whether anything matched. An
        // open popup with no matches is closed, and one with matches is left as it is.
        boolean hasHistory = adapter.filter(getText());
        if (popupWindow.isShowing()) {
            if (!hasHistory) {
                popupWindow.dismiss();
            }
            return;
        }
        if (hasHistory) {
            // Showing waits 200 ms and checks again, because canShowPopView, the text or the
            // matches may have changed by then. Any exception from showing is only printed.
            findViewById(IdRes.underline).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (canShowPopView && !TextUtils.isEmpty(getText()) && adapter.filter(getText())) {
                            popupWindow.showAsDropDown(findViewById(IdRes.underline), 0, DensityConverter.dpToPx(0), Gravity.START);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    /**
     * The limit for the new text's type is set before the text, since the previous type's filter
     * would otherwise cut it: a 60-character email would be cut to 50 under the user-name limit.
     */
    public void setText(String type) {
        if (isEmail(type)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        } else {
            if (isPhone(type)) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            } else {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

            }
        }
        editText.setText(type);
        Editable text = editText.getText();
        editText.setSelection(text.length());
    }

    public interface AccountFocusListener {}

    public interface AccountInputListener {
        void onCcClick();
    }

    public class CcClickHandler extends ClickHandler {
        @Override
        public void onSafeClick(View view) {
            // Ignores clicks from other views and does nothing until setInputListener has been
            // called.
            if (view.getId() == IdRes.cc && inputListener != null) {
                inputListener.onCcClick();
            }
        }
    }

    public class AccountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            previousLength = getText().length();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int currentLength = editable.length();
            // Deleting gives a negative difference, which still counts as at most 1, so it may
            // show the popup for email text.
            applyTypeStyle(currentLength - previousLength);
        }
    }

    public class AccountFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            View viewById = findViewById(IdRes.underline);
            int color;
            if (b) {
                color = ColorRes.lineFocused;
            } else {
                color = ColorRes.lineNormal;
            }
            viewById.setBackgroundColor(getResources().getColor(color));
            // The country-code underline gets the same color as the main one.
            findViewById(IdRes.ccUnderline).setBackgroundColor(getResources().getColor(color));
            // Reported only on blur with text present and only when user names are off; any
            // non-phone text is reported under "Mail".
            if (!b && !supportUserName && !TextUtils.isEmpty(editText.getText())) {
                String type = isPhone(getText()) ? "Phone" : "Mail";
                AccountTracker.getInstance(getContext()).trackInputLength(type, editText.getText().length());
            }
            if (!b) {
                dismissPopup();
            }
            setLogoColor(b);
            // focusListener must be an AccountEditFocusListener. Any other implementation throws
            // ClassCastException on every focus change.
            if (focusListener != null) {
                // record when the focus of the field changed
                ((AccountEditFocusListener) focusListener).focusTime = System.currentTimeMillis();
            }
        }
    }
}
