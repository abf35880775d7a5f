package prefs;

import android.content.SharedPreferences;

/**
 * One edit of the account preferences: start it, write through editor, then commit or apply.
 */
public class PreferenceEditor {
    public final SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PreferenceEditor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void startEdit() {
        editor = prefs.edit();
    }

    public void beginEdit() {
        startEdit();
    }

    public void begin() {
        startEdit();
    }

    public void edit() {
        startEdit();
    }

    /**
     * Starts an edit if none is open, so a setter may be called without one.
     */
    protected SharedPreferences.Editor editor() {
        if (editor == null) {
            startEdit();
        }
        return editor;
    }

    public void commit() {
        editor().commit();
        editor = null;
    }

    public void apply() {
        editor().apply();
        editor = null;
    }

    public void endEdit() {
        apply();
    }
}
