/*
 * Holds the back icon and title found under a given root. bind is the only way to build one and
 * does no inflating, so it works on a view inflated elsewhere, such as the titleBar of
 * activity_debug.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.theme.R;

/**
 * View binding of layout/debug_title_bar: the back icon and the title of the debug panel.
 */
public final class DebugTitleBarBinding {
    private final View rootView;
    public final ImageView back;
    public final TextView title;

    private DebugTitleBarBinding(View rootView, ImageView back, TextView title) {
        this.rootView = rootView;
        this.back = back;
        this.title = title;
    }

    public View getRoot() {
        return rootView;
    }

    public static DebugTitleBarBinding bind(View rootView) {
        // A root without these ids gives null fields rather than an error.
        return new DebugTitleBarBinding(rootView, rootView.findViewById(R.id.back),
                rootView.findViewById(R.id.title));
    }
}
