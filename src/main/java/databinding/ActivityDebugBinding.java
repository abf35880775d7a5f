/*
 * Wraps an inflated activity_debug view. The factories either inflate the layout or take an
 * existing root, and bind then looks up the title bar, wrapped in its own binding, and the list,
 * keeping all three in final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.R;

/**
 * View binding of layout/activity_debug: the title bar and the list of debug switches.
 */
public final class ActivityDebugBinding {
    private final View rootView;
    public final DebugTitleBarBinding titleBar;
    public final RecyclerView recyclerView;

    private ActivityDebugBinding(View rootView, DebugTitleBarBinding titleBar, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.recyclerView = recyclerView;
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityDebugBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityDebugBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the root by hand, so the layout params
        // come from parent but the view is only attached on request. attachToParent true with a
        // null parent throws NullPointerException, which the one-argument inflate avoids by
        // passing false.
        View root = inflater.inflate(R.layout.activity_debug, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityDebugBinding bind(View rootView) {
        // findViewById yields null for an id that is absent. DebugTitleBarBinding.bind would then
        // fail on the null root, while a missing list only leaves recyclerView null.
        return new ActivityDebugBinding(rootView,
                DebugTitleBarBinding.bind(rootView.findViewById(R.id.titleBar)),
                rootView.findViewById(R.id.recyclerView));
    }
}
