/*
 * Binds the search and mine image buttons of MainShortActivity to views found by id, failing if
 * either is missing, and clears both fields on unbind.
 */
package com.cydarex.qkmovie;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainShortActivity_ViewBinding implements Unbinder {
  private MainShortActivity target;

  @UiThread
  public MainShortActivity_ViewBinding(MainShortActivity target) {
    // Looks the views up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainShortActivity_ViewBinding(MainShortActivity target, View source) {
    this.target = target;

    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.main_btn_search, "field 'btnSearch'", ImageView.class);
    target.btnMine = Utils.findRequiredViewAsType(source, R.id.main_btn_mine, "field 'btnMine'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainShortActivity target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSearch = null;
    target.btnMine = null;
  }
}
