package app.theme.list;

/**
 * Called with the new state when a settings row's switch is turned.
 */
public interface OnToggleListener {
    void onToggle(boolean checked);
}
