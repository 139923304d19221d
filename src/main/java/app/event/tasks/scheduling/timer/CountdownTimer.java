/*
 * Wraps android.os.CountDownTimer so that callers supply only a finish callback; ticks are
 * ignored.
 */
package app.event.tasks.scheduling.timer;

import android.os.CountDownTimer;

/**
 * Counts down on the thread that starts it, which needs a Looper, and tells its listener when the
 * time is up. A cancelled timer tells nobody.
 */
public class CountdownTimer {

    public interface Listener {
        void onFlush();
    }

    public CountDownTimer timer;

    public synchronized void start(final Listener listener, long millisInFuture, long interval) {
        timer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Runs on the Looper of the thread that started the timer, so the listener is
                // called on that thread.
                listener.onFlush();
            }
        };
        timer.start();
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            // Clearing the reference makes a second cancel() do nothing.
            timer = null;
        }
    }
}
