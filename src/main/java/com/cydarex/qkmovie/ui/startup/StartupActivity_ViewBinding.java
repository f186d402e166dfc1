/*
 * Binds StartupActivity's start_frame_view and start_text_time_up from the window's decor view and
 * routes taps on the latter to timeUpOnClick. unbind clears both fields and the click listener,
 * and a second call to unbind throws IllegalStateException.
 */
package com.cydarex.qkmovie.ui.startup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydarex.qkmovie.R;

public class StartupActivity_ViewBinding implements Unbinder {
    @UiThread
    public StartupActivity_ViewBinding(StartupActivity target) {
        // The decor view is the root searched for both ids.
        this(target, target.getWindow().getDecorView());
    }

    private StartupActivity target;

    private View timeUpView;

    @UiThread
    public StartupActivity_ViewBinding(final StartupActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing, and the quoted text names the field
        // in the error message.
        target.startFrameView = Utils.findRequiredViewAsType(source, R.id.start_frame_view, "field 'startFrameView'", ViewGroup.class);
        View view;
        view = Utils.findRequiredView(source, R.id.start_text_time_up, "field 'startTimeUp' and method 'timeUpOnClick'");
        target.startTimeUp = Utils.castView(view, R.id.start_text_time_up, "field 'startTimeUp'", TextView.class);
        // Kept so that unbind can remove the click listener.
        timeUpView = view;
        // DebouncingOnClickListener drops repeated taps that arrive before it re-enables.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.timeUpOnClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        StartupActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the cleanup, so a repeated call fails the check above.
        this.target = null;

        target.startFrameView = null;
        target.startTimeUp = null;

        timeUpView.setOnClickListener(null);
        timeUpView = null;
    }
}
