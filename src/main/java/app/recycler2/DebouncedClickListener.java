/*
 * Click listener that passes a click on to onSafeClick only when more than the interval has passed
 * since the last click it passed on. It uses uptime, so wall-clock changes do not matter, and
 * dropped clicks do not restart the timer.
 */
package app.recycler2;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的点击监听器。
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private final long intervalMillis;
    private long lastClickTime = 0;

    public DebouncedClickListener() {
        this(800L); // 默认 800ms 防抖
    }

    public DebouncedClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // With 800 ms: a click at 1000 is passed on, a click at 1500 is dropped, and one at 1801
        // is passed on again; one at exactly 1800 is still dropped because the comparison is
        // strict.
        if (now - lastClickTime > intervalMillis) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    /**
     * 子类实现此方法处理真正的点击逻辑。
     */
    protected abstract void onSafeClick(View v);
}
