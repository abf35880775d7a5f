/*
 * Counts whole seconds down on a TextView with a platform CountDownTimer, showing the number left
 * and telling a listener about each tick, the end and a tap that skips. start() cancels any
 * running timer before making a new one, so only one timer is live at a time. The tap handler and
 * outside callers share cancel(), which also drops the timer reference.
 */
package com.transsion.theme.common.customview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The splash ad's countdown: shows the seconds left, reports each tick and the end, and a tap
 * skips the rest.
 */
public class CountTimeView extends TextView {

    public interface CountDownTimerListener {
        void onFinish();

        void onSkip();

        void onTick();
    }

    private int startTime = 3;
    private CountDownTimer timer;
    private CountDownTimerListener listener;

    public CountTimeView(Context context) {
        this(context, null);
    }

    public CountTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            cancel();
            if (listener != null) {
                listener.onSkip();
            }
        });
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    /**
     * In seconds; read by the next start().
     */
    public void setStartTime(int seconds) {
        this.startTime = seconds;
    }

    public void start() {
        cancel();
        setText(String.valueOf(startTime));
        // The total is startTime seconds in milliseconds, ticking once a second; the long literal
        // makes the multiply long arithmetic.
        timer = new CountDownTimer(startTime * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the time left up to whole seconds: with 3 s, a tick at 2,990 ms left
                // shows (2990 + 999) / 1000 = 3, not 2.
                setText(String.valueOf((millisUntilFinished + 999) / 1000));
                if (listener != null) {
                    listener.onTick();
                }
            }

            @Override
            public void onFinish() {
                setText("0");
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
