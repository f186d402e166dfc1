/*
 * Hides views by setting them GONE four seconds after scheduling; a new schedule cancels the
 * pending one, so only the latest set is hidden.
 */
package app.layout;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Set;

public class ViewAutoHider {
    public HideHandler hideHandler = null;

    public void hideAfterDelay(View view) {
        scheduleHide(Collections.singleton(view));
    }

    public class HideHandler extends Handler {
        /**
         * Held softly, so under memory pressure the set can be cleared and nothing is hidden.
         */
        public SoftReference<Set<View>> views = null;
        public void postHide(Set<View> views, long delay) {
            this.views = new SoftReference<>(views);
            removeMessages(0);
            sendEmptyMessageDelayed(0, delay);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (views != null && views.get() != null) {
                for (View view : views.get()) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    public void scheduleHide(Set<View> views) {
        if (hideHandler == null) {
            // Created on first use, so it binds to the looper of the thread that first schedules.
            hideHandler = new HideHandler();
        }
        hideHandler.postHide(views, 4000L);
    }
}
