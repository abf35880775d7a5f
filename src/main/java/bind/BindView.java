package bind;

import mvp.MvpView;

/**
 * The third-party links screen as its state sees it.
 */
public interface BindView extends MvpView {
    /** Shows each row as bound or not. */
    void refreshBindViews();

    /** Opens the bind page of this type with its token in the browser. */
    void startAuthPage(int authType, String token);
}
