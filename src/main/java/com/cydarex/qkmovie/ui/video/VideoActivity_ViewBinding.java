/*
 * Fills VideoActivity's two container fields from the views with matching ids and clears them on
 * unbind; a missing or mistyped view stops binding with an error that names the field.
 */
package com.cydarex.qkmovie.ui.video;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;

import butterknife.internal.Utils;

public class VideoActivity_ViewBinding implements Unbinder {
    private VideoActivity target;

    @UiThread
    public VideoActivity_ViewBinding(VideoActivity target) {
        // Searches the whole window through its decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VideoActivity_ViewBinding(VideoActivity target, View source) {
        this.target = target;

        target.playScreenViewFragment =Utils.findRequiredViewAsType(source, R.id.play_screen_fragment,"field 'playScreenViewFragment'" , FrameLayout.class);
        target.playDetailViewFragment =Utils.findRequiredViewAsType(source, R.id.play_detail_fragment,"field 'playDetailViewFragment'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoActivity target = this.target;
        // Throws on a second unbind, once target has been cleared.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playScreenViewFragment = null;
        target.playDetailViewFragment = null;
    }
}
