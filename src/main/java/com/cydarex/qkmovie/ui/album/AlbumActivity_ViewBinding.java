/*
 * Butter Knife binding for AlbumActivity. On construction it looks up each view by layout id in
 * the given root, casts it to the declared class and assigns it to the activity's matching public
 * field. unbind sets every one of those fields back to null. The one-argument constructor uses the
 * activity window's decor view as the root.
 */
package com.cydarex.qkmovie.ui.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cydarex.qkmovie.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class AlbumActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; that null is how a second unbind is detected.
   */
  private AlbumActivity target;

  @UiThread
  public AlbumActivity_ViewBinding(AlbumActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumActivity_ViewBinding(AlbumActivity target, View source) {
    this.target = target;

    // The quoted field description appears only in the failure message raised when a required view
    // is missing or has the wrong type.
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", ImageView.class);
    target.albumTitle = Utils.findRequiredViewAsType(source, R.id.album_title, "field 'albumTitle'", TextView.class);
    target.albumDesc = Utils.findRequiredViewAsType(source, R.id.album_desc, "field 'albumDesc'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.collapsing = Utils.findRequiredViewAsType(source, R.id.collapsing, "field 'collapsing'", CollapsingToolbarLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.recyclerViewAlbum = Utils.findRequiredViewAsType(source, R.id.recyclerView_album, "field 'recyclerViewAlbum'", RecyclerView.class);
    target.refreshAlbum = Utils.findRequiredViewAsType(source, R.id.refresh_album, "field 'refreshAlbum'", SmartRefreshLayout.class);
    target.imageHeadIcon = Utils.findRequiredViewAsType(source, R.id.image_head_icon, "field 'imageHeadIcon'", ImageView.class);
    target.llSeeJustNow = Utils.findRequiredViewAsType(source, R.id.ll_see_just_now, "field 'llSeeJustNow'", LinearLayout.class);
    target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumActivity target = this.target;
    // A second call fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any access to these views in the activity sees null, including callbacks that
    // are still registered.
    target.backdrop = null;
    target.albumTitle = null;
    target.albumDesc = null;
    target.toolbar = null;
    target.collapsing = null;
    target.appbar = null;
    target.recyclerViewAlbum = null;
    target.refreshAlbum = null;
    target.imageHeadIcon = null;
    target.llSeeJustNow = null;
    target.imageBack = null;
    target.progress = null;
  }
}
