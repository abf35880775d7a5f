/*
 * Inflates the error layout and offers one setter that writes a message into its text view.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import res.IdRes;
import res.LayoutRes;

public class ErrorView extends FrameLayout {
    public TextView errorText;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.errorView, this, true);

        initViews();
    }

    public final void initViews() {
        errorText = (TextView) findViewById(IdRes.errorText);
    }

    public void setErrorText(String errorText) {
        // The null check skips the write when the inflated layout has no view with that id.
        if(this.errorText != null) {
            this.errorText.setText(errorText);
        }
    }
}
