package app.theme.list;

/**
 * Called when a settings row that opens something (a page, the version row's taps) is clicked.
 */
public interface OnActionListener {
    void onAction();
}
