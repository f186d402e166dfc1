/*
 * Binds InstantHomeFragment's three view fields to views found by ID under a given root view, and
 * clears them again on unbind. The constructor fails through findRequiredViewAsType when a view is
 * missing or has the wrong type. unbind works only once, because a second call finds target
 * already null and throws.
 */
package com.cydarex.qkmovie.ui.instant;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.cydarex.qkmovie.R;

public class InstantHomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; a null value marks the bindings as cleared.
   */
  private InstantHomeFragment target;

  @UiThread
  public InstantHomeFragment_ViewBinding(InstantHomeFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.homeTopTabLayout = Utils.findRequiredViewAsType(source, R.id.home_top_tab_layout, "field 'homeTopTabLayout'", TabLayout.class);
    target.mainBtnSearch = Utils.findRequiredViewAsType(source, R.id.main_btn_search, "field 'mainBtnSearch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstantHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this before the fields makes any repeated unbind call hit the exception above.
    this.target = null;

    target.viewPager = null;
    target.homeTopTabLayout = null;
    target.mainBtnSearch = null;
  }
}
