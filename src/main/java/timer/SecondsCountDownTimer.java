/*
 * Runs a countdown of millisInFuture in one-second steps and forwards each tick and the end to the
 * listener. Set millisInFuture before start; start always replaces any timer already running.
 */
package timer;

import android.os.CountDownTimer;

/**
 * A one-second countdown of millisInFuture that tells its listener each tick and the end;
 * running is true in between.
 */
public class SecondsCountDownTimer {

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public final CountDownListener listener;
    /**
     * Read only when start builds the timer, so changing it later leaves a running countdown
     * alone.
     */
    public long millisInFuture;
    public boolean running;
    private CountDownTimer timer;

    public SecondsCountDownTimer(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Stops the previous timer so a restart never leaves two countdowns ticking into one
        // listener.
        cancel();
        running = true;
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so onFinish sees running false and can call
                // start again.
                running = false;
                listener.onFinish();
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Reset even when no timer exists; cancelling never calls onFinish.
        running = false;
    }
}
