package widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.StringRes;

/**
 * The row shown under a list while its next page loads: a small spinner and the loading text.
 */
public class FooterView extends LinearLayout {

    public FooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText(StringRes.loading);
        addView(text);
    }
}
