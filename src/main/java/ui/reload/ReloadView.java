/*
 * Provides a full-screen overlay with a reload button that can be laid over an activity's content
 * and removed again. Clicks go to whatever OnReloadListener is set at that moment. The attached
 * flag stops attach and detach from running twice.
 */
package ui.reload;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;

import res.id;
import res.layout;

public class ReloadView extends FrameLayout {
    public OnReloadListener reloadListener;
    public boolean attached;

    public ReloadView(Context context) {
        super(context);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated straight into this FrameLayout, so the layout's root becomes its child.
        inflater.inflate(layout.reload_view, this, true);
        findViewById(id.reload_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener may be set or replaced after construction.
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        });

        OverBoundNestedScrollView scrollView = findViewById(id.scroll_view);
        scrollView.enableOverBound();
    }

    public void detachFrom(Activity activity) {
        if (attached) {
            // Assumes attachTo added the view to this same activity's content frame.
            ViewGroup parent = activity.findViewById(android.R.id.content);
            parent.removeView(this);
            attached = false;
        }
    }

    public void attachTo(Activity activity) {
        if (!attached) {
            ViewGroup parent = activity.findViewById(android.R.id.content);
            // Fills the content frame and is added last, so it draws over the existing content.
            parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            attached = true;
        }
    }

    public void setReload(OnReloadListener listener) {
        reloadListener = listener;
    }

    public interface OnReloadListener {
        void onReload();
    }
}
