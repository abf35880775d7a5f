/*
 * Base list adapter that stores the display width in pixels for subclasses, read once in the
 * constructor and not refreshed afterwards.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.BaseAdapter;

public abstract class ScreenWidthAdapter extends BaseAdapter {
    protected int screenWidth;

    public ScreenWidthAdapter(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

}
