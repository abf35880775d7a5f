package com.transsion.theme.common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.StringRes;

/**
 * Shown in place of a list or page that could not load: a message for the error and a button
 * that tries again.
 */
public class RefreshView extends LinearLayout {
    private final TextView textView;
    private final Button button;

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
        button = new Button(context);
        button.setText(StringRes.refresh);
        addView(button);
    }

    /**
     * errorCode as the loaders report it: -3 means no network; any other code, such as -1 for a
     * failed request or -2 for a server error, shows the load failure.
     */
    public void setTextInfo(int errorCode) {
        setTextInfo(getResources().getText(errorCode == -3 ? StringRes.noNetwork : StringRes.loadFailed));
    }

    public void setTextInfo(CharSequence text) {
        textView.setText(text);
    }

    public void setButtonListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
