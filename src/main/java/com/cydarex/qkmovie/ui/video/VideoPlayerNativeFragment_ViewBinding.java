/*
 * Binds the native player fragment's container view by ID when the view is created and clears it
 * on unbind; a second unbind throws IllegalStateException.
 */
package com.cydarex.qkmovie.ui.video;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydarex.qkmovie.R;

public class VideoPlayerNativeFragment_ViewBinding implements Unbinder {
  private VideoPlayerNativeFragment target;

  @UiThread
  public VideoPlayerNativeFragment_ViewBinding(VideoPlayerNativeFragment target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the layout lacks a FrameLayout with this ID.
    target.playerFrameLayout = Utils.findRequiredViewAsType(source, R.id.video_player_container, "field 'playerFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerNativeFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes any later unbind call hit the exception above.
    this.target = null;

    target.playerFrameLayout = null;
  }
}
