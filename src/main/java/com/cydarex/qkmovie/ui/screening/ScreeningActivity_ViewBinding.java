/*
 * Wires the views of a ScreeningActivity layout into the activity's fields and clears them again.
 * One constructor searches the window's decor view and the other searches any given root view.
 * Each lookup uses findRequiredViewAsType, which throws when the id is missing or the view has a
 * different type. After unbind() runs once, every bound field is null.
 */
package com.cydarex.qkmovie.ui.screening;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cydarex.qkmovie.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import butterknife.internal.Utils;

public class ScreeningActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields this object fills. It becomes null once unbind() has run, which marks
   * the bindings as cleared.
   */
  private ScreeningActivity target;

  @UiThread
  public ScreeningActivity_ViewBinding(ScreeningActivity target) {
    // Searches the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScreeningActivity_ViewBinding(ScreeningActivity target, View source) {
    this.target = target;

    target.topBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'topBtnBack'", ImageView.class);
    target.topTitleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'topTitleView'", TextView.class);
    target.topBtnSearch = Utils.findRequiredViewAsType(source, R.id.top_btn_search, "field 'topBtnSearch'", ImageView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // Bound as a SmartRefreshLayout, so the field's declared type must match that class.
    target.ivRefresh = Utils.findRequiredViewAsType(source, R.id.iv_refresh, "field 'ivRefresh'", SmartRefreshLayout.class);
    target.screeningSelectedHead = Utils.findRequiredViewAsType(source, R.id.screening_selected_head, "field 'screeningSelectedHead'", RelativeLayout.class);
    target.screeningSelectedItem = Utils.findRequiredViewAsType(source, R.id.screening_selected_item, "field 'screeningSelectedItem'", LinearLayout.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScreeningActivity target = this.target;
    // A second call throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer holds the activity.
    this.target = null;

    target.topBtnBack = null;
    target.topTitleView = null;
    target.topBtnSearch = null;
    target.header = null;
    target.recyclerView = null;
    target.ivRefresh = null;
    target.screeningSelectedHead = null;
    target.screeningSelectedItem = null;
    target.tvSelected = null;
  }
}
