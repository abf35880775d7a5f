/*
 * Holds its view only through a weak reference, so getTarget returns null before attach, after
 * detach, or once the view has been garbage collected.
 */
package app.base2;

import java.lang.ref.WeakReference;

public abstract class BasePresenter {
    protected WeakReference viewRef;

    public void attach(Object view) {
        this.viewRef = new WeakReference<>(view);
    }

    public void detach() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    protected Object getTarget() {
        return viewRef != null ? viewRef.get() : null;
    }
}
