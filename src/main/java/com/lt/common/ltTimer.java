package com.lt.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer whose listener runs on the main thread: first after the delay, then every
 * period, until stopTimer.
 */
public class ltTimer {
    public interface ltTimerListener {
        void onTimer(ltTimer timer);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public void startTimer(ltTimerListener listener, long delay, long period) {
        stopTimer();
        tick = new Runnable() {
            @Override
            public void run() {
                if (tick != this) {
                    return;
                }
                handler.postDelayed(this, period);
                listener.onTimer(ltTimer.this);
            }
        };
        handler.postDelayed(tick, delay);
    }

    public void stopTimer() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
