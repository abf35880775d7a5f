// Stand-in for the maker's widgetslib OSBigButton: a full-width button.
package com.transsion.widgetslib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class OSBigButton extends Button {

    public OSBigButton(Context context) {
        this(context, null);
    }

    public OSBigButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
