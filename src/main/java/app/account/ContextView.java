package app.account;

import mvp.MvpView;

/**
 * The clear-data screen as its presenter sees it: a view whose context is the screen.
 */
public interface ContextView extends MvpView {
}
