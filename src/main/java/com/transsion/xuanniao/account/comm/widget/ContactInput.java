/*
 * Contact field with an edit box, a start icon and a contact icon, sharing the hint and underline
 * setup of the other inputs. Taps on the contact icon go to a ContactClickListener. Each focus
 * change recolors the underline and tints the start icon. When a focus listener is set, it also
 * passes that listener's activity and the focus state to EditAddressActivity.setContactErrorShown.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;


import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleableRes;

import ui.ClickHandler;

public class ContactInput extends FrameLayout {
    public EditText editText;
    public ContactClickListener clickListener;
    public ContactFocusListener focusListener;

    public ContactInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.contactInput, this, true);
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableRes.input);
        applyAttributes(attributes);
        initViews();
    }

    public final void initViews() {
        // This widget's edit box uses the contactEdit id rather than the edit id, and
        // applyAttributes looks up the same contactEdit id.
        editText = findViewById(IdRes.contactEdit);
        editText.setOnFocusChangeListener(new ContactFocusChangeListener());
        View imgContact = findViewById(IdRes.logo);
        // The contact icon starts invisible while still getting the click handler.
        imgContact.setVisibility(INVISIBLE);
        imgContact.setOnClickListener(new ContactClickHandler());
    }

    public final void applyAttributes(TypedArray attributes) {
        String hintText = attributes.getString(StyleableRes.inputHint);
        boolean hasUnderLine = attributes.getBoolean(StyleableRes.inputShowLine, true);
        View viewById = findViewById(IdRes.underline);
        viewById.setVisibility(hasUnderLine ? VISIBLE : INVISIBLE);
        // An absent or empty hint keeps the layout's hint. Because the TypedArray is recycled
        // last, it cannot be used after this method returns.
        if (hintText != null && !hintText.isEmpty()) {
            EditText edit = findViewById(IdRes.contactEdit);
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
        // Places the cursor at the end, e.g. at index 3 for "abc".
        editText.setSelection(text.length());
    }

    public void setClickContact(ContactClickListener listener) {
        clickListener = listener;
    }

    public void setEditFocus(ContactFocusListener listener) {
        focusListener = listener;
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setStartLogoVisible(int visible) {
        findViewById(IdRes.startLogo).setVisibility(visible);
    }

    public class ContactClickHandler extends ClickHandler {
        @Override
        public void onSafeClick(View view) {
            // Forwards every tap without checking the view id, since only the contact icon uses
            // this handler.
            if (clickListener != null) {
                clickListener.onContactClick();
            }
        }
    }

    public class ContactFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            View viewById = findViewById(IdRes.underline);
            // Focused and normal colors are resolved here for the underline only; the start icon
            // uses the logo colors instead.
            int color = getResources().getColor(hasFocus ? ColorRes.lineFocused : ColorRes.lineNormal);
            viewById.setBackgroundColor(color);
            AppCompatImageView logoView = findViewById(IdRes.startLogo);
            // The start icon must hold a drawable, since it is tinted in place.
            Drawable resLogo = logoView.getDrawable();
            resLogo.setTint(getResources().getColor(hasFocus ? ColorRes.logoFocused : ColorRes.logoNormal, null));

            if (focusListener != null) {
                // focusListener must be a listener.ContactFocusListener, otherwise this throws
                // ClassCastException. Its activity and the new focus state are forwarded to
                // EditAddressActivity.
                EditAddressActivity.setContactErrorShown(((listener.ContactFocusListener) focusListener).activity, hasFocus);
            }
        }
    }

    public interface ContactFocusListener {}

    public interface ContactClickListener {
        void onContactClick();
    }
}
