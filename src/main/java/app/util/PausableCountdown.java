package app.util;

import android.os.Handler;

/**
 * 用于处理暂停时的倒计时
 */
public class PausableCountdown {

    private long    remainingMillis = 0;
    private long    totalMillis     = 0;
    private long    intervalMillis  = 0;
    private boolean paused          = false;
    private final Controller controller;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds this object, so
     * ticks run on that thread.
     */
    private final Handler    handler     = new Handler();
    /**
     * Each run subtracts one interval. onTick is reported only while time remains; the step that
     * reaches zero calls stop instead. E.g. 3000 total and 1000 interval report 2000 and 1000,
     * then stop.
     */
    private final Runnable   tickRunnable = new Runnable() {
                                              @Override
                                              public void run() {
                                                  // pause drops the tick posted before it, not
                                                  // defers it. resume posts a fresh one.
                                                  if( paused ) {
                                                      return;//已暂停，直接跳过
                                                  }

                                                  //进度
                                                  remainingMillis -= intervalMillis;
                                                  //完成，清空
                                                  if( remainingMillis > 0 ) {
                                                      scheduleTick();
                                                      controller.onTick(remainingMillis);
                                                  } else {
                                                      stop();
                                                  }
                                              }
                                          };

    public interface Controller {
        void onTick(long remainingMillis);
        void pause();
        void resume();
        void stop();
    }

    /**
     * Nothing runs until scheduleTick or resume is called.
     */
    public PausableCountdown( long total, long interval, Controller controller ) {
        totalMillis = total;
        remainingMillis = total;
        intervalMillis = interval;
        this.controller = controller;
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(tickRunnable);
        controller.pause();
    }

    public void resume() {
        paused = false;
        // Each call posts another tick, so call it only after pause. Otherwise two chains of
        // ticks run at once.
        scheduleTick();
        controller.resume();
    }

    public synchronized void scheduleTick() {
        handler.postDelayed(tickRunnable,intervalMillis);
    }

    public void stop() {
        handler.removeCallbacks(tickRunnable);
        controller.stop();
        paused = false;
        // Resetting paused here lets a later resume start cleanly.
        remainingMillis = 0;
    }

}
