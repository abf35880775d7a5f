package ui;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener of the account screens. Every click reaches onQuickClick; onSafeClick gets only
 * clicks at least 500 ms after the last one it got, so a double tap does not send a request
 * twice.
 */
public abstract class ClickHandler implements View.OnClickListener {
    private long lastSafeClick;

    @Override
    public final void onClick(View v) {
        onQuickClick(v);
        long now = SystemClock.elapsedRealtime();
        if (lastSafeClick == 0 || now - lastSafeClick >= 500) {
            lastSafeClick = now;
            onSafeClick(v);
        }
    }

    /**
     * For actions that may repeat at once, such as cancel or switching a mode.
     */
    public void onQuickClick(View v) {
    }

    public abstract void onSafeClick(View v);
}
