/*
 * Holds an optional MvpView delegate; hasDelegate checks whether it is set.
 */
package app.base;

import mvp.MvpView;

public abstract class DelegatingHolder<V extends MvpView> {

    public V delegate;

    public boolean hasDelegate() {
        return delegate != null;
    }
}
