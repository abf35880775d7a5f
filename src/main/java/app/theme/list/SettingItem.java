package app.theme.list;

/**
 * One row of the settings list. Type 1 is a row with a switch, which reports to its toggle
 * listener; every other type is a plain row that reports clicks to its action listener.
 */
public class SettingItem {
    private int type;
    private String title;
    private boolean checked;
    private OnToggleListener onToggleListener;
    private OnActionListener onActionListener;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public OnToggleListener getOnToggleListener() {
        return onToggleListener;
    }

    public void setOnToggleListener(OnToggleListener onToggleListener) {
        this.onToggleListener = onToggleListener;
    }

    public OnActionListener getOnActionListener() {
        return onActionListener;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
}
