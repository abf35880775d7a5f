// Stand-in for the loading spinner com.spinkit.SpinKitView (not served by any registry): the
// platform's indeterminate ProgressBar.
package com.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
