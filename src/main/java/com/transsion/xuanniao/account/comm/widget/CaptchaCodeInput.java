/*
 * Captcha entry field: an edit box beside a tappable captcha image, with hint and underline
 * options read from the input styleable. Callers supply the image through setImageBitmap or
 * setImageResource and register a CaptchaListener, which receives each tap on the image. Focus
 * changes recolor the underline and tint the captcha icon.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleableRes;

import ui.ClickHandler;

public class CaptchaCodeInput extends FrameLayout {
    public EditText editText;
    public ImageView captchaImage;
    public CaptchaListener captchaListener;

    public CaptchaCodeInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come first, since applyAttributes and initViews both find children by id.
        inflater.inflate(LayoutRes.captchaCodeInput, this, true);
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableRes.input);
        applyAttributes(attributes);
        initViews();
    }

    public final void initViews() {
        editText = findViewById(IdRes.edit);
        captchaImage = findViewById(IdRes.captcha);
        captchaImage.setOnClickListener(new CaptchaClickHandler());
        editText.setOnFocusChangeListener(new CaptchaFocusListener());

        int layoutDirection = getContext().getResources().getConfiguration().getLayoutDirection();
        // FIT_START in right-to-left layouts and FIT_END otherwise both place the image against
        // the end edge, the side away from where the text starts.
        captchaImage.setScaleType(layoutDirection == LAYOUT_DIRECTION_RTL ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.FIT_END);
    }

    public final void applyAttributes(TypedArray attributes) {
        String hintText = attributes.getString(StyleableRes.inputHint);
        boolean hasUnderLine = attributes.getBoolean(StyleableRes.inputShowLine, true);
        View viewById = findViewById(IdRes.underline);
        viewById.setVisibility(hasUnderLine ? VISIBLE : INVISIBLE);
        // An absent or empty hint leaves the layout's hint unchanged. The TypedArray is recycled
        // last and must not be read after this call.
        if (hintText != null && !hintText.isEmpty()) {
            EditText edit = findViewById(IdRes.edit);
            edit.setHint(hintText);
        }
        attributes.recycle();
    }


    public CaptchaListener getCaptchaListener() {
        return captchaListener;
    }

    public EditText getEdit() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setCaptchaListener(CaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Replaces the shown captcha and leaves the edit box text as it is.
        captchaImage.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        captchaImage.setImageResource(resId);
    }

    public void setText(String type) {
        editText.setText(type);
        Editable text = editText.getText();
        // Moves the cursor after the inserted text, e.g. to index 4 for "ab12".
        editText.setSelection(text.length());
    }

    public class CaptchaClickHandler extends ClickHandler {
        @Override
        public void onSafeClick(View view) {
            // Nothing happens until a listener is set through setCaptchaListener.
            if (view.getId() == IdRes.captcha && captchaListener != null) {
                captchaListener.onCaptchaClick();
            }
        }
    }

    public class CaptchaFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            View viewById = findViewById(IdRes.underline);
            int color;
            if (hasFocus) {
                color = ColorRes.lineFocused;
            } else {
                color = ColorRes.lineNormal;
            }
            viewById.setBackgroundColor(getResources().getColor(color));
            AppCompatImageView logoView = findViewById(IdRes.captchaLogo);
            // The captcha logo must hold a drawable, since it is tinted directly, with focused and
            // normal colors following the same focus state as the underline.
            Drawable resLogo = logoView.getDrawable();
            resLogo.setTint(getResources().getColor(hasFocus ? ColorRes.logoFocused : ColorRes.logoNormal, null));
        }
    }

    public interface CaptchaListener {
        void onCaptchaClick();
    }
}
