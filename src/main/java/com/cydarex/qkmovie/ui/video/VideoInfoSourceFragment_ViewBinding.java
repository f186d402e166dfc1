/*
 * Binds the two views of VideoInfoSourceFragment from its inflated layout and clears those
 * references again on unbind.
 */
package com.cydarex.qkmovie.ui.video;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydarex.qkmovie.R;

public class VideoInfoSourceFragment_ViewBinding implements Unbinder {
  private VideoInfoSourceFragment target;

  @UiThread
  public VideoInfoSourceFragment_ViewBinding(VideoInfoSourceFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or if the view is not of the
    // expected type.
    target.listBtnClose = Utils.findRequiredViewAsType(source, R.id.list_album_btn_close, "field 'listBtnClose'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.play_list_select_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoInfoSourceFragment target = this.target;
    // A second unbind throws. The target is cleared before the fields, so any later call sees
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views.
    target.listBtnClose = null;
    target.recyclerView = null;
  }
}
