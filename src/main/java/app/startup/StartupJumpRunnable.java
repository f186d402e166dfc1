/*
 * Runnable that, when run, passes the activity held by its AdSkipListener to
 * StartupActivity.checkPermissions; the listener is fixed at construction.
 */
package app.startup;

import com.cydarex.qkmovie.ui.startup.StartupActivity;

public final class StartupJumpRunnable implements Runnable{

    public final StartupActivity.AdSkipListener target;

    public StartupJumpRunnable(StartupActivity.AdSkipListener target) {
        this.target = target;
    }

    @Override
    public final void run() {
        StartupActivity.checkPermissions(target.activity);
    }
}
