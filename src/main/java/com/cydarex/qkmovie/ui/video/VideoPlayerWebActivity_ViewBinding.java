/*
 * Fills the four view fields of a VideoPlayerWebActivity by id from a root view, then clears them
 * on unbind. Each lookup throws if its id is missing or the view has another type. unbind may
 * succeed only once, because it drops its target reference first.
 */
package com.cydarex.qkmovie.ui.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydarex.qkmovie.R;

public class VideoPlayerWebActivity_ViewBinding implements Unbinder {
  private VideoPlayerWebActivity target;

  @UiThread
  public VideoPlayerWebActivity_ViewBinding(VideoPlayerWebActivity target) {
    // Using the window's decor view as the root lets every view in the activity's content be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayerWebActivity_ViewBinding(VideoPlayerWebActivity target, View source) {
    this.target = target;

    // The quoted field name is used only in the exception message when this view cannot be found
    // or cast.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", VideoPlayerWebView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.search_top_btn_back, "field 'btnBack'", ImageView.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.web_btn_close, "field 'btnClose'", ImageView.class);
    target.webViewHeaderTitle = Utils.findRequiredViewAsType(source, R.id.web_view_header_title, "field 'webViewHeaderTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerWebActivity target = this.target;
    // A second call finds target already null and throws instead of silently nulling nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.btnBack = null;
    target.btnClose = null;
    target.webViewHeaderTitle = null;
  }
}
