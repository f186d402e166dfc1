/*
 * Binds the web player fragment's back and web-view buttons by ID and clears both on unbind; a
 * second unbind throws IllegalStateException.
 */
package com.cydarex.qkmovie.ui.video;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydarex.qkmovie.R;

public class VideoPlayerWebFragment_ViewBinding implements Unbinder {
  private VideoPlayerWebFragment target;

  @UiThread
  public VideoPlayerWebFragment_ViewBinding(VideoPlayerWebFragment target, View source) {
    this.target = target;

    // Each lookup throws with the field name if the layout lacks an ImageView with that ID.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.player_btn_back, "field 'btnBack'", ImageView.class);
    target.btnWebView = Utils.findRequiredViewAsType(source, R.id.player_btn_webview, "field 'btnWebView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerWebFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes any later unbind call hit the exception above.
    this.target = null;

    target.btnBack = null;
    target.btnWebView = null;
  }
}
