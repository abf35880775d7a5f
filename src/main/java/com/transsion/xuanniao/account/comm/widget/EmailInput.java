/*
 * Wraps an email EditText with a drop-down PopupWindow of address suggestions and an underline
 * that changes colour with focus. The text watcher records the length before each edit. For a
 * one-character growth or any shrink while focused, it calls showAssociation. That method builds
 * the popup when needed, asks EmailAdapter whether the text deserves suggestions and opens it
 * after a 200 ms delay. Picking a row writes the suggestion through setText, and itemSelected
 * stops that edit from reopening the popup. The AssociationListener hears true just before the
 * popup opens and false whenever it is dismissed.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleRes;
import res.StyleableRes;

import display.DensityConverter;

import app.overscroll.OverscrollEffects;

import ui.EmailAdapter;

public class EmailInput extends FrameLayout {
    public EditText editText;
    public PopupWindow emailAssociation;
    public AssociationListener associationListener;
    public EmailAdapter emailAdapter;
    /**
     * Length of the text before the current edit, written in beforeTextChanged and compared in
     * afterTextChanged to tell typed characters from larger insertions.
     */
    public int lastLength;
    /**
     * Raised only around the setText in onItemSelected; showAssociation clears it and returns
     * early when it finds it raised.
     */
    public boolean itemSelected = false;

    public EmailInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated into this view first, because initAttrs and initViews look up its
        // children by id.
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.emailInput, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.input);

        initAttrs(a);
        initViews();
    }

    /**
     * setText fires the text watcher synchronously, so the flag is already true when that edit
     * reaches showAssociation. The suggestion comes from whichever adapter the popup was last
     * built with.
     */
    private void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        itemSelected = true;
        setText(emailAdapter.getSuggestion(position));
        itemSelected = false;
        emailAssociation.dismiss();
    }

    public void dismissAssociation() {
        if (emailAssociation != null && emailAssociation.isShowing()) {
            emailAssociation.dismiss();
        }
    }

    /**
     * Line visibility defaults to true, and a null or empty hint keeps the layout's own hint. The
     * array is recycled here, so it must not be read after this call.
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

    public final void initViews() {
        editText = findViewById(IdRes.edit);
        editText.setOnFocusChangeListener(new EmailFocusListener());
        editText.addTextChangedListener(new EmailTextWatcher());
    }

    public boolean isAssociationShowing() {
        if (emailAssociation != null) {
            return emailAssociation.isShowing();
        }
        return false;
    }

    public void showAssociation() {
        // The text change caused by picking a suggestion must not reopen the popup
        if (itemSelected) {
            itemSelected = false;
            return;
        }
        // The popup, its list and a new EmailAdapter are rebuilt whenever the popup is not
        // showing. The popup's width is the screen width less 32 dp.
        if (emailAssociation == null || !emailAssociation.isShowing()) {
            View associationView = LayoutInflater.from(getContext()).inflate(LayoutRes.emailAssociation, null, false);
            emailAssociation = new PopupWindow(getContext(), null, 0, StyleRes.popupWindowStyle);

            emailAssociation.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            emailAssociation.setWidth(DensityConverter.getScreenWidth() - DensityConverter.dpToPx(32));
            emailAssociation.setContentView(associationView);
            ListView listView = associationView.findViewById(IdRes.list);
            emailAdapter = new EmailAdapter(getContext());
            listView.setAdapter(emailAdapter);
            listView.setOnItemClickListener(
                    (parent, view, position, id) ->
                            onItemSelected(parent, view, position, id)
            );
            // Every dismissal, whether from losing focus, setText or the adapter rejecting the
            // text, reports false to the listener.
            emailAssociation.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (associationListener != null) {
                        associationListener.onAssociationChanged(false);
                    }
                }
            });
            OverscrollEffects.disableOverscroll(listView);
        }
        // If the adapter rejects the text while the popup is open, the popup is closed. If it
        // accepts the text while the popup is closed, opening is deferred below.
        boolean isShow = emailAdapter.shouldShowSuggestion(getText());

        if (emailAssociation.isShowing()) {
            if (!isShow) {
                emailAssociation.dismiss();
            }
        } else {
            if (isShow) {
                // The text is checked again when the runnable fires 200 ms later, so a field
                // cleared or changed to a rejected value in that time opens nothing.
                findViewById(IdRes.line).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!TextUtils.isEmpty(getText()) && emailAdapter.shouldShowSuggestion(getText())) {
                                if (associationListener != null) {
                                    associationListener.onAssociationChanged(true);
                                }
                                // Anchored under the underline view, 6 dp below it and aligned to
                                // the start edge.
                                emailAssociation.showAsDropDown(findViewById(IdRes.line), 0, DensityConverter.dpToPx(6), Gravity.START);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        }
    }

    public class EmailFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(IdRes.line);
            int lineColor = hasFocus ? ColorRes.lineFocused : ColorRes.lineNormal;
            line.setBackgroundColor(getResources().getColor(lineColor));
            // Losing focus closes any open popup.
            if (!hasFocus) {
                dismissAssociation();
            }

            ((AppCompatImageView) findViewById(IdRes.emailIcon)).getDrawable().setTint(
                    getResources().getColor(hasFocus ? ColorRes.iconFocused : ColorRes.iconNormal, null)
            );
        }
    }

    public class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Read from the EditText, which still holds the old text at this point.
            lastLength = getText().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length() - lastLength > 1) {

            } else if(editText.hasFocus()){
                showAssociation();
            }
        }
    }

    public void setEditFocusListener(EditFocusListener listener) {
    }

    public AssociationListener getAssociationListener() {
        return associationListener;
    }

    public EditText getEdit() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        this.editText.setText(text);
        // Puts the cursor after the new text, then closes any open popup.
        this.editText.setSelection(this.editText.getText().length());
        dismissAssociation();
    }

    public void setAssociationListener(AssociationListener associationListener) {
        this.associationListener = associationListener;
    }

    public PopupWindow getEmailAssociation() {
        return emailAssociation;
    }

    public void setEmailAssociation(PopupWindow emailAssociation) {
        this.emailAssociation = emailAssociation;
    }
    public interface AssociationListener {
        void onAssociationChanged(boolean show);
    }
    public interface EditFocusListener {

    }
}
