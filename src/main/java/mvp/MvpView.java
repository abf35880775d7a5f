package mvp;

import android.content.Context;

/**
 * The view side of a presenter: the screen that a DelegatingHolder reports to. Views are
 * activities, so by default the view is its own context.
 */
public interface MvpView {
    default Context getContext() {
        return (Context) this;
    }
}
