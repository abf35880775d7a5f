/*
 * A verification-code field with a "get code" button that turns into a seconds countdown. The
 * constructor inflates the layout, applies the XML attributes, sets the countdown length from
 * CloudConfigRes and wires the focus and click listeners. A host registers a SmsCodeListener to
 * hear button clicks and the end of the countdown. The firstSend and counting flags, which
 * startCountDown and onFinish change, decide which label and text appearance setGetCodeEnable
 * gives the button.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import res.ColorRes;
import res.LayoutRes;
import app.common.res.StringRes;
import res.StyleRes;
import app.common.res.ThemeColors;
import res.ViewIds;

import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import listener.SmsEditFocusListener;

import display.DensityConverter;

import java.util.Locale;

import analytics.AccountTracker;

import ui.ClickHandler;

public class SmsCodeInput extends FrameLayout {

    public EditText editText;
    public TextView getCodeButton;
    public EditFocusCallback editFocusCallback;
    /**
     * Replaced in the constructor by the configured value, so this default only matters until
     * construction ends.
     */
    public long millisInFuture = 100_000L;
    public long countDownInterval = 1000L;
    public CountDownTimer countDownTimer;
    public SmsCodeListener smsCodeListener;
    public int buttonWidth;
    /**
     * True from startCountDown until the timer finishes. While it is true, setGetCodeEnable(false)
     * leaves the "(n)" countdown text in place.
     */
    public boolean counting = false;
    /**
     * Cleared by the first startCountDown, after which the button label switches from the "get
     * code" string to the "resend" string.
     */
    public boolean firstSend = true;
    public Paint textPaint = new Paint();

    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.smsCodeInput, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleRes.smsCodeInput);
        applyAttributes(a);
        // The config count is multiplied by 1000 and used as milliseconds for the timer, so a
        // count of 60 gives a 60000 ms countdown.
        millisInFuture = CloudConfigRes.getCount(context) * 1000;
        // The width the button label is measured against in setGetCodeEnable, with textPaint at
        // 12sp, to choose the long-text appearance.
        buttonWidth = DensityConverter.dpToPx(120);
        textPaint.setTextSize(DensityConverter.spToPx(12));

        bindListeners();
    }

    /**
     * Dropping the timer is what lets a new millisInFuture take effect. startCountDown reuses an
     * existing timer with whatever length it was built with.
     */
    public void resetCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        millisInFuture = CloudConfigRes.getCount(getContext()) * 1000;
    }

    /**
     * countDownStarted is a System.currentTimeMillis() value. For example, with 60000 ms
     * configured and a start 20000 ms ago, a fresh 40000 ms timer runs. The button is disabled
     * before startCountDown flips firstSend and counting, so it gets the non-counting disabled
     * label for that moment.
     */
    public void resumeCountDown(long countDownStarted) {
        // only resume while the countdown started at countDownStarted has not run out yet
        if (millisInFuture + countDownStarted > System.currentTimeMillis()) {
            setMillisInFuture(millisInFuture + countDownStarted - System.currentTimeMillis());
            setGetCodeEnable(false);
            startCountDown();
        }
    }

    /**
     * Recycles the TypedArray when done, so the caller must not read it afterwards. An empty or
     * missing hint keeps the layout's own hint. The line is shown unless the ShowLine attribute is
     * false.
     */
    public final void applyAttributes(TypedArray a) {
        String hint = a.getString(StyleRes.smsCodeInputHint);
        boolean showIcon = a.getBoolean(StyleRes.smsCodeInputShowLine, true);

        View iconDivider = findViewById(ViewIds.codeLine);
        iconDivider.setVisibility(showIcon ? VISIBLE : INVISIBLE);

        if (hint != null && !hint.isEmpty()) {
            EditText editText = findViewById(ViewIds.codeEdit);
            editText.setHint(hint);
        }

        a.recycle();
    }

    /**
     * Must run after the layout is inflated, because editText and getCodeButton are only looked up
     * here and every other method uses them.
     */
    public final void bindListeners() {
        editText = findViewById(ViewIds.codeEdit);
        editText.setOnFocusChangeListener(new EditFocusChangeListener());
        getCodeButton = findViewById(ViewIds.getCodeButton);
        getCodeButton.setOnClickListener(new GetCodeClickListener());
    }

    /**
     * Moves focus to the code field so the user can type while waiting. The timer is built only
     * when none exists, so a later setMillisInFuture changes nothing until resetCountDown clears
     * it.
     */
    public void startCountDown() {
        firstSend = false;
        counting = true;
        editText.requestFocus();
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds, rounded down: 59999 ms left shows "(59)".
                    getCodeButton.setText(String.format(Locale.getDefault(), "(%d)", millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // The button is not re-enabled here. Doing that is left to the listener's
                    // onCountDownFinished.
                    counting = false;
                    SmsCodeListener codeListener = smsCodeListener;
                    if (codeListener != null) {
                        codeListener.onCountDownFinished();
                    }
                }
            };
        }
        countDownTimer.start();
    }

    public void applyTextAppearance(TextView v, int styleId) {
        v.setTextAppearance(styleId);
    }

    public long getCountDownInterval() {
        return countDownInterval;
    }

    public EditText getEdit() {
        return editText;
    }

    public EditFocusCallback getEditFocus() {
        return editFocusCallback;
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    public void setEditFocus(EditFocusCallback editFocusCallback) {
        this.editFocusCallback = editFocusCallback;
    }

    /**
     * A label is multiline when its measured width at 12sp is more than 120dp in pixels. When
     * enabled, the button shows the label with the long or short enabled style. When disabled and
     * idle, it shows the label with the long or short disabled style. When disabled during a
     * countdown, it keeps the countdown text and always takes the short disabled style.
     */
    public void setGetCodeEnable(boolean isEnable) {
        getCodeButton.setEnabled(isEnable);
        final int text;
        if (firstSend) {
            text = StringRes.getCode;
        } else {
            text = StringRes.resendCode;
        }
        final String btnText = getContext().getString(text);
        boolean isMultiline = textPaint.measureText(btnText) > buttonWidth;
        if (isEnable) {
            applyTextAppearance(getCodeButton, isMultiline ?
                    ThemeColors.codeButtonEnabledLong : ThemeColors.codeButtonEnabled);
            getCodeButton.setText(btnText);
        } else {
            if (!counting) {
                getCodeButton.setText(btnText);
                applyTextAppearance(getCodeButton, isMultiline ?
                        ThemeColors.codeButtonDisabledLong : ThemeColors.codeButtonDisabled);
            } else {
                applyTextAppearance(getCodeButton, ThemeColors.codeButtonDisabled);
            }
        }
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public void setSmsCodeListener(SmsCodeListener smsCodeListener) {
        this.smsCodeListener = smsCodeListener;
    }

    /**
     * Puts the cursor after the inserted text. Setting "1234" leaves the selection at index 4.
     */
    public void setText(String text) {
        editText.setText(text);
        Editable editable = editText.getText();
        editText.setSelection(editable.length());
    }

    public interface EditFocusCallback {

    }

    /**
     * Colors the underline and tints the icon by focus, and the line is colored even when
     * applyAttributes hid it. When focus leaves with text present, it reports an input event
     * through the tracker. An account type of 3 sends "Phone" and any other value sends "Mail".
     */
    public class EditFocusChangeListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            View inputDivider = findViewById(ViewIds.codeLine);
            int lineColorRes = hasFocus ? ColorRes.lineFocused : ColorRes.lineNormal;
            inputDivider.setBackgroundColor(getResources().getColor(lineColorRes));

            int color;
            AppCompatImageView iconView = findViewById(ViewIds.codeIcon);
            if (hasFocus) {
                color = ColorRes.iconFocused;
            } else {
                color = ColorRes.iconNormal;
            }
            iconView.getDrawable().setTint(getResources().getColor(color, null));

            EditFocusCallback eventCallback = editFocusCallback;
            if (eventCallback != null) {
                // Any callback that is not a SmsEditFocusListener throws ClassCastException here.
                SmsEditFocusListener host = (SmsEditFocusListener) eventCallback;
                // report the account type once the input loses focus with text in it
                if (!hasFocus && !TextUtils.isEmpty(host.page.smsCodeInput.getText())) {
                    AccountInput accountInput = host.page.accountInput;
                    AccountTracker.getInstance(accountInput.getContext()).trackInputEntered(
                            host.page.getAccountType() == 3 ? "Phone" : "Mail",
                            host.page.getSourceTag());
                }
            }
        }
    }

    public interface SmsCodeListener {
        void onGetCodeClicked();

        void onCountDownFinished();
    }

    /**
     * Notifies the listener only for the get-code button's id. With no listener set, the click
     * does nothing.
     */
    public class GetCodeClickListener extends ClickHandler {

        @Override
        public void onSafeClick(View v) {
            if (v.getId() == ViewIds.getCodeButton) {
                SmsCodeListener codeListener = smsCodeListener;
                if (codeListener != null) {
                    codeListener.onGetCodeClicked();
                }
            }
        }
    }
}
