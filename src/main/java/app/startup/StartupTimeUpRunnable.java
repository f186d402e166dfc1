/*
 * Runnable that, when run, calls timeUpOnClick on the activity held by its TimeUpListener, which
 * is given once at construction.
 */
package app.startup;

import com.cydarex.qkmovie.ui.startup.StartupActivity;

public final class StartupTimeUpRunnable implements Runnable{

    public final StartupActivity.TimeUpListener target;

    public StartupTimeUpRunnable(StartupActivity.TimeUpListener target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.activity.timeUpOnClick();
    }
}
