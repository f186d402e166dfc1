/*
 * Extends CountDownTimer so a stopped countdown can be continued: onTick saves the time left, and
 * restart starts a new timer for that remainder. Ticks and the finish go to an optional
 * TickListener.
 */
package app.util;

import android.os.CountDownTimer;

public class CountDownHelper extends CountDownTimer {

    private long intervalMillis = 0;
    private long remainingMillis = 0;
    private TickListener tickListener;

    public CountDownHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        intervalMillis = countDownInterval;
        remainingMillis = millisInFuture;
    }

    public void stop() {
        this.cancel();
    }

    /**
     * Returns a new timer, which the caller must keep. It starts from the last tick, or from the
     * full duration if no tick came, and has no listener until one is set on it.
     */
    public CountDownHelper restart() {
        CountDownHelper countDown = new CountDownHelper(remainingMillis,intervalMillis);
        countDown.start();
        return countDown;
    }

    public CountDownHelper setTickListener(TickListener listener) {
        tickListener = listener;
        return this;
    }

    @Override
    public void onFinish() {
        if (tickListener != null) {
            tickListener.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        remainingMillis = millisUntilFinished;
        if (tickListener!=null) {
            tickListener.onTick(millisUntilFinished);
        }
    }

    public interface TickListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
